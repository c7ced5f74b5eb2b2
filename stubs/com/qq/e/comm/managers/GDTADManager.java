/*
 * Stand-in for the ad SDK's com.qq.e.comm.managers.GDTADManager (no registry serves the SDK, and
 * its ad server is not rebuilt). initWith succeeds for an app id; until then every load of the
 * stand-in's ads reports an error. See README.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTADManager {
    private static final GDTADManager sInstance = new GDTADManager();
    private boolean mInitialized;

    public static GDTADManager getInstance() {
        return sInstance;
    }

    public boolean initWith(Context context, String appId) {
        mInitialized = context != null && !TextUtils.isEmpty(appId);
        return mInitialized;
    }

    public boolean isInitialized() {
        return mInitialized;
    }
}
