/*
 * Measures network speed when the page opens, by running a download test and an upload test at the
 * same time on two SpeedTestSocket instances, each started from its own AsyncTask. Each socket's
 * listener posts live rates to its text view through runOnUiThread and sets its own done flag.
 * Whichever test finishes second sends one message to mHandler, and updateResult then switches the
 * page from the animation panel to the result list. Native express and reward video ads are loaded
 * alongside the test. The reward ad is shown either when the result arrives or when the button is
 * tapped.
 */
package com.jaltetix.wifi.ui.netspeed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.model.QXSPManager;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.ui.adapter.ActionResultListAdapter;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXUtils;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity owns every piece of shared state: the two done flags, the two sockets and the
 * cached ads. These are read both from socket listener callbacks and from the UI thread.
 */
public class NetSpeedActivity extends BaseActivity {

    private static final String TAG = "NetSpeedActivity";

    /**
     * The only message code mHandler acts on. Messages with any other what value are ignored.
     */
    private static final int MSG_NET_SPEED = 261;

    /**
     * Shown in place of a rate when a test reports an error, and passed on as the result text if
     * the failing test is the second one to finish.
     */
    private static final String SPEED_TEST_FAILED = "测速失败";

    private Toolbar mToolbarNetSpeed;
    private RecyclerView mRecycleViewNetSpeed;
    private LottieAnimationView mLottieAnimationView = null;
    private ActionResultListAdapter mActionResultListAdapter = null;

    private LinearLayout mLlNetSpeedStart;
    private TextView     mTvNetSpeedStop;
    private TextView     mTvNetSpeedDownloadSpeed;
    private TextView     mTvNetSpeedUploadSpeed;
    private TextView     mTvNetSpeedCount;

    /**
     * Rows handed to the result adapter, filled only in updateResult.
     */
    private ArrayList<TypeEntity> mTypeList = new ArrayList<>();

    /**
     * Each flag is true once its test has completed or failed, and false again while progress
     * reports arrive. A listener sends the result message only when it sees both flags true, so
     * the result is posted by whichever test ends last.
     */
    private boolean isDownLoadOK = false;
    private boolean isUpLoadOK   = false;

    /**
     * Created with no Looper argument during construction, so it is bound to the main thread, and
     * handleMessage may therefore touch views in updateResult.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NET_SPEED) {
                // The payload is always a String: either a formatted rate from getSpeedText or
                // SPEED_TEST_FAILED.
                String value = (String) msg.obj;
                updateResult(value);
            }
        }
    };


    private void initToolbar() {
        mToolbarNetSpeed = findViewById(R.id.toolbarNetSpeed);
        // The title is cleared before the toolbar becomes the action bar, so no activity label
        // appears. The up arrow just closes the page.
        mToolbarNetSpeed.setTitle("");
        setSupportActionBar(mToolbarNetSpeed);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbarNetSpeed.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Replaced whenever a new native ad loads, and destroyed in onDestroy.
     */
    private TTNativeExpressAd mTTNativeExpressAd;
    /**
     * Holds a loaded reward ad until it is shown. It is cleared on show so that the same ad is
     * never shown twice.
     */
    private TTRewardVideoAd  mTTRewardVideoAd;

    /**
     * The two test sockets, kept so that leaving the page stops them.
     */
    private SpeedTestSocket mDownloadSocket;
    private SpeedTestSocket mUploadSocket;

    private void initView() {
        mLlNetSpeedStart = findViewById(R.id.llNetSpeedStart);
        mRecycleViewNetSpeed = findViewById(R.id.recycleViewNetSpeed);
        mTvNetSpeedDownloadSpeed = findViewById(R.id.tvNetSpeedDownloadSpeed);
        mTvNetSpeedUploadSpeed = findViewById(R.id.tvNetSpeeduploadSpeed);
        mTvNetSpeedCount = findViewById(R.id.tvNetSpeedCount);
        mTvNetSpeedStop = findViewById(R.id.tvNetSpeedStop);
        // Despite its label, the button does not stop the sockets. It only shows the cached reward
        // ad, or requests one.
        mTvNetSpeedStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardVideoAds();
            }
        });
        mLottieAnimationView = findViewById(R.id.viewNetSpeedLottieAnimationView);

        // The composition loads asynchronously from assets, so the view gets it later in onResult.
        // The progress, play and repeat settings below are applied to the view before that
        // happens.
        LottieCompositionFactory.fromAsset(this, "cesu.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                mLottieAnimationView.setComposition(result);
            }
        });

        mLottieAnimationView.setProgress(0);
        // 播放动画
        mLottieAnimationView.playAnimation();
        // 播放次数，设置-1为无限循环
        mLottieAnimationView.setRepeatCount(-1);
        mLottieAnimationView.setRepeatMode(LottieDrawable.RESTART);

        // This in-progress label stays until updateResult replaces it.
        mTvNetSpeedStop.setText("测速中");

        mActionResultListAdapter = new ActionResultListAdapter(this);
        mRecycleViewNetSpeed.setLayoutManager(new LinearLayoutManager(this));
        mRecycleViewNetSpeed.setAdapter(mActionResultListAdapter);

        // The start panel with the animation is shown while testing, and the result list stays
        // hidden. updateResult swaps the two.
        mLlNetSpeedStart.setVisibility(View.VISIBLE);
        mRecycleViewNetSpeed.setVisibility(View.GONE);
    }

    /**
     * Turns a bytes-per-second rate into text with up to two decimals and no trailing zeros. Each
     * threshold uses a strict greater-than. For example, 1572864 gives "1.5MB/s", exactly 1048576
     * gives "1024KB/s", 2048 gives "2KB/s" and 500 gives "500B/s".
     */
    private String getSpeedText(double rate) {
        String speedText = null;
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        if (rate > 1048576.0) {
            speedText = decimalFormat.format(rate / 1048576.0) + "MB/s";
        } else if (rate > 1024.0) {
            speedText = decimalFormat.format(rate / 1024.0) + "KB/s";
        } else {
            speedText = decimalFormat.format(rate) + "B/s";
        }
        return speedText;
    }


    private void showRewardVideoAds() {
        QXLogUtils.i(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + mTTRewardVideoAd);
        // If no ad is cached, this call only starts a load. The loaded ad is stored by
        // onRewardVideoAdLoad and shown on the next call.
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd.showRewardVideoAd(NetSpeedActivity.this);
            mTTRewardVideoAd = null;
        } else {
            loadCSJRewardVideoAd();
        }
    }

    private void loadCSJAdsData() {
        QXLogUtils.i(TAG, "loadCSJAdsData ()");
        // The screen width is converted from pixels to dp before it is passed as the ad width.
        int screenWidth = QXUtils.px2dip(this, QXUtils.getScreenWidth(this));
        float height = 0.0F;
        // Requests one native express ad. On success, any earlier ad is destroyed, and the first
        // ad in the list is bound and handed to the result adapter.
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(this, screenWidth, height, "YOUR_NATIVE_EXPRESS_AD_CODE_ID", 1, new ChuanShanJiaManager.OnExpressAdsLoadCallback() {
            @Override
            public void onError(int code, String message) {
                QXLogUtils.i(TAG, "onError() code = " + code + ",message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                QXLogUtils.i(TAG, "onNativeExpressAdLoad() list = " + (ads == null ? " is null." : ads.size()));
                // The previous ad is destroyed before the empty-list check. An empty reply
                // therefore still releases the old ad, although the field keeps pointing at it.
                if (mTTNativeExpressAd != null) {
                    mTTNativeExpressAd.destroy();
                }

                if (ads == null || ads.isEmpty()) {
                    return;
                }

                mTTNativeExpressAd = ads.get(0);
                if (mTTNativeExpressAd == null) {
                    return;
                }

                bindNativeExpressAdListener(mTTNativeExpressAd);

                // The adapter can be null only if this callback runs before initView, which
                // onCreate calls first.
                if (mActionResultListAdapter != null) {
                    mActionResultListAdapter.setCSJAdsData(mTTNativeExpressAd);
                }
            }
        });
    }

    /**
     * Attaches the display callbacks to a loaded native ad. Of these callbacks, only the dislike
     * one changes anything: it removes the ad from the result list. All the others only log.
     */
    private void bindNativeExpressAdListener(TTNativeExpressAd ttNativeExpressAd) {
        QXLogUtils.i(TAG, "bindNativeExpressAdListener ()");

        if (ttNativeExpressAd == null) {
            QXLogUtils.i(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }
        ChuanShanJiaManager.getInstance().bindNativeExpressAdListener(this, "YOUR_NATIVE_EXPRESS_AD_CODE_ID", ttNativeExpressAd,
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
                    public void onDisLikeSelected(int index, String enforce) {
                        if (mActionResultListAdapter != null) {
                            // Removes the exact ad instance that was bound here, which may not be
                            // the one held in mTTNativeExpressAd by then.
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
     * Loads a reward video ad under the "net_speed" tag. Of its callbacks, only
     * onRewardVideoAdLoad changes state, by caching the ad for showRewardVideoAds. All the others,
     * including reward verification, only log.
     */
    public void loadCSJRewardVideoAd() {
        QXLogUtils.i(TAG, "loadCSJRewardVideoAd()");
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this,
                "YOUR_REWARD_VIDEO_AD_CODE_ID", "net_speed", new ChuanShanJiaManager.OnRewardVideoLoadCallback() {
                    @Override
                    public void onError(int code, String message) {
                        QXLogUtils.i(TAG, "onAdVideoBarClick() code = " + code + ",message = " + message);
                    }

                    @Override
                    public void onRewardVideoCached() {
                        QXLogUtils.i(TAG, "onRewardVideoCached()");
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        QXLogUtils.i(TAG, "onRewardVideoAdLoad() ad = " + ttRewardVideoAd);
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
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        QXLogUtils.i(TAG, "onRewardVerify() verify = " + rewardVerify + ",amount = " + rewardAmount +
                                ",name = " + rewardName + ",errorCode = " + errorCode + ",errorMsg = " + errorMsg);
                    }

                    @Override
                    public void onSkippedVideo() {
                        QXLogUtils.i(TAG, "onSkippedVideo()");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar and views must exist before the test starts, because listener callbacks and
        // handler messages write into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netspeed);
        initToolbar();
        initView();
        startSpeedTest();
        //show ads data.
        loadCSJAdsData();
        // Loaded at start so an ad may already be cached when the result arrives and updateResult
        // calls showRewardVideoAds.
        loadCSJRewardVideoAd();
    }

    private void startSpeedTest() {
        QXLogUtils.i(TAG, "startSpeedTest()");
        // Both tasks are created and executed here. Each one just builds its socket and starts its
        // transfer, and all results come back through the socket listeners rather than through the
        // tasks' return values.
        new SpeedDownloadTestTask().execute();
        new SpeedUploadTestTask().execute();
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
        // The sockets are stopped so they do not keep transferring after the page is gone. Either
        // one may still be null if its task has not run yet.
        if (mDownloadSocket != null) {
            mDownloadSocket.forceStopTask();
        }
        if (mUploadSocket != null) {
            mUploadSocket.forceStopTask();
        }
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }
        // Drops any result message that is still queued, so updateResult never runs on a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Runs on the main thread through mHandler once both tests have ended. It stops the animation,
     * shows the result list and offers the reward ad.
     */
    private void updateResult(String value) {
        QXLogUtils.i(TAG, "updateResult() value = " + value);
        mTvNetSpeedStop.setText("停止测速");
        mLottieAnimationView.cancelAnimation();
        mLlNetSpeedStart.setVisibility(View.GONE);
        mRecycleViewNetSpeed.setVisibility(View.VISIBLE);

        // Builds five rows with ids 0 to 4. Only row 0 carries the result text, as its name and
        // inside its attribute sentence; rows 1 to 4 carry only their id.
        for (int index = 0; index < 5; ++index) {
            TypeEntity entity = new TypeEntity();
            if (index == 0) {
                entity.setTypeName(value);
                entity.setAttr("相当于" + value + "带宽");
            }
            entity.setTypeId(index);
            mTypeList.add(entity);
        }
        mActionResultListAdapter.setData(mTypeList);
        showRewardVideoAds();
    }

    /**
     * Runs the download test. Its listener updates the download text view and the isDownLoadOK
     * flag.
     */
    class SpeedDownloadTestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            final SpeedTestSocket speedTestSocket = new SpeedTestSocket();
            // Stored so onDestroy can force-stop it. The assignment happens on the background
            // thread.
            mDownloadSocket = speedTestSocket;

            // add a listener to wait for speedtest completion and progress
            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

                @Override
                public void onCompletion(SpeedTestReport report) {
                    // called when download/upload is complete
                    QXLogUtils.i(TAG, "[COMPLETED] rate in bit/s   : " + report.getTransferRateBit());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // getTransferRateOctet is bytes per second, which is the unit
                            // getSpeedText expects, while the log above records bits per second.
                            mTvNetSpeedDownloadSpeed.setText(getSpeedText(report.getTransferRateOctet().doubleValue()));
                        }
                    });
                    isDownLoadOK = true;

                    if (isUpLoadOK && isDownLoadOK) {
                        Message msg = new Message();
                        // This is the download rate. It becomes the shown result only when the
                        // upload test has already finished.
                        msg.obj = getSpeedText(report.getTransferRateOctet().doubleValue());
                        msg.what = MSG_NET_SPEED;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {
                    // called when a download/upload error occur
                    // A failed test counts as finished, so the result is still shown, here with
                    // the failure text.
                    QXLogUtils.e(TAG, "[ERROR] " + speedTestError + " : " + errorMessage);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mTvNetSpeedDownloadSpeed.setText(SPEED_TEST_FAILED);
                        }
                    });
                    // A failure marks the test as finished, so a failed download never blocks the
                    // result of the upload test.
                    isDownLoadOK = true;
                    if (isUpLoadOK && isDownLoadOK) {
                        Message msg = new Message();
                        msg.obj = SPEED_TEST_FAILED;
                        msg.what = MSG_NET_SPEED;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    // called to notify download/upload progress
                    QXLogUtils.i(TAG, "[PROGRESS] progress : " + percent + "%");
                    QXLogUtils.i(TAG, "[PROGRESS] rate in bit/s   : " + report.getTransferRateBit());
                    // Progress marks the test as not finished again, so the result waits for the
                    // completion or error callback.
                    isDownLoadOK = false;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mTvNetSpeedDownloadSpeed.setText(getSpeedText(report.getTransferRateOctet().doubleValue()));
                        }
                    });
                }
            });

            // The address is read from QXSPManager under the download key, with the literal passed
            // in as the default value.
            speedTestSocket.startDownload(QXSPManager.getInstance().getString(QXSPManager.KEY_SPEED_TEST_DOWNLOAD_URL,
                    "http://ipv4.ikoula.testdebit.info/1M.iso"));

            // The return value is unused, because results arrive only through the listener.
            return null;
        }
    }


    /**
     * Runs the upload test. Besides the upload view, it also writes every rate into
     * mTvNetSpeedCount and drives the isUpLoadOK flag.
     */
    class SpeedUploadTestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            final SpeedTestSocket speedTestSocket = new SpeedTestSocket();
            mUploadSocket = speedTestSocket;

            // add a listener to wait for speedtest completion and progress
            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

                @Override
                public void onCompletion(SpeedTestReport report) {
                    // called when download/upload is complete
                    QXLogUtils.i(TAG, "[COMPLETED] rate in bit/s   : " + report.getTransferRateBit());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mTvNetSpeedUploadSpeed.setText(getSpeedText(report.getTransferRateOctet().doubleValue()));
                            // mTvNetSpeedCount always mirrors the upload rate, during progress and
                            // at completion alike.
                            mTvNetSpeedCount.setText(getSpeedText(report.getTransferRateOctet().doubleValue()));
                        }
                    });

                    isUpLoadOK = true;
                    if (isUpLoadOK && isDownLoadOK) {
                        Message msg = new Message();
                        // When upload ends last, the shown result is the upload rate, so the
                        // result line can come from either test.
                        msg.obj = getSpeedText(report.getTransferRateOctet().doubleValue());
                        msg.what = MSG_NET_SPEED;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {
                    // called when a download/upload error occur
                    // Handled as in the download listener.
                    QXLogUtils.e(TAG, "[ERROR] " + speedTestError + " : " + errorMessage);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mTvNetSpeedUploadSpeed.setText(SPEED_TEST_FAILED);
                        }
                    });
                    // A failure sets the flag just as completion does, so a failing upload still
                    // lets the result appear once the download has ended.
                    isUpLoadOK = true;
                    if (isUpLoadOK && isDownLoadOK) {
                        Message msg = new Message();
                        msg.obj = SPEED_TEST_FAILED;
                        msg.what = MSG_NET_SPEED;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    // called to notify download/upload progress
                    QXLogUtils.i(TAG, "[PROGRESS] progress : " + percent + "%");
                    QXLogUtils.i(TAG, "[PROGRESS] rate in bit/s   : " + report.getTransferRateBit());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mTvNetSpeedUploadSpeed.setText(getSpeedText(report.getTransferRateOctet().doubleValue()));
                            mTvNetSpeedCount.setText(getSpeedText(report.getTransferRateOctet().doubleValue()));
                        }
                    });
                    // The flag is cleared after the UI update is posted. Either way it stays false
                    // until a completion or error callback runs.
                    isUpLoadOK = false;
                }
            });

            // Uploads 10000000 bytes, with progress reports requested every 1000 ms. The address
            // is read from QXSPManager under the upload key, with the literal as the default.
            speedTestSocket.startUpload(QXSPManager.getInstance().getString(QXSPManager.KEY_SPEED_TEST_UPLOAD_URL,
                    "http://ipv4.ikoula.testdebit.info/"), 10000000, 1000);
            return null;
        }
    }
}
