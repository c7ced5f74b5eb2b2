/*
 * Holds the API host: it is loaded once from shared preferences, with a built-in default, and
 * saved back when it changes. It also turns relative file paths into absolute static-file URLs.
 * The host is a static field that getHost and updateHost read and write under the instance lock.
 */
package com.jaltetix.wifi.model;

import android.text.TextUtils;

import com.jaltetix.wifi.utils.QXLogUtils;

public class QXHostManager {

    private static final String TAG = "QXHostManager";
    private static QXHostManager instance = null;

    public static QXHostManager getInstance() {
        if (instance == null) {
            instance = new QXHostManager();
        }
        return instance;
    }

    private QXHostManager() {
    }

    /**
     * Empty means the host is not loaded yet, and getHost then reads it from preferences.
     */
    private static String mHost = "";

    public synchronized String getHost() {
        if (TextUtils.isEmpty(mHost)) {
            mHost = QXSPManager.getInstance().getString("host", "http://api.host.example");
        }
        return mHost;
    }

    public synchronized boolean updateHost(String host) {
        QXLogUtils.i(TAG, "updateHost() host = " + host);
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        QXLogUtils.i(TAG, "updateHost() current = " + getHost());
        // The comparison ignores case, so a host that differs only in letter case is not saved,
        // and false is returned.
        if (host.equalsIgnoreCase(getHost())) {
            return false;
        }

        mHost = host;
        QXSPManager.getInstance().saveString("host", host);

        return true;
    }

    /**
     * Null, empty and absolute http or https URLs (in any case) pass through unchanged. A relative
     * path gets the static host prefix with exactly one slash between them, so "a.png" and
     * "/a.png" end up as the same URL.
     */
    public static String getFileUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
            if (!url.startsWith("/")) {
                url = "http://static.host.example/" + url;
            } else {
                url = "http://static.host.example" + url;
            }
        }

        QXLogUtils.i(TAG, "getFileUrl() url = " + url);
        return url;
    }


}
