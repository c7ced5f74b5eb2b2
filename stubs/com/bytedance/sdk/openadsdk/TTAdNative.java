/*
 * Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTAdNative. No ad server is rebuilt: a
 * load answers at once with plain placeholder ads, or with an error before TTAdSdk.init.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    static final int ERROR_NOT_INITIALIZED = 4000;
    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /**
     * Calls back before returning, whereas the real SDK loads over the network and answers later;
     * the slot settings go unused.
     */
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (!TTAdSdk.isInitialized()) {
            listener.onError(ERROR_NOT_INITIALIZED, "SDK not initialized");
            return;
        }
        TTRewardVideoAd ad = new TTRewardVideoAd();
        listener.onRewardVideoAdLoad(ad);
        listener.onRewardVideoCached(ad);
    }

    /**
     * The timeout is ignored and onTimeout is never called, unlike the real SDK, which reports a
     * load that outlasts it.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        if (!TTAdSdk.isInitialized()) {
            listener.onError(ERROR_NOT_INITIALIZED, "SDK not initialized");
            return;
        }
        listener.onSplashAdLoad(new TTSplashAd(mContext));
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAds(adSlot, listener);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAds(adSlot, listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAds(adSlot, listener);
    }

    private void loadExpressAds(AdSlot adSlot, NativeExpressAdListener listener) {
        if (!TTAdSdk.isInitialized()) {
            listener.onError(ERROR_NOT_INITIALIZED, "SDK not initialized");
            return;
        }
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < adSlot.adCount; i++) {
            ads.add(new TTNativeExpressAd(mContext, adSlot.expressWidth, adSlot.expressHeight));
        }
        listener.onNativeExpressAdLoad(ads);
    }
}
