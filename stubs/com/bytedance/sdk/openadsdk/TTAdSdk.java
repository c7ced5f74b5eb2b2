/*
 * Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTAdSdk (no registry serves the SDK, and
 * its ad server is not rebuilt). init succeeds for a config with an app id; until then every load
 * reports an error. See README.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {
    private static boolean sInitialized;
    private static final TTAdManager sManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        sInitialized = config != null && !TextUtils.isEmpty(config.appId);
    }

    static boolean isInitialized() {
        return sInitialized;
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
