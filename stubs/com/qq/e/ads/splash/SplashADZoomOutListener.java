/*
 * Stand-in for the ad SDK's com.qq.e.ads.splash.SplashADZoomOutListener. See SplashAD.
 */
package com.qq.e.ads.splash;

public interface SplashADZoomOutListener extends SplashADListener {
    boolean isSupportZoomOut();

    void onZoomOut();

    void onZoomOutPlayFinish();
}
