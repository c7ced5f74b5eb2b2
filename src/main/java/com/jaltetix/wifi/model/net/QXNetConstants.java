/*
 * Holds the auth-failure code 4017 and builds the User-Agent sent with API requests. The string is
 * built once from app, OS, device and JVM details and has the form Netapp/version/channel (
 * Android/osVersion; model/buildId; osName/arch/osVersion; jvmName/jvmVersion ) Mobile qxweb/1.0.
 */
package com.jaltetix.wifi.model.net;

import android.text.TextUtils;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.utils.QXUtils;

public class QXNetConstants {

    /**
     * 认证失败
     */
    public static final int CODE_401X_AUTH_FAILED = 4017;

    /**
     * The empty start value is what triggers building in getUserAgent; after that the cached
     * string is reused for the life of the process.
     */
    private static String mUserAgent = "";

    private static synchronized String generateUserAgent() {

        StringBuilder userAgent = new StringBuilder();
        userAgent.append("Netapp/");

        // 应用信息
        userAgent.append(QXApplication.getInstance().getAppVersion());
        userAgent.append("/");
        userAgent.append(QXApplication.getInstance().getAppChannel());

        // 操作系统、系统版本
        userAgent.append(" ");
        userAgent.append("( ");
        userAgent.append("Android/");
        userAgent.append(QXUtils.getAndroidOSVersion());

        // 硬件型号、Build ID
        userAgent.append("; ");
        userAgent.append(QXUtils.getDeviceBuildModel());
        userAgent.append("/");
        userAgent.append(QXUtils.getDeviceBuildID());

        // 操作系统名称、架构、版本
        userAgent.append("; ");
        userAgent.append(QXUtils.getPropertyOSName());
        userAgent.append("/");
        userAgent.append(QXUtils.getPropertyOSArch());
        userAgent.append("/");
        userAgent.append(QXUtils.getPropertyOSVersion());

        // JVM版本
        userAgent.append("; ");
        userAgent.append(QXUtils.getPropertyJVMName());
        userAgent.append("/");
        userAgent.append(QXUtils.getPropertyJVMVersion());

        userAgent.append(" )");

        userAgent.append(" ");
        userAgent.append("Mobile qxweb/1.0");

        return userAgent.toString();

    }

    /**
     * 获取UserAgent
     *
     * @return
     */
    public static String getUserAgent() {

        if (TextUtils.isEmpty(mUserAgent)) {
            mUserAgent = QXNetConstants.generateUserAgent();
        }

        return mUserAgent;

    }

}
