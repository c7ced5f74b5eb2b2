/*
 * Wraps the com.qq.e ad SDK for four ad formats (splash, reward video, banner and native express),
 * turning each SDK callback into a call on one of four nested listener interfaces and logging it
 * through QXLogUtils. Each load method checks the placement id, builds the SDK object with an
 * anonymous listener, configures it and starts loading. The splash, reward and banner loaders
 * return that SDK object so the caller can show or attach it. The native loader returns nothing
 * and delivers its views through the listener. The only state is the shared instance from
 * getInstance; init hands the application instance to the SDK manager.
 */
package com.jaltetix.wifi.open.gdtAds;

import android.text.TextUtils;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.utils.QXLogUtils;

import java.util.List;
import java.util.Map;

/**
 * 广点通广告
 *
 */

public class GDTAdsManager {
    /**
     * Tag used by every log line in this class, so all SDK events can be filtered together.
     */
    private static final String TAG="GDTAdsManager";

    /**
     * Created on the first getInstance call and then reused; the class keeps no other fields, so
     * every load call is independent of earlier ones.
     */
    private static GDTAdsManager mInstance = null;

    public static GDTAdsManager getInstance() {
        if (mInstance == null) {
            mInstance = new GDTAdsManager();
        }
        return mInstance;
    }

    /**
     * Passes the QXApplication instance, not an activity, to the SDK manager, together with the id
     * string given here.
     */
    public void init(){
        GDTADManager.getInstance().initWith(QXApplication.getInstance(),"");
    }

    /**
     * 加载SplashAds
     * @param activity 一般传入推出的Activity
     * @param adID
     */
    public SplashAD loadSplashAd(final BaseActivity activity, final String adID, final OnGDTSplashAdListener onGDTSplashAdListener){
        // With no splash id no SDK object is made: the listener gets onADLoaded at once and null
        // is returned, so a caller waiting for the load moves on as if loading had finished, and
        // must accept a null result.
        if(TextUtils.isEmpty(adID)){
            if(onGDTSplashAdListener!=null){
                onGDTSplashAdListener.onADLoaded();
            }
            return null;
        }

        // Zoom-out is declined by returning false from isSupportZoomOut, which is why the two
        // zoom-out callbacks below are left empty.
        SplashAD splash = new SplashAD(activity, adID, new SplashADZoomOutListener() {
            @Override
            public boolean isSupportZoomOut() {
                return false;
            }

            @Override
            public void onZoomOut() {

            }

            @Override
            public void onZoomOutPlayFinish() {

            }

            @Override
            public void onADDismissed() {
                QXLogUtils.i(TAG, "onADDismissed()");

                if(onGDTSplashAdListener!=null){
                    onGDTSplashAdListener.onAdClose();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                // A null AdError is mapped to code -1 and the text "error is null." in both the
                // log and the listener call; the banner, reward and native loaders use the same
                // mapping.
                QXLogUtils.i(TAG, "onNoAD() "+(error!=null?error.getErrorCode():-1)+",message = "+(error!=null?error.getErrorMsg():"error is null."));
                if(onGDTSplashAdListener!=null){
                    onGDTSplashAdListener.onError((error!=null?error.getErrorCode():-1),(error!=null?error.getErrorMsg():"error is null."));
                }
            }

            @Override
            public void onADPresent() {
                QXLogUtils.i(TAG, "onADPresent()");
            }

            @Override
            public void onADClicked() {
                QXLogUtils.i(TAG, "onADClicked()");
                if(onGDTSplashAdListener!=null){
                    onGDTSplashAdListener.onAdClicked();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                QXLogUtils.i(TAG, "onADTick()");
                if(millisUntilFinished==0) {
                    if (onGDTSplashAdListener != null) {
                        onGDTSplashAdListener.onAdTimeOver();
                    }
                }
            }

            @Override
            public void onADExposure() {
                QXLogUtils.i(TAG, "onADExposure()");
                if(onGDTSplashAdListener!=null){
                    onGDTSplashAdListener.onAdShow();
                }

            }

            // The expiry time is ignored; listeners get only the fact that loading finished.
            @Override
            public void onADLoaded(long expireTimestamp) {
                QXLogUtils.i(TAG, "onADLoaded()");
                if(onGDTSplashAdListener!=null){
                    onGDTSplashAdListener.onADLoaded();
                }
            }
        });
        // fetchAdOnly loads without displaying; the returned SplashAD is what the caller must use
        // to show the ad once onADLoaded arrives.
        splash.fetchAdOnly();
        return splash;
    }

    public RewardVideoAD loadRewardVideoAd(final BaseActivity activity, final String posId, String customData, final OnGDTRewardVideoADListener onGDTRewardVideoADListener){
        // Unlike the splash loader, an empty reward id returns null without any listener callback,
        // so a caller waiting on onRewardVideoAdLoad would wait forever.
        if(TextUtils.isEmpty(posId))return null;
        // 1. 初始化激励视频广告
        RewardVideoAD rewardVideoAD = new RewardVideoAD(activity, posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                QXLogUtils.i(TAG, "onADLoad()");
                if(onGDTRewardVideoADListener!=null){
                    onGDTRewardVideoADListener.onRewardVideoAdLoad();
                }
            }

            @Override
            public void onVideoCached() {
                QXLogUtils.i(TAG, "onVideoCached()");
                if(onGDTRewardVideoADListener!=null){
                    onGDTRewardVideoADListener.onRewardVideoCached();
                }
            }

            @Override
            public void onADShow() {
                QXLogUtils.i(TAG, "onADShow()");

            }

            @Override
            public void onADExpose() {
                QXLogUtils.i(TAG, "onADExpose()");
                if(onGDTRewardVideoADListener!=null){
                    onGDTRewardVideoADListener.onAdShow();
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // The reward counts as verified only when the map holds a non-empty transId. For
                // example, a map with transId "abc" gives true, while a null map ("") or a missing
                // key (null) gives false. The value must be a String or null, or the cast throws.
                String transId = map != null ? (String) map.get("transId") : "";
                if(onGDTRewardVideoADListener!=null){
                    onGDTRewardVideoADListener.onRewardVerify(!TextUtils.isEmpty(transId));
                }
                // Logging happens after the listener call, so the full map is written out even
                // when verification is false.
                QXLogUtils.i(TAG, "onReward() map = "+(map!=null?map.toString():"null"));
            }

            @Override
            public void onADClick() {
                QXLogUtils.i(TAG, "onADClick()");
                if(onGDTRewardVideoADListener!=null){
                    onGDTRewardVideoADListener.onAdClick();
                }
            }

            @Override
            public void onVideoComplete() {
                QXLogUtils.i(TAG, "onVideoComplete()");
                if(onGDTRewardVideoADListener!=null){
                    onGDTRewardVideoADListener.onVideoComplete();
                }
            }

            @Override
            public void onADClose() {
                // Close is forwarded on its own; onVideoComplete and onRewardVerify come through
                // separate callbacks, so a caller must not treat close as proof the reward was
                // earned.
                QXLogUtils.i(TAG, "onADClose()");
                if(onGDTRewardVideoADListener!=null){
                    onGDTRewardVideoADListener.onAdClose();
                }
            }

            @Override
            public void onError(AdError error) {
                QXLogUtils.i(TAG, "onError() "+(error!=null?error.getErrorCode():-1)+",message = "+(error!=null?error.getErrorMsg():"error is null."));
                if(onGDTRewardVideoADListener!=null){
                    onGDTRewardVideoADListener.onError((error!=null?error.getErrorCode():-1), (error!=null?error.getErrorMsg():"error is null."));
                }
            }
        });

        // 2. 设置服务端验证
        rewardVideoAD.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId("")
                .setCustomData(customData)
                .build());

        // 3. 加载广告
        rewardVideoAD.loadAD();
        // customData from the caller goes into the server-side verification options before loadAD,
        // so it is attached to this load's reward callback to the server.
        return rewardVideoAD;
    }

    public UnifiedBannerView loadBannerExpressAd(final BaseActivity activity, final String posId, final int refreshTime, final OnGDTBannerADListener onGDTBannerADListener){
        // An empty banner id returns null with no callback, matching the reward loader.
        if(TextUtils.isEmpty(posId))return null;

        // onADReceive is forwarded as onADLoaded. The left-application and overlay callbacks are
        // ignored, so the caller hears only load, error, show, click and close.
        UnifiedBannerView  unifiedBannerView = new UnifiedBannerView(activity, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                QXLogUtils.i(TAG, "onNoAD() "+(adError!=null?adError.getErrorCode():-1)+",message = "+(adError!=null?adError.getErrorMsg():"error is null."));
                if(onGDTBannerADListener!=null){
                    onGDTBannerADListener.onError((adError!=null?adError.getErrorCode():-1), (adError!=null?adError.getErrorMsg():"error is null."));
                }
            }

            @Override
            public void onADReceive() {
                QXLogUtils.i(TAG, "onADReceive() ");
                if(onGDTBannerADListener!=null){
                    onGDTBannerADListener.onADLoaded();
                }
            }

            @Override
            public void onADExposure() {
                QXLogUtils.i(TAG, "onADExposure()");
                if(onGDTBannerADListener!=null){
                    onGDTBannerADListener.onAdShow();
                }
            }

            @Override
            public void onADClosed() {
                QXLogUtils.i(TAG, "onADClosed()");
                if(onGDTBannerADListener!=null){
                    onGDTBannerADListener.onADClosed();
                }
            }

            @Override
            public void onADClicked() {
                QXLogUtils.i(TAG, "onADClicked()");
                if(onGDTBannerADListener!=null){
                    onGDTBannerADListener.onAdClicked();
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        // The refresh interval is applied before loadAD, so it is in place when the first banner
        // is fetched; the value is passed through unchanged.
        unifiedBannerView.setRefresh(refreshTime);
        unifiedBannerView.loadAD();
        return unifiedBannerView;
    }

    public void loadNativeExpressAd(final BaseActivity activity, final String posId, final int adCount, final OnGDTExpressAdListener onGDTExpressAdListener) {
        // Width and height of 0 send this call into the full-width, auto-height branch of the
        // overload below.
        loadNativeExpressAd(activity, posId, adCount,0,0, onGDTExpressAdListener);
    }

    /**
     * 拉取广告
     * @param activity
     * @param posId
     * @param adCount
     * @param width
     * @param height
     * @param onGDTExpressAdListener
     */
    public void loadNativeExpressAd(final BaseActivity activity, final String posId, final int adCount, final int width, final int height, final OnGDTExpressAdListener onGDTExpressAdListener) {
        // An empty id returns quietly and the listener is never called.
        if(TextUtils.isEmpty(posId))return;
        ADSize adSize;
        // Automatic sizing is used only when both sides are zero or negative. Width 300 with
        // height 0 is passed to ADSize as 300 by 0 unchanged.
        if(height<=0 && width<=0)
         adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        else
            adSize = new ADSize(width,height);
        // Each per-ad callback passes the NativeExpressADView it concerns, so a caller showing
        // several ads from one load can match events to views.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, adSize, posId, new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onNoAD(AdError error) {
                QXLogUtils.i(TAG, "onNoAD() "+(error!=null?error.getErrorCode():-1)+",message = "+(error!=null?error.getErrorMsg():"error is null."));
                if(onGDTExpressAdListener!=null){
                    onGDTExpressAdListener.onError((error!=null?error.getErrorCode():-1), (error!=null?error.getErrorMsg():"error is null."));
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // Logs the list size, or the text " is null." when the list is null; the list
                // itself is forwarded as is, even when null.
                QXLogUtils.i(TAG, "onADLoaded() list = "+(adList==null?" is null.":adList.size()));
                if(onGDTExpressAdListener!=null){
                    onGDTExpressAdListener.onADLoaded(adList);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                QXLogUtils.i(TAG, "onRenderFail() ");
                if(onGDTExpressAdListener!=null){
                    onGDTExpressAdListener.onRenderFail(adView);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                QXLogUtils.i(TAG, "onRenderSuccess() ");
                if(onGDTExpressAdListener!=null){
                    onGDTExpressAdListener.onRenderSuccess(adView);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                QXLogUtils.i(TAG, "onADExposure() ");
                if(onGDTExpressAdListener!=null){
                    onGDTExpressAdListener.onAdShow(nativeExpressADView);
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                QXLogUtils.i(TAG, "onADClicked() ");
                if(onGDTExpressAdListener!=null){
                    onGDTExpressAdListener.onAdClicked(nativeExpressADView);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
                QXLogUtils.i(TAG, "onADClosed() ");
                if(onGDTExpressAdListener!=null){
                    onGDTExpressAdListener.onADClosed(view);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        // Video ads autoplay only on Wi-Fi and start muted both in the feed and on the detail
        // page; the option is set before loadAD so it applies to this load.
        nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI).setAutoPlayMuted(true).setDetailPageMuted(true).build());
        // adCount goes to the SDK unchanged; the views that result arrive together in one
        // onADLoaded list.
        nativeExpressAD.loadAD(adCount);
    }

    /**
     * Splash events for callers. onADLoaded also fires, with no SDK involved, when the splash id
     * is empty.
     */
    public interface OnGDTSplashAdListener{
        void onADLoaded();
        void onAdClose();
        void onAdTimeOver();
        void onAdShow();
        void onAdClicked();
        void onError(int errorCode,String errorMsg);
    }

    /**
     * Reward-video events; onRewardVerify is true only when the SDK reward map carries a non-empty
     * transId.
     */
    public interface OnGDTRewardVideoADListener{
        void onRewardVideoAdLoad();
        void onRewardVideoCached();
        void onAdShow();
        void onRewardVerify(boolean result);
        void onAdClick();
        void onAdClose();
        void onVideoComplete();
        void onError(int errorCode, String errorMsg);
    }

    /**
     * Banner events; onADLoaded corresponds to the SDK's onADReceive.
     */
    public interface OnGDTBannerADListener{
        void onADLoaded();
        void onError(int errorCode, String errorMsg);
        void onAdClicked();
        void onAdShow();
        void onADClosed();
    }

    /**
     * Native express events; every callback but onADLoaded and onError names the single view it
     * refers to.
     */
    public interface OnGDTExpressAdListener{
        void onADLoaded(List<NativeExpressADView> adList);
        void onError(int errorCode, String errorMsg);
        void onAdClicked(NativeExpressADView adView);
        void onAdShow(NativeExpressADView adView);
        void onADClosed(NativeExpressADView adView);
        void onRenderFail(NativeExpressADView adView);
        void onRenderSuccess(NativeExpressADView adView);
    }
}
