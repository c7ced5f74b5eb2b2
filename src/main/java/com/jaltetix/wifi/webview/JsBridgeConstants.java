/*
 * Shared reply vocabulary for JsBridge: status codes 1, 0 and -1 for success, failure and
 * unsupported keys, the JSON field names, and the version string that getJSVersion returns.
 */
package com.jaltetix.wifi.webview;

public class JsBridgeConstants {
    public static final int STATUS_OK = 1;
    public static final int STATUS_FAILD = 0;
    public static final int STATUS_UNSUPPORT = -1;
    public static final String STATUS = "status";
    public static final String MSG = "msg";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String TYPE = "type";
    public static final String QXWEB_VERSION = "1.0";
}
