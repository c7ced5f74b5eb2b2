/*
 * Runs a timed, simulated cooling sequence. onCreate sets up the toolbar, a looping Lottie
 * thermometer animation and a hidden result list, then starts a chain of delayed Handler messages
 * that steps a status text through five stages before swapping in the results. Alongside this, it
 * requests a native express ad and a reward video ad. The express ad goes to the list adapter,
 * while the reward ad waits in a field until the final step shows it. mDescCount and the ad fields
 * are shared between the ad callbacks and the handler. onDestroy drops pending messages and
 * releases the express ad.
 */
package com.jaltetix.wifi.ui.clearmemory;

import android.animation.ValueAnimator;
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

/**
 * 一键降温页面
 */
public class CoolingDownActivity extends BaseActivity {
    private static final String TAG = "CoolingDownActivity";

    // CoolingDownActivity 涉及的各种消息通知定义
    private static final int MSG_UPDATE_DESC = 0x103;
    /**
     * Sent only by the fifth description stage, so it always arrives after every MSG_UPDATE_DESC
     * step.
     */
    private static final int MSG_UPDATE_OK = 0x104;

    private Toolbar mToolbarCoolingDown;
    private FrameLayout mFlCoolingDownStart;
    private RecyclerView mRecycleViewCoolingDown;
    private TextView mTvCoolingDownDesc;
    private ActionResultListAdapter mActionResultListAdapter = null;
    /**
     * Filled with five entries when MSG_UPDATE_OK is handled and then passed whole to the adapter.
     */
    private ArrayList<TypeEntity> mTypeList = new ArrayList<>();
    /**
     * Set by onRewardVideoAdLoad and cleared once shown; null means no ad is ready to show.
     */
    private TTRewardVideoAd mTTRewardVideoAd;
    private LottieAnimationView mLottieAnimationView = null;
    /**
     * The express ad currently handed to the adapter; a replaced one is destroyed in the load
     * callback, and the last one in onDestroy.
     */
    private TTNativeExpressAd mTTNativeExpressAd;
    /**
     * 切换到MSG_UPDATE_DESC消息的计数
     */
    private int mDescCount = 0;

    /**
     * Clears the title so the toolbar shows no text, then enables the up arrow, whose click just
     * finishes the activity.
     */
    private void initToolbar() {
        mToolbarCoolingDown = findViewById(R.id.toolbarCoolingDown);
        mToolbarCoolingDown.setTitle("");
        setSupportActionBar(mToolbarCoolingDown);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 响应点击事件
        mToolbarCoolingDown.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoolingDownActivity.this.finish();
            }
        });
    }

    /**
     * 显示奖励视频广告
     */
    private void showRewardVideoAds() {
        QXLogUtils.i(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + mTTRewardVideoAd);
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd.showRewardVideoAd(CoolingDownActivity.this);
            // 已展示的广告置空，下次展示前重新加载
            mTTRewardVideoAd = null;
        } else {
            loadCSJRewardVideoAd();
        }
    }

    /**
     * The composition loads asynchronously from assets, so play and repeat settings are applied at
     * once and the listener attaches the composition when it arrives. The start panel stays
     * visible and the list hidden until MSG_UPDATE_OK.
     */
    private void initView() {
        mFlCoolingDownStart = findViewById(R.id.flCoolingDownStart);
        mRecycleViewCoolingDown = findViewById(R.id.recycleViewCoolingDown);
        mTvCoolingDownDesc = findViewById(R.id.tvCoolingDownDesc);
        mLottieAnimationView = findViewById(R.id.viewCoolingDownLottieAnimationView);
        LottieCompositionFactory.fromAsset(CoolingDownActivity.this, "wenduji.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                mLottieAnimationView.setComposition(result);
            }
        });
        mLottieAnimationView.setProgress(0);
        mLottieAnimationView.playAnimation();
        mLottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        mLottieAnimationView.setRepeatMode(ValueAnimator.RESTART);

        mActionResultListAdapter = new ActionResultListAdapter(this);
        mRecycleViewCoolingDown.setLayoutManager(new LinearLayoutManager(this));
        mRecycleViewCoolingDown.setAdapter(mActionResultListAdapter);

        mFlCoolingDownStart.setVisibility(View.VISIBLE);
        mRecycleViewCoolingDown.setVisibility(View.GONE);
    }

    private void initData() {
        mTvCoolingDownDesc.setText("正在检测内存使用情况...");
        // Starts the chain: stages follow at 2 s, 4 s, 8 s, 11 s and 14 s, and the result appears
        // at 17 s, since the delays are 2000, 2000, 4000, 3000, 3000 and 3000 ms.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DESC, 2000);
        loadCSJAdsData();
        loadCSJRewardVideoAd();
    }

    // 异步加载广告请求
    private void loadCSJAdsData() {
        QXLogUtils.i(TAG, "loadCSJAdsData ()");
        // 屏幕宽度（dp）
        int screenWidthDp = QXUtils.px2dip(this, QXUtils.getScreenWidth(this));
        // 加载广告
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(this, screenWidthDp, 0.0F, "YOUR_EXPRESS_AD_CODE_ID", 1, new ChuanShanJiaManager.OnExpressAdsLoadCallback() {
            @Override
            public void onError(int code, String message) {
                QXLogUtils.i(TAG, "onError() code = " + code + ",message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                QXLogUtils.i(TAG, "onNativeExpressAdLoad() list = " + (ads == null ? " is null." : ads.size()));
                // The previous ad is destroyed first, whether or not the new list holds an ad.
                if (mTTNativeExpressAd != null) {
                    mTTNativeExpressAd.destroy();
                }
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                // Only the first returned ad is used; any others are ignored.
                mTTNativeExpressAd = ads.get(0);
                if (mTTNativeExpressAd == null) {
                    return;
                }
                // 绑定监听
                bindNativeExpressAdListener(mTTNativeExpressAd);
                // The adapter receives the ad only after its listener is bound.
                if (mActionResultListAdapter != null) {
                    mActionResultListAdapter.setCSJAdsData(mTTNativeExpressAd);
                }
            }
        });
    }

    /**
     * 绑定信息流广告监听
     */
    private void bindNativeExpressAdListener(final TTNativeExpressAd ttNativeExpressAd) {
        QXLogUtils.i(TAG, "bindNativeExpressAdListener ()");
        if (ttNativeExpressAd == null) {
            QXLogUtils.i(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }
        ChuanShanJiaManager.getInstance().bindNativeExpressAdListener(this, "YOUR_EXPRESS_AD_CODE_ID", ttNativeExpressAd, new ChuanShanJiaManager.OnBindExpressAdAdListener() {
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
     * 加载穿山甲激励视频广告
     */
    public void loadCSJRewardVideoAd() {
        QXLogUtils.i(TAG, "loadCSJRewardVideoAd()");
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this,
                "YOUR_REWARD_VIDEO_AD_CODE_ID",
                "net_speed",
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
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        QXLogUtils.i(TAG, "onRewardVideoAdLoad() ad = " + ad);
                        // Overwrites any earlier ad that was loaded but not yet shown.
                        mTTRewardVideoAd = ad;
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
                    public void onRewardVerify(boolean verify, int amount, String name, int errorCode,
                                               String errorMsg) {
                        QXLogUtils.i(TAG, "onRewardVerify() verify = " + verify + ",amount = " + amount + ",name = " + name + ",errorCode = " + errorCode + ",errorMsg = " + errorMsg);
                    }

                    @Override
                    public void onSkippedVideo() {
                        QXLogUtils.i(TAG, "onSkippedVideo()");
                    }
                });
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the activity (the main
     * thread), so these view updates run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 更新描述
                case MSG_UPDATE_DESC:
                    // The counter picks the stage. For example, the third DESC message makes it 3,
                    // shows the cache-release text and schedules the next step in 3000 ms.
                    mDescCount++;
                    switch (mDescCount) {
                        case 1:
                            mTvCoolingDownDesc.setText("正在检测电池使用情况...");
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DESC, 2000);
                            break;
                        case 2:
                            mTvCoolingDownDesc.setText("正在检测CPU使用情况...");
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DESC, 4000);
                            break;
                        case 3:
                            mTvCoolingDownDesc.setText("正在释放缓存...");
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DESC, 3000);
                            break;
                        case 4:
                            mTvCoolingDownDesc.setText("正在优化CPU使用情况...");
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DESC, 3000);
                            break;
                        case 5:
                            mTvCoolingDownDesc.setText("正在优化电池使用情况...");
                            // The fifth stage posts MSG_UPDATE_OK instead of another DESC, ending
                            // the chain; counts above 5 would fall to default and do nothing.
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_OK, 3000);
                            break;
                        default:
                            break;
                    }
                    break;
                // 降温完成，显示结果
                case MSG_UPDATE_OK:
                    // Stops the thermometer, tries to show the reward ad (or starts loading one)
                    // and swaps the start panel for the result list.
                    mLottieAnimationView.cancelAnimation();
                    showRewardVideoAds();
                    mFlCoolingDownStart.setVisibility(View.GONE);
                    mRecycleViewCoolingDown.setVisibility(View.VISIBLE);
                    // Builds five entries with type ids 0 to 4; only entry 0 gets a name and an
                    // empty attr, and the rest carry just their id.
                    for (int i = 0; i < 5; i++) {
                        TypeEntity entity = new TypeEntity();
                        if (i == 0) {
                            entity.setTypeName("恭喜！您的手机已经达到最佳状态");
                            entity.setAttr("");
                        }
                        entity.setTypeId(i);
                        mTypeList.add(entity);
                    }
                    mActionResultListAdapter.setData(mTypeList);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Order matters: initView must run before initData, because initData writes to
     * mTvCoolingDownDesc, and the adapter it creates is what the express ad callback fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooling_down);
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
     * Removing all callbacks and messages stops any pending stage or result step from touching
     * views after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
