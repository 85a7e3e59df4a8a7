/*
 * Static flags shared across screens. They live only in memory and return to these initial values
 * when the process restarts.
 */
package com.ralvivel.Tools;

/**
 * 全局标志。login_main：启动时先显示加载页再自动登录或显示登录框；loading_main：主体（三个 tab 和右侧菜单）
 * 已加载；login_show_type：从设置页退出登录后回到登录框；isBind：本次运行已绑定推送。
 */
public class AppConstants {
	public static String net_connect_tip = "网络连接失败，请检查网络设置";

	public static boolean isBind = false;
	public static boolean loading_main = false;
	public static boolean login_main = true;
	public static boolean login_show_type = false;
}
