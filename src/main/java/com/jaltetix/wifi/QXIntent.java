/*
 * Holds the action strings that components send to each other. QXCoreService acts on the
 * start-location, stop-location, toast, dialog and share actions. ACTION_CONNECTIVITY_CHANGED has
 * the same value as the platform's CONNECTIVITY_ACTION, so it matches those broadcasts too.
 */
package com.jaltetix.wifi;

/**
 * The notify action lacks the ".intent" segment that the other custom actions share, so it has to
 * be matched exactly as written.
 */
public class QXIntent {

	/**
	 * 分享
	 */
	// 分享页面
	public static final String ACTION_SHARE = "com.jaltetix.wifi.intent.ACTION_SHARE";

	/**
	 * 重定向（用于处理外部跳转到内部页面的处理）
	 */
	// 页面
	public static final String ACTION_REDIRECT_PAGE = "com.jaltetix.wifi.intent.ACTION_REDIRECT_PAGE";
	// 对话框
	public static final String ACTION_REDIRECT_DIALOG = "com.jaltetix.wifi.intent.ACTION_REDIRECT_DIALOG";
	// Toast
	public static final String ACTION_REDIRECT_TOAST = "com.jaltetix.wifi.intent.ACTION_REDIRECT_TOAST";
	// 对话页
	public static final String ACTION_REDIRECT_DIALOGPAGE = "com.jaltetix.wifi.intent.ACTION_REDIRECT_DIALOGPAGE";

	/**
	 * 网络连接
	 */
	public static final String ACTION_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * 定位服务
	 */
	// 开始定位
	public static final String ACTION_START_LOCATION = "com.jaltetix.wifi.intent.ACTION_START_LOCATION";
	// 停止定位
	public static final String ACTION_STOP_LOCATION = "com.jaltetix.wifi.intent.ACTION_STOP_LOCATION";

	/**
	 * 通知
	 */
	public static final String ACTION_NOTIFY_TASK = "com.jaltetix.wifi.ACTION_NOTIFY_TASK";


	/**
	 * 请求码定义
	 */
	public static class RequestCode {
	}
}
