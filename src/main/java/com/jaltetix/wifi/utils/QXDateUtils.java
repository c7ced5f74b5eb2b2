/*
 * Date helper that renders epoch milliseconds with a caller-given pattern, in the default locale
 * and time zone.
 */
package com.jaltetix.wifi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class QXDateUtils {

    /**
     * 把毫秒时间按指定格式输出，例如 0 与 "yyyy年MM月dd日" 在东八区得到 "1970年01月01日"
     */
    public static String formatMillisecondToTime(long millisecond, String pattern) {
        // A new SimpleDateFormat is built per call because that class is not thread-safe; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millisecond));
    }
}
