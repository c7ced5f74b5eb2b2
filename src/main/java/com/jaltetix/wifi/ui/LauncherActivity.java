/*
 * Runs the launch screen: on each resume it shows a privacy agreement dialog until an answer is
 * saved, then starts loading exactly once. Loading either goes straight to the home page, when a
 * HomeActivity already exists, or first shows a splash ad. The ad callbacks and the shared Handler
 * meet in openNewPage, which opens the home page if needed and finishes this page. Skipping the ad
 * or letting it run out leaves at once. A failed, timed-out or unusable ad leaves after a two-step
 * delay on the Handler. finish() clears that Handler so a queued open cannot run again after the
 * page is gone.
 */
package com.jaltetix.wifi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXDeviceInfoManager;
import com.jaltetix.wifi.model.QXSPManager;
import com.jaltetix.wifi.model.QXStatisticsManager;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.ui.home.HomeActivity;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXToastUtil;
import com.jaltetix.wifi.widget.QXWebViewDialog;

public class LauncherActivity extends BaseActivity {

    /**
     * Log tag passed to every QXLogUtils call in this class.
     */
    private String TAG = "LauncherActivity";
    /**
     * Handler message codes: START_COUNT_DOWN queues OPEN_NEW_PAGE, and OPEN_NEW_PAGE leaves the
     * page.
     */
    private static final int MSG_LAUNCHER_OPEN_NEW_PAGE = 0;
    private static final int MSG_LAUNCHER_START_COUNT_DOWN = 1;

    /**
     * First delay before leaving after an ad failure, in milliseconds; the Handler adds another
     * 1000 ms on top.
     */
    private static final int MSG_DELAY_TIME_2000 = 2 * 1000;

    /**
     * Plain launcher layout, shown instead of the ad when no usable splash view arrives.
     */
    private FrameLayout mFlLuancher;
    /**
     * Holder for the ad's splash view; it is emptied before each add so only one ad view is ever
     * inside.
     */
    private FrameLayout mFlLuncherSplashContainer;
    private TTSplashAd mTTSplashAd;
    /**
     * Kept so a resume while the dialog is still up does not stack a second dialog.
     */
    private QXWebViewDialog mTipDialog;
    /**
     * Guard for initLoadData; it is never reset, so it holds for the life of this page.
     */
    private boolean mLoadDataStarted = false;

    /**
     * Two-stage timer: START_COUNT_DOWN waits 1000 ms more and then posts OPEN_NEW_PAGE. From
     * onOpenAdsErrorEvent that gives 2000 + 1000 = 3000 ms before openNewPage.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case MSG_LAUNCHER_START_COUNT_DOWN:
                    handler.sendEmptyMessageDelayed(MSG_LAUNCHER_OPEN_NEW_PAGE, 1000);
                    break;
                case MSG_LAUNCHER_OPEN_NEW_PAGE:
                    openNewPage();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        mFlLuancher = findViewById(R.id.flLuancher);
        mFlLuncherSplashContainer = findViewById(R.id.flLuncherSplashContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QXLogUtils.i(TAG, "onResume()");
        // This check runs on every resume. Until the flag is saved, the dialog comes back each
        // time the page is resumed, unless it is still showing.
        boolean boolean_show_dialog = QXSPManager.getInstance().getBoolean("key_app_user_protocol_dialog_show", false);
        if (!boolean_show_dialog) {
            if (mTipDialog != null && mTipDialog.isShowing()) {
                return;
            }
            // Built fresh each time the flag is still unset and no dialog is showing.
            QXWebViewDialog.Builder builder = new QXWebViewDialog.Builder(this,
                    "http://static.privacy-host.example/app/wifihelper/agreement/privacy.html");
            builder.setTitle("用户隐私协议");
            builder.setConfirmButtonTitle("同意并继续");
            builder.setCancelButtonTitle("不同意");
            builder.setOnWebViewDialogButtonListener(new QXWebViewDialog.OnWebViewDialogButtonListener() {
                @Override
                public void onWebViewDialogConfirmButtonListener(QXWebViewDialog dialog) {
                    dialog.dismiss();
                    // Loading starts before the flag is saved, but the flag is saved within the
                    // same click, so the next resume goes straight to initLoadData.
                    initLoadData();
                    QXSPManager.getInstance().saveBoolean("key_app_user_protocol_dialog_show", true);
                }

                @Override
                public void onWebViewDialogCancelButtonListener(QXWebViewDialog dialog) {
                    // Declining takes the same path as agreeing, apart from the toast: it loads
                    // and saves the flag, so the dialog is not shown again after either answer.
                    dialog.dismiss();
                    QXToastUtil.showToast(LauncherActivity.this, "同意协议可使用完整服务");
                    initLoadData();
                    QXSPManager.getInstance().saveBoolean("key_app_user_protocol_dialog_show", true);
                }
            });
            mTipDialog = builder.create();
            mTipDialog.show();
        } else {
            initLoadData();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (handler != null) {
            if (handler.hasMessages(MSG_LAUNCHER_OPEN_NEW_PAGE)) {
                handler.removeMessages(MSG_LAUNCHER_OPEN_NEW_PAGE);
            }
            if (handler.hasMessages(MSG_LAUNCHER_START_COUNT_DOWN)) {
                handler.removeMessages(MSG_LAUNCHER_START_COUNT_DOWN);
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called from both dialog buttons and from onResume, so the guard below is what keeps it to a
     * single run.
     */
    private void initLoadData() {
        // Runs once per page, so coming back to it loads no second ad and schedules no second open.
        if (mLoadDataStarted) {
            return;
        }
        mLoadDataStarted = true;
        // The returned entity is not used here; only the call on the manager is made.
        QXDeviceInfoManager.getInstance().getSysInfoEntity();
        QXStatisticsManager.getInstance().init(this);
        //如果已经存在HomeActivity，则退出当前页面即可
        if (QXActivityManager.getInstance().hasActivity(HomeActivity.class)) {
            openNewPage();
        } else {
            // With no home page yet, the ad decides when the page leaves, through its callbacks or
            // the delayed fallback.
            loadSplashAd();
        }
    }

    private void openNewPage() {
        QXLogUtils.i(TAG, "openNewPage ()");
        // Checked again because a HomeActivity may have appeared while the ad or the delay was
        // running; this avoids opening a second one.
        if (!QXActivityManager.getInstance().hasActivity(HomeActivity.class)) {
            QXActivityManager.openHomePage(LauncherActivity.this);
        }
        // This goes through the overridden finish(), which also drops any queued open messages.
        finish();
    }

    /**************
     * 开屏广告
     ****************/

    private void loadSplashAd() {
        // Only one ad source is tried; all its outcomes end in openNewPage, either at once or
        // after a delay.
        loadCSJSplashAd();
    }

    private void loadCSJSplashAd() {
        QXLogUtils.i(TAG, "loadCSJSplashAd ()");
        ChuanShanJiaManager.getInstance().loadSplashAd(this, "YOUR_CSJ_SPLASH_CODE_ID",
                new ChuanShanJiaManager.OnSplashAdLoadCallback() {
                    @Override
                    public void onError(int code, String message) {
                        QXLogUtils.i(TAG, "onError() code = " + code + ",message = " + message);
                        onOpenAdsErrorEvent();
                    }

                    @Override
                    public void onTimeout() {
                        QXLogUtils.i(TAG, "onTimeout()");
                        onOpenAdsErrorEvent();
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                        QXLogUtils.i(TAG, "onSplashAdLoad() ttSplashAd = " + ttSplashAd);
                        // The ad is treated as unusable when it or its view is null, when the
                        // container is null, or when the page is already finishing. In that case
                        // the plain layout is shown and the same 2000 + 1000 ms fallback as an
                        // error is used.
                        if (ttSplashAd == null || ttSplashAd.getSplashView() == null
                                || null == mFlLuncherSplashContainer || isFinishing()) {
                            mFlLuancher.setVisibility(View.VISIBLE);
                            mFlLuncherSplashContainer.setVisibility(View.GONE);

                            //延迟后打开新页面
                            handler.sendEmptyMessageDelayed(MSG_LAUNCHER_START_COUNT_DOWN, MSG_DELAY_TIME_2000);
                            return;
                        }
                        // The ad is kept in a field. Leaving is left to onAdSkip or onAdTimeOver,
                        // since nothing is scheduled on this path.
                        mTTSplashAd = ttSplashAd;
                        View splashView = mTTSplashAd.getSplashView();
                        mFlLuancher.setVisibility(View.GONE);
                        mFlLuncherSplashContainer.setVisibility(View.VISIBLE);
                        mFlLuncherSplashContainer.removeAllViews();
                        //把SplashView 添加到ViewGroup中
                        mFlLuncherSplashContainer.addView(splashView);
                    }

                    @Override
                    public void onAdClicked(View splashView, int type) {
                        QXLogUtils.i(TAG, "onAdClicked() type = " + type);
                    }

                    @Override
                    public void onAdShow(View splashView, int type) {
                        QXLogUtils.i(TAG, "onAdShow() type = " + type);
                    }

                    @Override
                    public void onAdSkip() {
                        QXLogUtils.i(TAG, "onAdSkip()");
                        // Skipping the ad leaves at once, with no Handler delay.
                        openNewPage();
                    }

                    @Override
                    public void onAdTimeOver() {
                        QXLogUtils.i(TAG, "onAdTimeOver()");
                        openNewPage();
                    }
                });
    }


    /**
     * Shared by onError and onTimeout. It hides only the ad container and leaves the launcher
     * layout as it is, then starts the delayed exit.
     */
    private void onOpenAdsErrorEvent() {
        QXLogUtils.i(TAG, "onOpenAdsErrorEvent()");
        mFlLuncherSplashContainer.setVisibility(View.GONE);
        //延迟后打开新页面
        handler.sendEmptyMessageDelayed(MSG_LAUNCHER_START_COUNT_DOWN, MSG_DELAY_TIME_2000);
    }
}
