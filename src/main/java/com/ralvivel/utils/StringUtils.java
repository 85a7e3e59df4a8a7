/*
 * Hands string digests on to AppUtils.md5.
 */
package com.ralvivel.utils;

public class StringUtils {
	/** 字符串的摘要（MD5，32 位小写十六进制）。 */
	public static String getDigestStr(String str) {
		return AppUtils.md5(str);
	}
}
