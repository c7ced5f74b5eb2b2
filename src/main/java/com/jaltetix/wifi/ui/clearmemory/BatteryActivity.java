/*
 * Runs a staged battery-cooling screen: an animation and changing status text play for about
 * eleven seconds, then a result list replaces them. onCreate calls initToolbar, initView and
 * initData in that order, because initData writes to the status text and starts timed messages
 * that later use the views and adapter built in initView. mHandler steps through the stages with
 * delayed messages. On the last stage it shows a reward video ad, hides the progress frame and
 * fills ActionResultListAdapter. A native express ad and a reward video ad are both requested at
 * start; each is stored in a field when it arrives and is used only if it is ready when needed.
 */
package com.jaltetix.wifi.ui.clearmemory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.ui.adapter.ActionResultListAdapter;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXUtils;

import java.util.ArrayList;
import java.util.List;

public class BatteryActivity extends BaseActivity {
    private static final String TAG = "BatteryActivity";
    //手机降温
    private Toolbar mToolbarBattery = null;
    private RecyclerView mRecycleViewBattery = null;
    private TextView mTvBatteryDesc = null;
    private ActionResultListAdapter mActionResultListAdapter = null;
    /**
     * Entries built when the staged run ends and passed to the adapter.
     */
    private ArrayList<TypeEntity> mTypeList = new ArrayList<TypeEntity>();
    private LottieAnimationView mLottieAnimationView = null;
    /**
     * Counts stage messages; the values 1 to 3 select the status text and the next delay.
     */
    private int mDescCount = 0;
    private FrameLayout mFlBatteryStart = null;

    /**
     * Message codes for mHandler: one advances the status text, the other ends the run and shows
     * the results.
     */
    private static final int MSG_UPDATE_BATTERY_DESC = 0x103;
    private static final int MSG_UPDATE_OK = 0x104;
    //穿山甲的SDK
    private TTRewardVideoAd mTTRewardVideoAd = null;
    /**
     * The native ad currently held; it is destroyed when a new load replaces it and in onDestroy.
     */
    private TTNativeExpressAd mTTNativeExpressAd = null;

    /**
     * Makes the toolbar the action bar with an empty title and an up arrow that closes the screen.
     */
    private void initToolbar() {
        mToolbarBattery = (Toolbar)findViewById(R.id.toolbarBattery);
        mToolbarBattery.setTitle("");
        setSupportActionBar(mToolbarBattery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbarBattery.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A ready reward ad is shown once and its field is cleared so it cannot be shown again. With
     * none ready, a new load starts, and the ad that load stores is not shown by this call.
     */
    private void showRewardVideoAds() {
        QXLogUtils.i(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + mTTRewardVideoAd);
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd.showRewardVideoAd(this);
            mTTRewardVideoAd = null;
        }else {
            loadCSJRewardVideoAd();
        }

    }


    /**
     * Created with the default constructor, so it handles messages on the thread that builds the
     * activity, which is where the views are touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_BATTERY_DESC:
                    // Timing from initData: the first message at 2 s sets stage 1, the next at 4 s
                    // stage 2, the next at 8 s stage 3, and MSG_UPDATE_OK arrives at 11 s.
                    mDescCount++;
                    switch (mDescCount) {
                        case 1:
                            mTvBatteryDesc.setText("正在检测软件耗电量...");
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BATTERY_DESC, 2000);
                            break;
                        case 2:
                            mTvBatteryDesc.setText("正在关闭应用程序...");
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BATTERY_DESC, 4000);
                            break;
                        case 3:
                            mTvBatteryDesc.setText("正在优化系统设置...");
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_OK, 3000);

                            break;
                        default:
                            break;
                    }
                    break;
                case MSG_UPDATE_OK:
                    mLottieAnimationView.cancelAnimation();
                    //进行广告调用
                    showRewardVideoAds();
                    mFlBatteryStart.setVisibility(View.GONE);
                    mRecycleViewBattery.setVisibility(View.VISIBLE);
                    // Builds five entries with typeIds 0 to 4. Only id 0 gets a title, and its
                    // empty attr hides the content line, so it becomes the heading row while ids 1
                    // to 4 become the four action rows.
                    for (int i = 0; i < 5; i++) {
                        TypeEntity bean = new TypeEntity();
                        if (i == 0) {
                            bean.setTypeName("电池已续航5%");
                            bean.setAttr("");
                        }
                        bean.setTypeId(i);
                        mTypeList.add(bean);
                    }

                    // The ad row is appended here only if the native ad reached the adapter before
                    // this point.
                    mActionResultListAdapter.setData(mTypeList);
                    //update data
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        mFlBatteryStart = (FrameLayout)findViewById(R.id.flBatteryStart);
        mRecycleViewBattery = (RecyclerView)findViewById(R.id.recycleViewBattery);
        mTvBatteryDesc = (TextView)findViewById(R.id.tvBatteryDesc);
        mLottieAnimationView = findViewById(R.id.viewBatteryLottieAnimationView);
        // The composition loads asynchronously and is set on the view once ready, while play and
        // repeat settings apply at once; a repeat count of -1 is Lottie's infinite repeat.
        LottieCompositionFactory.fromAsset(this, "dianchiyouhua.json")
                .addListener(new LottieListener<LottieComposition>() {
                    @Override
                    public void onResult(LottieComposition result) {
                        mLottieAnimationView.setComposition(result);
                    }
                });
        mLottieAnimationView.setProgress(0);
        mLottieAnimationView.playAnimation();
        mLottieAnimationView.setRepeatCount(-1);
        mLottieAnimationView.setRepeatMode(LottieDrawable.RESTART);

        mActionResultListAdapter = new ActionResultListAdapter(BatteryActivity.this);
        mRecycleViewBattery.setLayoutManager(new LinearLayoutManager(BatteryActivity.this));
        mRecycleViewBattery.setAdapter(mActionResultListAdapter);

        // Start state: the progress frame is visible and the result list hidden until
        // MSG_UPDATE_OK swaps them.
        mFlBatteryStart.setVisibility(View.VISIBLE);
        mRecycleViewBattery.setVisibility(View.GONE);
    }


    /**
     * Starts the first stage after 2 s and requests both ads at the same time.
     */
    private void initData() {
        mTvBatteryDesc.setText("正在检测系统设置...");
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BATTERY_DESC, 2000);

        loadCSJAdsData();
        loadCSJRewardVideoAd();
    }


    private void loadCSJAdsData() {
        QXLogUtils.i(TAG, "loadCSJAdsData ()");
        // The screen width is converted from pixels to dp before it is passed as the ad width.
        int screenWidth = QXUtils.px2dip(BatteryActivity.this, QXUtils.getScreenWidth(BatteryActivity.this));


        ChuanShanJiaManager.getInstance().loadNativeExpressAd(BatteryActivity.this,
                screenWidth, 0, "YOUR_NATIVE_AD_SLOT_ID", 1
                , new ChuanShanJiaManager.OnExpressAdsLoadCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        QXLogUtils.i(TAG, "onError() code = " + code + ",message = " + msg);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        QXLogUtils.i(TAG, "onNativeExpressAdLoad() list = " +
                                ((ads == null) ? " is null." : ads.size()));
                        // The ad held before is destroyed before the new result is checked, even
                        // when that result is empty.
                        if (mTTNativeExpressAd != null) {
                            mTTNativeExpressAd.destroy();
                        }
                        if (ads == null || ads.isEmpty()) {
                            return;
                        }
                        // Only the first ad of the result is used.
                        mTTNativeExpressAd = ads.get(0);
                        if (mTTNativeExpressAd == null) {
                            return;
                        }
                        // The listener is bound before the adapter gets the ad, so a dislike
                        // choice can later remove that ad's row.
                        bindNativeExpressAdListener(mTTNativeExpressAd);
                        if (mActionResultListAdapter != null) {
                            mActionResultListAdapter.setCSJAdsData(mTTNativeExpressAd);
                        }
                    }
                });


    }

    /**
     * Only a dislike choice changes anything, by asking the adapter to drop the row for this ad;
     * every other callback only logs.
     */
    private void bindNativeExpressAdListener(TTNativeExpressAd ttNativeExpressAd) {
        QXLogUtils.i(TAG, "bindNativeExpressAdListener ()");
        if (ttNativeExpressAd == null) {
            QXLogUtils.i(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }

        ChuanShanJiaManager.getInstance().bindNativeExpressAdListener(BatteryActivity.this,
                "YOUR_NATIVE_AD_SLOT_ID", ttNativeExpressAd,
                new ChuanShanJiaManager.OnBindExpressAdAdListener() {
                    @Override
                    public void onAdDismiss() {
                        QXLogUtils.i(TAG, "onAdDismiss()");
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        QXLogUtils.i(TAG, "onAdClicked()");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        QXLogUtils.i(TAG, "onAdShow()");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        QXLogUtils.i(TAG, "onRenderFail()");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        QXLogUtils.i(TAG, "onRenderSuccess()");
                    }

                    @Override
                    public void onDisLikeSelected(int position, String value) {
                        if (mActionResultListAdapter != null) {
                            mActionResultListAdapter.deleteCSJAdsData(ttNativeExpressAd);
                        }

                        QXLogUtils.i(TAG, "onDisLikeSelected()");
                    }

                    @Override
                    public void onDisLikeCancel() {
                        QXLogUtils.i(TAG, "onDisLikeCancel()");
                    }
                });
    }

    /**
     * Stores the loaded ad for showRewardVideoAds to use; all other callbacks only log.
     */
    public void loadCSJRewardVideoAd() {
        QXLogUtils.i(TAG, "loadCSJRewardVideoAd()");

        ChuanShanJiaManager.getInstance().loadRewardVideoAd(BatteryActivity.this,
                "YOUR_REWARD_AD_SLOT_ID",
                "net_speed", new ChuanShanJiaManager.OnRewardVideoLoadCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        QXLogUtils.i(TAG, "onAdVideoBarClick() code = " + code +
                                ",message = " + msg);
                    }

                    @Override
                    public void onRewardVideoCached() {
                        QXLogUtils.i(TAG, "onRewardVideoCached()");
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        QXLogUtils.i(TAG, "onRewardVideoAdLoad() ad = " + ttRewardVideoAd);
                        // Overwrites any stored ad that has not yet been shown.
                        mTTRewardVideoAd = ttRewardVideoAd;
                    }

                    @Override
                    public void onAdShow() {
                        QXLogUtils.i(TAG, "onAdShow()");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        QXLogUtils.i(TAG, "onAdVideoBarClick()");
                    }

                    @Override
                    public void onAdClose() {
                        QXLogUtils.i(TAG, "onAdClose()");
                    }

                    @Override
                    public void onVideoComplete() {
                        QXLogUtils.i(TAG, "onVideoComplete()");
                    }

                    @Override
                    public void onVideoError() {
                        QXLogUtils.i(TAG, "onVideoError()");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                               int errorCode, String errorMsg) {
                        QXLogUtils.i(TAG, "onRewardVerify() verify = " + rewardVerify +
                                ",amount = " + rewardAmount  +
                                ",name = " + rewardName + ",errorCode = " + errorCode +
                                ",errorMsg = " + errorMsg);
                    }

                    @Override
                    public void onSkippedVideo() {
                        QXLogUtils.i(TAG, "onSkippedVideo()");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        initToolbar();

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Destroys the held native ad and clears every pending handler message, so no stage runs after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
