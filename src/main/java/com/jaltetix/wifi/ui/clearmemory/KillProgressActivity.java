/*
 * Runs a timed network-boost screen that shows the current Wi-Fi name or a mobile-network label,
 * spins two loading icons and a looping Lottie animation, asks the system to kill background
 * processes, and starts loading a native express ad and a reward video ad. A main-thread Handler
 * drives the sequence: 4 s after creation it stops the spinners and marks them done, and 1 s later
 * it swaps the progress panel for a result list, stops the Lottie animation and tries to show the
 * reward video. A native ad that loads in the meantime is handed to the same list adapter.
 * onDestroy releases that ad and drops any pending messages.
 */
package com.jaltetix.wifi.ui.clearmemory;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.ui.adapter.ActionResultListAdapter;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：wifi加速动画
 */
public class KillProgressActivity extends BaseActivity {

    private static final String TAG = "KillProgressActivity";

    private Toolbar mToolbarKillProgress;
    private LinearLayout mLlKillProgressRoot;
    private LinearLayout mLlKillProgressStart;
    private TextView mTvKillProgressNetName;
    private TextView mTvKillProgressNetStatus;
    private ImageView mImgKillProgressLoading1;
    private ImageView mImgKillProgressLoading2;
    /**
     * Assigned in initView and cancelled when the result step runs.
     */
    private LottieAnimationView mLottieAnimationView = null;
    private RecyclerView mRecycleViewKillProgress;

    private ActionResultListAdapter mActionResultListAdapter = null;
    /**
     * Backing list for the result adapter; it is not cleared here, so each MSG_KILL_PROGRESS
     * appends five more entries to it.
     */
    private ArrayList<TypeEntity> mTypeList = new ArrayList<>();

    /**
     * Filled by the reward-video load callback and consumed at most once by showRewardVideoAds,
     * which sets it back to null after showing it.
     */
    private TTRewardVideoAd mTTRewardVideoAd;
    /**
     * The single native ad held at a time; it is destroyed when a new load result arrives and
     * again in onDestroy.
     */
    private TTNativeExpressAd mTTNativeExpressAd;
    /**
     * The two messages run in order: initData posts MSG_KILL_PROGRESS_STOPANIM after 4000 ms, and
     * that handler posts MSG_KILL_PROGRESS after another 1000 ms, so the result list appears about
     * 5 s after creation.
     */
    private static final int MSG_KILL_PROGRESS = 258;//加速完毕，显示内容
    private static final int MSG_KILL_PROGRESS_STOPANIM = 260;//停止加载动画
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * activity, the main thread, which lets both cases touch views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_KILL_PROGRESS:
                    mLlKillProgressStart.setVisibility(View.GONE);
                    mRecycleViewKillProgress.setVisibility(View.VISIBLE);
                    // Root and toolbar get the same color string so the toolbar matches the result
                    // background.
                    mLlKillProgressRoot.setBackgroundColor(Color.parseColor("#2C71F9"));
                    mToolbarKillProgress.setBackgroundColor(Color.parseColor("#2C71F9"));

                    // Builds entries with ids 0 to 4; only id 0 gets a name and attribute text,
                    // the others carry only their id.
                    for (int i = 0; i < 5; i++) {
                        TypeEntity typeEntity = new TypeEntity();

                        switch (i) {
                            case 0:
                                typeEntity.setTypeName("网络已加速");
                                typeEntity.setAttr("网络提升50%");
                                break;
                            default:
                                break;
                        }
                        typeEntity.setTypeId(i);
                        mTypeList.add(typeEntity);
                    }

                    // The adapter may already hold the native ad from setCSJAdsData; this call
                    // supplies the list items.
                    mActionResultListAdapter.setData(mTypeList);

                    // Ends the infinite repeat set in initView.
                    mLottieAnimationView.cancelAnimation();

                    // The reward video appears only if its load finished during the 5 s window;
                    // otherwise a fresh load is started instead.
                    showRewardVideoAds();
                    break;

                case MSG_KILL_PROGRESS_STOPANIM://停止加载动画
                    mImgKillProgressLoading1.clearAnimation();
                    mImgKillProgressLoading2.clearAnimation();
                    mImgKillProgressLoading1.setImageResource(R.mipmap.icon_action_kill_progress_ok);
                    mImgKillProgressLoading2.setImageResource(R.mipmap.icon_action_kill_progress_ok);
                    // Chains the final step so the done icons stay visible for one second before
                    // the panel is hidden.
                    mHandler.sendEmptyMessageDelayed(MSG_KILL_PROGRESS, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    private void initToolbar() {
        mToolbarKillProgress = findViewById(R.id.toolbarKillProgress);

        mToolbarKillProgress.setTitle("");
        setSupportActionBar(mToolbarKillProgress);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbarKillProgress.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's back arrow closes the screen.
                finish();
            }
        });
    }

    private void showRewardVideoAds() {
        QXLogUtils.i(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + mTTRewardVideoAd);
        // The ad is nulled after showing so the same instance is not shown twice. The load path
        // only stores the new ad in the field, so it is shown only if this method runs again.
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd.showRewardVideoAd(KillProgressActivity.this);
            mTTRewardVideoAd = null;
        } else {
            loadCSJRewardVideoAd();
        }
    }

    private void initView() {
        mLlKillProgressRoot = findViewById(R.id.llKillProgressRoot);
        mLlKillProgressStart = findViewById(R.id.llKillProgressStart);
        mTvKillProgressNetName = findViewById(R.id.tvKillProgressNetName);
        mTvKillProgressNetStatus = findViewById(R.id.tvKillProgressNetStatus);
        mImgKillProgressLoading1 = findViewById(R.id.imgKillProgressLoading1);
        mImgKillProgressLoading2 = findViewById(R.id.imgKillProgressLoading2);
        mLottieAnimationView = findViewById(R.id.viewKillProgressLottieAnimationView);
        // The composition loads asynchronously; the playback settings below are applied to the
        // view without waiting for onResult.
        LottieCompositionFactory.fromAsset(KillProgressActivity.this, "huojian.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                mLottieAnimationView.setComposition(result);
            }
        });
        mLottieAnimationView.setProgress(0f);
        mLottieAnimationView.playAnimation();
        // Together with RESTART, this loops the animation until cancelAnimation in the result
        // step.
        mLottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        mLottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
        mRecycleViewKillProgress = findViewById(R.id.recycleViewKillProgress);

        // The adapter must exist before initData starts the ad loads, because the native ad
        // callback hands the ad to it.
        mActionResultListAdapter = new ActionResultListAdapter(this);
        mRecycleViewKillProgress.setLayoutManager(new LinearLayoutManager(this));
        mRecycleViewKillProgress.setAdapter(mActionResultListAdapter);
    }

    private void initData() {
        // Initial state shows the progress panel and hides the list; MSG_KILL_PROGRESS reverses
        // both.
        mLlKillProgressStart.setVisibility(View.VISIBLE);
        mRecycleViewKillProgress.setVisibility(View.GONE);

        //loading图标旋转
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
        // One Animation instance is started on both icons, so they rotate together and are stopped
        // together by clearAnimation.
        mImgKillProgressLoading1.startAnimation(rotateAnimation);
        mImgKillProgressLoading2.startAnimation(rotateAnimation);

        //获取wifi信息
        WifiManager wifiManager = (WifiManager) QXApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiName = "";
        // A null WifiInfo, or one with no network (id -1, off Wi-Fi), is shown as mobile network.
        // The SSID comes wrapped in double quotes, and the quotes are removed for display. A blank
        // SSID leaves the name empty.
        if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
            if (!TextUtils.isEmpty(wifiInfo.getSSID().trim())) {
                wifiName = wifiInfo.getSSID().replace("\"", "").replace("\"", "");
            }

            mTvKillProgressNetName.setText(wifiName);
            mTvKillProgressNetStatus.setText("WiFi信号增强");
        } else {
            mTvKillProgressNetName.setText("移动网络");
            mTvKillProgressNetStatus.setText("移动信号增强");
        }

        // getRunningAppProcesses may return null, which is checked; each process less important
        // than visible is passed to killProcess, which the platform only honours for processes the
        // caller is allowed to kill.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList;
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        runningAppProcessInfoList = manager.getRunningAppProcesses();
        if (runningAppProcessInfoList != null) {
            for (int i = 0; i < runningAppProcessInfoList.size(); i++) {
                ActivityManager.RunningAppProcessInfo appProcessInfo = runningAppProcessInfoList.get(i);
                // A larger importance value means less important: with IMPORTANCE_VISIBLE at 200,
                // a service process at 300 is selected, while a foreground process at 100 is kept.
                if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    // Skipping its own pid keeps the app from killing itself.
                    if (android.os.Process.myPid() != appProcessInfo.pid) {
                        android.os.Process.killProcess(appProcessInfo.pid);
                    }
                }
            }
        }

        // Both ad loads start alongside the animations and have about 5 s to finish before the
        // result step reads their results.
        loadCSJAdsData();

        loadCSJRewardVideoAd();//加载激励视频广告

        // Starts the timed sequence handled by mHandler.
        mHandler.sendEmptyMessageDelayed(MSG_KILL_PROGRESS_STOPANIM, 4000);
    }

    /**
     * 加载广告 -- 穿山甲接口调用
     */
    private void loadCSJAdsData() {
        QXLogUtils.i(TAG, "loadCSJAdsData ()");

        // The screen width in pixels is converted to dp for the ad request, e.g. 1080 px at
        // density 3.0 gives 360.
        final int screenWidth = QXUtils.px2dip(KillProgressActivity.this, QXUtils.getScreenWidth(KillProgressActivity.this));
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(this, screenWidth, 0, "946491457", 1,
                new ChuanShanJiaManager.OnExpressAdsLoadCallback() {
                    @Override
                    public void onError(int code, String message) {
                        QXLogUtils.i(TAG, "onError() code = " + code + ",message = " + message);

                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        QXLogUtils.i(TAG, "onNativeExpressAdLoad() list = " + ((list == null) ? " is null." : list.size()));

                        // The previous ad is destroyed before the new result is checked, including
                        // when the list is null or empty.
                        if (mTTNativeExpressAd != null) {
                            mTTNativeExpressAd.destroy();
                        }

                        if (list == null || list.isEmpty()) {
                            return;
                        }

                        // Only the first ad of the list is used.
                        mTTNativeExpressAd = list.get(0);
                        if (mTTNativeExpressAd == null) {
                            return;
                        }

                        // Listeners are bound before the ad is handed to the adapter.
                        bindNativeExpressAdListener(mTTNativeExpressAd);

                        if (mActionResultListAdapter != null) {
                            mActionResultListAdapter.setCSJAdsData(mTTNativeExpressAd);
                        }
                    }
                });
    }

    /**
     * 添加 穿山甲 信息流 广告 各种状态监听  回调监听
     */
    private void bindNativeExpressAdListener(final TTNativeExpressAd ttNativeExpressAd) {
        QXLogUtils.i(TAG, "bindNativeExpressAdListener ()");
        // Guard for callers passing null; the load callback already filters out a null first
        // element.
        if (ttNativeExpressAd == null) {
            QXLogUtils.i(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }

        ChuanShanJiaManager.getInstance().bindNativeExpressAdListener(KillProgressActivity.this, "946491457", ttNativeExpressAd, new ChuanShanJiaManager.OnBindExpressAdAdListener() {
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
            public void onDisLikeSelected(int index, String reason) {
                // Removes the disliked ad from the result list through the same adapter that
                // received it.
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
     * Called from initData and from showRewardVideoAds when nothing is cached; its callback only
     * stores the loaded ad in mTTRewardVideoAd.
     */
    public void loadCSJRewardVideoAd() {
        QXLogUtils.i(TAG, "loadCSJRewardVideoAd()");
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this, "946367683", "net_speed",
                new ChuanShanJiaManager.OnRewardVideoLoadCallback() {
                    @Override
                    public void onError(int code, String message) {
                        QXLogUtils.i(TAG, "onAdVideoBarClick() code = " + code + ",message = " + message);
                    }

                    @Override
                    public void onRewardVideoCached() {
                        QXLogUtils.i(TAG, "onRewardVideoCached()");
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                        QXLogUtils.i(TAG, "onRewardVideoAdLoad() ad = " + rewardVideoAd);
                        // Overwrites any ad stored by an earlier load.
                        mTTRewardVideoAd = rewardVideoAd;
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
                    public void onRewardVerify(boolean verify, int amount, String name, int errCode, String errMsg) {
                        QXLogUtils.i(TAG, "onRewardVerify() verify = " + verify + ",amount = " + amount + ",name = " + name + ",errorCode = " + errCode + ",errorMsg = " + errMsg);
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

        setContentView(R.layout.activity_kill_progress);

        // Order matters: initView binds the views and creates the adapter that initData and the
        // handler then use.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ad held by this activity.
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }

        if (mHandler != null) {
            // A null token removes every pending message and callback, so neither delayed step
            // runs against a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
