/*
 * Static logging shortcuts for four levels, each forwarding the tag and message to
 * android.util.Log.
 */
package com.jaltetix.wifi.utils;

import android.util.Log;

/**
 * 日志工具，统一输出到 android.util.Log
 */
public class QXLogUtils {

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text null, since android.util.Log fails on
        // a null message.
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
