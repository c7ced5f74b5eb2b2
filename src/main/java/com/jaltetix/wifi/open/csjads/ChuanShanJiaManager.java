/*
 * Wraps the TTAdSdk ad library behind one shared instance. init starts the SDK and keeps its
 * manager and a native loader. Each load method builds an AdSlot and asks that loader for a
 * rewarded video, splash, interstitial, banner or feed ad. Every load first returns early on a bad
 * argument or while the app is in review, rebuilds a missing loader from the application instance,
 * and reports onError(-1, ...) if the manager is still unavailable. SDK events are forwarded one
 * for one to this class's callback interfaces, and each call is skipped when the caller passed a
 * null callback.
 */
package com.jaltetix.wifi.open.csjads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.QXApplication;

import java.util.List;

public class ChuanShanJiaManager {
    private static final String TAG = "ChuanShanJiaManager";


    /**
     * Set by init and fetched again by any load that finds this field or the loader null, so a
     * failed init can recover on a later load.
     */
    private TTAdManager mTTAdManager;
    /**
     * Loader behind every load method. It is created from the context given to init, or from the
     * application instance when a load has to rebuild it.
     */
    private TTAdNative mTTAdNative;
    /**
     * Single shared instance, created on the first getInstance call and returned by every later
     * call.
     */
    private static ChuanShanJiaManager mInstance;

    public static ChuanShanJiaManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChuanShanJiaManager();
        }
        return mInstance;
    }

    /**
     * Must run before the loads can succeed. It starts the SDK with notifications and debug off,
     * then reads the manager. If the manager is null here, both fields stay unset and each later
     * load calls getAdManager again.
     */
    public void init(Context context) {
        TTAdSdk.init(context,
                new TTAdConfig.Builder().appId("YOUR_APP_ID")
                        .appName("\u65e0\u7ebfWIFI\u667a\u80fd\u52a9\u624b")
                        .allowShowNotify(false)
                        .debug(false)
                        .build());


        // 配置初始化后再获取，避免配置未完成无法获取
        mTTAdManager = TTAdSdk.getAdManager();
        if (mTTAdManager != null) {
            mTTAdNative = mTTAdManager.createAdNative(context);
        }

    }


    /**
     * Requests a portrait rewarded video for the code id, with mediaExtra attached as the slot's
     * extra data. An empty id returns without calling any callback, so a caller waiting on this
     * call hears nothing.
     */
    public void loadRewardVideoAd(BaseActivity activity,String id , String mediaExtra ,OnRewardVideoLoadCallback onRewardVideoLoadCallback) {
        if (TextUtils.isEmpty(id) ) {
            return;
        }

        // In review mode no ad is requested and, unlike loadSplashAd, no callback fires.
        if (QXApplication.getInstance().isInReview()) {
            return;
        }

        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setUserID("")//用户id
                .setMediaExtra(mediaExtra)//附加参数
                .setOrientation(1) //期望视频的播放方向：竖屏
                .build();
        //step5:请求广告
        if (mTTAdNative == null || mTTAdManager == null) {
            // A null field means init never ran or got no manager, so the manager is fetched again
            // instead of failing outright.
            mTTAdManager = TTAdSdk.getAdManager();
            // No manager yet: the load reports an error, and the next one tries again.
            if (mTTAdManager == null) {
                if (onRewardVideoLoadCallback != null) {
                    // -1 is this class's own code for a missing manager, next to the SDK's error
                    // codes in the same callback.
                    onRewardVideoLoadCallback.onError(-1, "TTAdManager is null");
                }
                return;
            }
            // The rebuilt loader uses the application instance rather than the activity passed in,
            // and it is kept for every later load.
            mTTAdNative = mTTAdManager.createAdNative(QXApplication.getInstance());
        }

        // Each SDK event below is relayed to the caller's callback when one was given. With a null
        // callback the ad still loads, but no one is told.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (onRewardVideoLoadCallback != null) {
                    onRewardVideoLoadCallback.onError(code, message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The caller's onRewardVideoAdLoad runs before the interaction listener below is
                // attached. If the caller plays the ad inside that callback, the listener is not
                // yet set when playback starts.
                if (onRewardVideoLoadCallback != null) {
                    onRewardVideoLoadCallback.onRewardVideoAdLoad(ad);
                }

                // A null ad is still handed to the caller above but gets no interaction listener.
                if (ad != null) {
                    ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            if (onRewardVideoLoadCallback != null) {
                                onRewardVideoLoadCallback.onAdShow();
                            }

                        }

                        @Override
                        public void onAdVideoBarClick() {
                            if (onRewardVideoLoadCallback != null) {
                                onRewardVideoLoadCallback.onAdVideoBarClick();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            if (onRewardVideoLoadCallback != null) {
                                onRewardVideoLoadCallback.onAdClose();
                            }

                        }

                        @Override
                        public void onVideoComplete() {
                            if (onRewardVideoLoadCallback != null) {
                                onRewardVideoLoadCallback.onVideoComplete();
                            }

                        }

                        @Override
                        public void onVideoError() {

                            if (onRewardVideoLoadCallback != null) {
                                onRewardVideoLoadCallback.onVideoError();
                            }

                        }


                        // Passes the reward check through unchanged. The callback decides from
                        // rewardVerify and errorCode whether the reward counts.
                        @Override
                        public void onRewardVerify(
                                boolean rewardVerify,
                                int rewardAmount,
                                String rewardName,
                                int errorCode,
                                String errorMsg) {
                            if (onRewardVideoLoadCallback != null) {
                                onRewardVideoLoadCallback.onRewardVerify(rewardVerify, rewardAmount, rewardName, errorCode, errorMsg);
                            }

                        }

                        @Override
                        public void onSkippedVideo() {
                            if (onRewardVideoLoadCallback != null) {
                                onRewardVideoLoadCallback.onSkippedVideo();
                            }

                        }
                    });
                }

            }

            // Both cache notifications, with and without the ad, end in the same no-argument
            // callback. The cached ad object is not passed on, so the caller uses the one from
            // onRewardVideoAdLoad.
            @Override
            public void onRewardVideoCached() {
                if (onRewardVideoLoadCallback != null) {
                    onRewardVideoLoadCallback.onRewardVideoCached();
                    return;
                }

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                if (onRewardVideoLoadCallback != null) {
                    onRewardVideoLoadCallback.onRewardVideoCached();
                }

            }
        });

    }

    /**
     * Caller-side mirror of the SDK's rewarded video events. The load results come first, then the
     * playback events of the loaded ad.
     */
    public interface OnRewardVideoLoadCallback {
        void onError(int code, String message);

        void onRewardVideoCached();


        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onAdShow();
        /**
         * 广告条的点击事件
         */
        void onAdVideoBarClick();
        /**
         * 广告关闭回调
         */
        void onAdClose();
        /**
         * 视频播放完成后回调
         */
        void onVideoComplete();
        /**
         * 视频播放失败回调
         */
        void onVideoError();
        /**
         * Receives the reward flag, amount and name together with an error code and message,
         * exactly as the SDK reported them.
         */
        void onRewardVerify(
                boolean rewardVerify,
                int rewardAmount,
                String rewardName,
                int errorCode,
                String errorMsg);
        /**
         * 视频播放跳过回调
         */
        void onSkippedVideo();
    }

    /**
     * Requests a splash ad with an accepted image size of 1080 by 1920 and a 3000 ms load timeout.
     * An empty id or review mode is reported through onTimeout, so a splash screen waiting on this
     * call can move on in either case.
     */
    public void loadSplashAd(BaseActivity activity, String id, OnSplashAdLoadCallback onSplashAdLoadCallback) {
        if (TextUtils.isEmpty(id) ) {
            if (onSplashAdLoadCallback != null) {
                onSplashAdLoadCallback.onTimeout();
            }
            return;
        }

        if (QXApplication.getInstance().isInReview()) {
            if (onSplashAdLoadCallback != null) {
                onSplashAdLoadCallback.onTimeout();
            }
            return;
        }

        //step3:创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //step4:请求广告，调用开屏广告异步请求接口
        if (mTTAdNative == null || mTTAdManager == null) {
            // Same recovery as in loadRewardVideoAd, except that a missing manager is reported
            // through onError, not onTimeout.
            mTTAdManager = TTAdSdk.getAdManager();
            // No manager yet: the load reports an error, and the next one tries again.
            if (mTTAdManager == null) {
                if (onSplashAdLoadCallback != null) {
                    onSplashAdLoadCallback.onError(-1, "TTAdManager is null");
                }
                return;
            }
            mTTAdNative = mTTAdManager.createAdNative(QXApplication.getInstance());
        }
        // The 3000 passed after this listener is the load timeout in milliseconds. Once it runs
        // out, the SDK calls onTimeout below.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (onSplashAdLoadCallback != null) {
                    onSplashAdLoadCallback.onError(code, message);
                }
            }

            @Override
            public void onTimeout() {
                if (onSplashAdLoadCallback != null) {
                    onSplashAdLoadCallback.onTimeout();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (onSplashAdLoadCallback != null) {
                    onSplashAdLoadCallback.onSplashAdLoad(ad);
                }
                // Only a non-null ad gets the click, show, skip and countdown listener.
                if (ad != null) {
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            if (onSplashAdLoadCallback != null) {
                                onSplashAdLoadCallback.onAdClicked(view, type);
                            }
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            if (onSplashAdLoadCallback != null) {
                                onSplashAdLoadCallback.onAdShow(view, type);
                            }
                        }

                        @Override
                        public void onAdSkip() {
                            if (onSplashAdLoadCallback != null) {
                                onSplashAdLoadCallback.onAdSkip();
                            }
                        }

                        @Override
                        public void onAdTimeOver() {
                            if (onSplashAdLoadCallback != null) {
                                onSplashAdLoadCallback.onAdTimeOver();
                            }
                        }
                    });
                }
            }
        }, 3000);
    }

    /**
     * Load results arrive as onError, onTimeout or onSplashAdLoad. The other four methods relay
     * the loaded ad's click, show, skip and time-over events, with the view and type as the SDK
     * gave them.
     */
    public interface OnSplashAdLoadCallback {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }


    /**
     * 加载插屏广告
     */
    public void loadInteractionExpressAd(BaseActivity activity, float expressViewWidth, float expressViewHeight, String id, int loadCount, OnExpressAdsLoadCallback onExpressAdsLoadCallback) {
        // The four guards below return without calling any callback. Of the two sizes, only the
        // width is tested, so a height of 0 still reaches the slot.
        if (expressViewWidth <= 0) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // loadCount becomes the slot's ad count. A request for 3 asks the SDK for three ads, while
        // 0 or less stops here.
        if (loadCount <= 0) {
            return;
        }
        if (QXApplication.getInstance().isInReview()) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                //模板广告需要设置期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                //设置广告请求数量
                .setAdCount(loadCount)
                .build();
        //step4:请求广告，调用插屏广告异步请求接口
        if (mTTAdNative == null || mTTAdManager == null) {
            // If the manager is still null after fetching it again, onError(-1, ...) is reported.
            // Otherwise the loader is rebuilt on the application instance and kept.
            mTTAdManager = TTAdSdk.getAdManager();
            // No manager yet: the load reports an error, and the next one tries again.
            if (mTTAdManager == null) {
                if (onExpressAdsLoadCallback != null) {
                    onExpressAdsLoadCallback.onError(-1, "TTAdManager is null");
                }
                return;
            }
            mTTAdNative = mTTAdManager.createAdNative(QXApplication.getInstance());
        }
        // Interstitial ads come back as a list of express ads. Rendering and showing them is up to
        // the caller, for example after attaching listeners with bindNativeExpressAdListener.
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (onExpressAdsLoadCallback != null) {
                    onExpressAdsLoadCallback.onError(code, message);
                }
            }

            // The list is passed on as the SDK gave it, with no check for null or empty.
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (onExpressAdsLoadCallback != null) {
                    onExpressAdsLoadCallback.onNativeExpressAdLoad(ads);
                }
            }
        });

    }

    /**
     * 加载 Banner 模板广告
     */
    public void loadBannerExpressAd(BaseActivity activity, float expressViewWidth, float expressViewHeight, String id, int loadCount, OnExpressAdsLoadCallback onExpressAdsLoadCallback) {
        // Same guards and slot as loadInteractionExpressAd, so an empty id, a width of 0 or less,
        // a count of 0 or less, or review mode returns silently.
        if (expressViewWidth <= 0) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (loadCount <= 0) {
            return;
        }
        if (QXApplication.getInstance().isInReview()) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                //模板广告需要设置期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                //设置广告请求数量
                .setAdCount(loadCount)
                .build();
        if (mTTAdNative == null || mTTAdManager == null) {
            // The same manager recovery as the other loaders, reporting -1 to this method's
            // callback.
            mTTAdManager = TTAdSdk.getAdManager();
            // No manager yet: the load reports an error, and the next one tries again.
            if (mTTAdManager == null) {
                if (onExpressAdsLoadCallback != null) {
                    onExpressAdsLoadCallback.onError(-1, "TTAdManager is null");
                }
                return;
            }
            mTTAdNative = mTTAdManager.createAdNative(QXApplication.getInstance());
        }
        // Banner results use the same OnExpressAdsLoadCallback, so one callback type serves
        // interstitial, banner and feed loads.
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (onExpressAdsLoadCallback != null) {
                    onExpressAdsLoadCallback.onError(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (onExpressAdsLoadCallback != null) {
                    onExpressAdsLoadCallback.onNativeExpressAdLoad(ads);
                }
            }
        });

    }

    /**
     * 加载信息流模板广告
     */
    public void loadNativeExpressAd(BaseActivity activity, float expressViewWidth, float expressViewHeight, String id, int loadCount, OnExpressAdsLoadCallback onExpressAdsLoadCallback) {
        // Same silent guards as the banner and interstitial loaders. Only the SDK method called
        // below differs.
        if (expressViewWidth <= 0) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (loadCount <= 0) {
            return;
        }
        if (QXApplication.getInstance().isInReview()) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                //模板广告需要设置期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                //设置广告请求数量
                .setAdCount(loadCount)
                .build();
        if (mTTAdNative == null || mTTAdManager == null) {
            // The same manager recovery again. Whichever load first succeeds in rebuilding the
            // loader leaves it in place for all the others.
            mTTAdManager = TTAdSdk.getAdManager();
            // No manager yet: the load reports an error, and the next one tries again.
            if (mTTAdManager == null) {
                if (onExpressAdsLoadCallback != null) {
                    onExpressAdsLoadCallback.onError(-1, "TTAdManager is null");
                }
                return;
            }
            mTTAdNative = mTTAdManager.createAdNative(QXApplication.getInstance());
        }
        // Feed ads arrive as a list, in the same way as banner and interstitial results.
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (onExpressAdsLoadCallback != null) {
                    onExpressAdsLoadCallback.onError(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (onExpressAdsLoadCallback != null) {
                    onExpressAdsLoadCallback.onNativeExpressAdLoad(ads);
                }
            }
        });

    }
    /**
     * Shared by the three express loaders. onError carries either the SDK's code or -1 when no
     * manager could be obtained.
     */
    public interface OnExpressAdsLoadCallback {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
    /**
     * Events for an ad that has already loaded. The first five come from its interaction listener,
     * and the two dislike ones come from its dislike dialog.
     */
    public interface OnBindExpressAdAdListener {
        void onAdDismiss();
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);

        void onDisLikeSelected(int position, String value);
        void onDisLikeCancel();
    }

    /**
     * Does nothing for a null ad. Otherwise it sends the ad's interaction events and the dislike
     * choices made in this activity's dialog to one listener.
     */
    public void bindNativeExpressAdListener(BaseActivity activity, String id, TTNativeExpressAd ad, OnBindExpressAdAdListener onBindExpressAdAdListener) {
        if (ad == null) {
            return;
        }


        // The render result arrives here. onRenderSuccess carries the rendered view and its size,
        // and onRenderFail carries the message and code.
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                if (onBindExpressAdAdListener != null) {
                    onBindExpressAdAdListener.onAdDismiss();
                }

            }

            @Override
            public void onAdClicked(View view, int type) {
                if (onBindExpressAdAdListener != null) {
                    onBindExpressAdAdListener.onAdClicked(view, type);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (onBindExpressAdAdListener != null) {
                    onBindExpressAdAdListener.onAdShow(view, type);
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (onBindExpressAdAdListener != null) {
                    onBindExpressAdAdListener.onRenderFail(view, msg, code);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (onBindExpressAdAdListener != null) {
                    onBindExpressAdAdListener.onRenderSuccess(view, width, height);
                }
            }
        });


        // The dislike dialog is tied to the given activity. Its onShow is ignored, and only a
        // selection or a cancel reaches the listener.
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            // Only position and value are passed on. The SDK's enforce flag is dropped.
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                if (onBindExpressAdAdListener != null) {
                    onBindExpressAdAdListener.onDisLikeSelected(position, value);
                }

            }

            @Override
            public void onCancel() {
                if (onBindExpressAdAdListener != null) {
                    onBindExpressAdAdListener.onDisLikeCancel();
                }
            }
        });
    }


}
