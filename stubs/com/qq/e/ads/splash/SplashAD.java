/*
 * Stand-in for the ad SDK's com.qq.e.ads.splash.SplashAD: fetching answers at once with a loaded
 * placeholder ad that stays valid for 30 minutes, or with an error before the SDK's init.
 */
package com.qq.e.ads.splash;

import android.app.Activity;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener mListener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        mListener = listener;
    }

    public void fetchAdOnly() {
        if (!GDTADManager.getInstance().isInitialized()) {
            mListener.onNoAD(AdError.NOT_INITIALIZED);
            return;
        }
        mListener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
    }
}
