/*
 * Lazily builds and caches device identity and system information. getDeviceId resolves an id
 * once. getSysInfoEntity builds an ordered map from that id plus OS, hardware, screen and app
 * fields on first use. getSysInfo serializes that map to JSON and base64-encodes it as the header
 * value. All three go through QXApplication.getInstance, so the application object must exist
 * first.
 */
package com.jaltetix.wifi.model;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXSecUtils;
import com.jaltetix.wifi.utils.QXUtils;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备信息：设备标识，以及随请求头 x-info 与 JS 桥 xinfo 下发的系统信息
 */
public class QXDeviceInfoManager {
    private static final String TAG = "QXDeviceInfoManager";

    /**
     * Created on the first getInstance call without locking; two threads racing there could each
     * build one.
     */
    private static QXDeviceInfoManager mInstance;

    private String mDeviceId = "";
    /**
     * Null until the first getSysInfoEntity call, then reused; values captured at that moment,
     * such as the screen size, are never refreshed.
     */
    private Map<String, String> mSysInfoEntity;

    private QXDeviceInfoManager() {
    }

    public static QXDeviceInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new QXDeviceInfoManager();
        }
        return mInstance;
    }

    /**
     * ANDROID_ID；取不到时用设备型号信息的 md5，同一台设备始终相同
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(mDeviceId)) {
            String androidId = Settings.Secure.getString(QXApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A non-empty ANDROID_ID wins. Otherwise the md5 of brand, model, build id and
            // fingerprint, joined without separators, is used, so a system update that changes the
            // build id or fingerprint changes this fallback id.
            mDeviceId = !TextUtils.isEmpty(androidId) ? androidId
                    : QXSecUtils.md5(Build.BRAND + Build.MODEL + Build.ID + Build.FINGERPRINT);
        }
        return mDeviceId;
    }

    /**
     * 系统信息，第一次调用时采集
     */
    public Map<String, String> getSysInfoEntity() {
        if (mSysInfoEntity == null) {
            QXApplication app = QXApplication.getInstance();
            // LinkedHashMap keeps insertion order, so the JSON keys come out in the order they are
            // put here.
            Map<String, String> info = new LinkedHashMap<>();
            info.put("did", getDeviceId());
            info.put("os", "Android");
            info.put("osVersion", QXUtils.getAndroidOSVersion());
            info.put("brand", Build.BRAND);
            info.put("model", QXUtils.getDeviceBuildModel());
            // Width and height are joined with an x, for example 1080x2340.
            info.put("screen", QXUtils.getScreenWidth(app) + "x" + QXUtils.getScreenHeight(app));
            info.put("version", app.getAppVersion());
            info.put("channel", app.getAppChannel());
            mSysInfoEntity = info;
            QXLogUtils.i(TAG, "getSysInfoEntity() " + info);
        }
        return mSysInfoEntity;
    }

    /**
     * 系统信息的 JSON，base64 编码后可放入请求头
     */
    public String getSysInfo() {
        // Builds a new JSONObject from the cached map on every call, then base64-encodes the JSON
        // text through QXSecUtils.
        return QXSecUtils.b64EncodeToStringWithNoWrap(new JSONObject(getSysInfoEntity()).toString());
    }
}
