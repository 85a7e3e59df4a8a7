/*
 * Formats the current local time as a timestamp string precise to the minute.
 */
package com.ralvivel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	/** 当前时间，精确到分钟，如 201412051030。 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
	}
}
