/*
 * Writes app and user values as cookies for the web domain in the WebView cookie store. init
 * allows file-scheme cookies and writes both groups. updateUserInfoCookie rewrites the token
 * alone, and clearCookies empties the whole store and then writes both groups again. Each write is
 * saved with sync before Lollipop and with flush from Lollipop on.
 */
package com.jaltetix.wifi.model.net;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.model.QXDbManager;
import com.jaltetix.wifi.model.QXDeviceInfoManager;
import com.jaltetix.wifi.utils.QXLogUtils;

import java.util.ArrayList;

/**
 * @description: Web cookie管理工具
 */
public class QXWebCookieManager {


    private static QXWebCookieManager instance;
    private static final String DOMAIN = ".netapp.example";
    private static final String TAG = "QXWebCookieManager";

    private QXWebCookieManager() {

    }

    public static QXWebCookieManager getInstance() {
        if (null == instance) {
            instance = new QXWebCookieManager();
        }
        return instance;
    }

    public void init() {
        // This must be set before the CookieManager is first used, which is why it comes before
        // any cookie write.
        CookieManager.setAcceptFileSchemeCookies(true);
        updateAppInfoCookies();
        updateUserInfoCookie();
    }


    /**
     * 更新app信息cookies
     */
    private void updateAppInfoCookies() {
        ArrayList<String> cookies = new ArrayList<String>();
        cookies.add("x-v=" + QXApplication.getInstance().getAppVersion());
        cookies.add("x-cl=" + QXApplication.getInstance().getAppChannel());
        cookies.add("x-did=" + QXDeviceInfoManager.getInstance().getDeviceId());
        syncCookie(DOMAIN, cookies);
    }

    /**
     * 更新用户信息cookies
     */
    public void updateUserInfoCookie() {
        ArrayList<String> cookies = new ArrayList<String>();
        // The token is read at the time of the call, so this must be called again after the token
        // changes.
        cookies.add("x-token=" + QXDbManager.getInstance().getToken());
        syncCookie(DOMAIN, cookies);
    }

    /**
     * CookieSyncManager.createInstance must come before its getInstance on older platforms, so it
     * runs on every sync.
     */
    private void syncCookie(String url, ArrayList<String> cookies) {
        CookieSyncManager.createInstance(QXApplication.getInstance().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // 开启cookies支持
        cookieManager.setAcceptCookie(true);

        if (cookies != null && cookies.size() > 0) {
            // For x-cl=<channel> the stored string is x-cl=<channel>; Domain=.netapp.example;
            // Path=/, which applies to all subdomains and paths.
            for (String cookie : cookies) {
                // Domain and Path are attributes of each cookie, not cookies of their own.
                cookieManager.setCookie(url, cookie + "; Domain=" + DOMAIN + "; Path=/");
            }
        }

        QXLogUtils.i(TAG, "cookies synced for " + url);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    private void removeCookies() {
        CookieSyncManager.createInstance(QXApplication.getInstance().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes every cookie in the WebView store, not just those for DOMAIN.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    public void clearCookies() {
        removeCookies();
        // Writing the cookies again keeps version, channel, device id and token present after a
        // clear.
        updateAppInfoCookies();
        updateUserInfoCookie();
    }

}
