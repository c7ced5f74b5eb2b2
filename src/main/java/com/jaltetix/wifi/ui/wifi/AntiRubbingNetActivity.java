/*
 * Scans the local Wi-Fi subnet for devices that answer a reachability probe and shows how many it
 * found, with ads loaded around that flow. onCreate builds the toolbar, the views and the
 * spinners. initData then starts a reward-video load and a feed-ad load, shows the connected
 * network's name and launches NetworkSniffTask. The task probes every address that shares the
 * device's first three octets on a background thread and reports progress that updates a running
 * count. When it finishes, the start panel is swapped for a result list whose first row carries
 * the count and the network name. A reward ad, once loaded, plays when the user leaves through the
 * toolbar, and closing it finishes the screen.
 */
package com.jaltetix.wifi.ui.wifi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class AntiRubbingNetActivity extends BaseActivity {

    private static final String TAG = "AntiRubbingNetActivity";

    /**
     * Root layout whose background is set to the toolbar color when the scan finishes.
     */
    private LinearLayout mLlAntiRubbingNetRoot;
    /**
     * TopBar 根布局
     */
    private Toolbar mToolbarAntiRubbingNet;
    /**
     * 开始之前页面根布局
     */
    private LinearLayout mLlAntiRubbingNetStart;
    /**
     * 蹭网检测中 进度条
     */
    private ImageView mImgAntiRubbingNetLoading1;
    /**
     * 除虫中 进度条
     */
    private ImageView mImgAntiRubbingNetLoading2;
    /**
     * 当前记录条数
     */
    private TextView mTvAntiRubbingNetStartCount;
    /**
     * WI-FI 名称
     */
    private TextView mTvAntiRubbingNetWifi;

    /**
     * 蹭网动画
     */
    private LottieAnimationView mLottieAnimationView = null;
    /**
     * 搜索结果数据
     */
    private RecyclerView mRecycleViewAntiRubbingNet;
    /**
     * 搜索结果 列表适配器
     */
    private ActionResultListAdapter mActionResultListAdapter = null;
    /**
     * TypeEntity
     */
    private ArrayList<TypeEntity> mTypeList = new ArrayList<>();

    /**
     * 网络嗅探AsyncTask
     */
    private NetworkSniffTask mNetworkSniffTask;
    /**
     * 当前连接WI-FI名称
     */
    private String mWifiName = "";

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        mToolbarAntiRubbingNet = findViewById(R.id.toolbarAntiRubbingNet);
        mToolbarAntiRubbingNet.setTitle("");
        setSupportActionBar(mToolbarAntiRubbingNet);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbarAntiRubbingNet.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a reward ad loaded, the back press plays the ad instead of closing, and the
                // finish comes later from onAdClose. Without one, the screen closes right away.
                if (null == mTTRewardVideoAd) {
                    finish();
                } else {
                    showRewardVideoAds();
                }
            }
        });
    }

    private void showRewardVideoAds() {
        QXLogUtils.i(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + mTTRewardVideoAd);
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd.showRewardVideoAd(this);
            // Clearing the field after showing makes each loaded ad play at most once; the next
            // back press finishes directly unless a new ad has loaded.
            mTTRewardVideoAd = null;
        } else {
            loadCSJRewardVideoAd();
        }
    }

    private void initView() {
        mLlAntiRubbingNetRoot = findViewById(R.id.llAntiRubbingNetRoot);
        mLlAntiRubbingNetStart = findViewById(R.id.llAntiRubbingNetStart);
        mImgAntiRubbingNetLoading1 = findViewById(R.id.imgAntiRubbingNetLoading1);
        mImgAntiRubbingNetLoading2 = findViewById(R.id.imgAntiRubbingNetLoading2);
        mTvAntiRubbingNetWifi = findViewById(R.id.tvAntiRubbingNetWifi);
        mTvAntiRubbingNetStartCount = findViewById(R.id.tvAntiRubbingNetStartCount);

        // 初始化 RecyclerView
        mRecycleViewAntiRubbingNet = findViewById(R.id.recycleViewAntiRubbingNet);
        mRecycleViewAntiRubbingNet.setLayoutManager(new LinearLayoutManager(this));
        mActionResultListAdapter = new ActionResultListAdapter(this);
        mRecycleViewAntiRubbingNet.setAdapter(mActionResultListAdapter);
        // The list stays hidden until onPostExecute makes it visible and hides the start panel.
        mRecycleViewAntiRubbingNet.setVisibility(View.GONE);

        mLottieAnimationView = findViewById(R.id.viewAntiRubbingNetLottieAnimationView);
        // The composition loads asynchronously from the scan.json asset and is attached in the
        // listener when ready. Progress, play and repeat settings are applied to the view right
        // away.
        LottieCompositionFactory.fromAsset(this, "scan.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                mLottieAnimationView.setComposition(result);
            }
        });
        mLottieAnimationView.setProgress(0f);
        mLottieAnimationView.playAnimation();
        mLottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        mLottieAnimationView.setRepeatMode(ValueAnimator.RESTART);

        // 动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
        mImgAntiRubbingNetLoading1.startAnimation(animation);
        mImgAntiRubbingNetLoading2.startAnimation(animation);
    }

    private void initData() {
        // Both ad loads start here and complete through their callbacks while the scan runs.
        loadCSJRewardVideoAd();
        loadCSJAdsData();

        WifiManager wifiManager = (WifiManager) QXApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mWifiInfo = wifiManager.getConnectionInfo();
        // Off Wi-Fi the connection info has network id -1, and the label is hidden as for none.
        if (null != mWifiInfo && mWifiInfo.getNetworkId() != -1) {
            // An SSID that is blank after trimming leaves mWifiName empty, so the label is shown
            // with no text. Otherwise every quote mark is stripped, e.g. "Home" in quotes becomes
            // Home.
            if (!TextUtils.isEmpty(mWifiInfo.getSSID().trim())) {
                //去掉""
                mWifiName = mWifiInfo.getSSID().replace("\"", "");
            }
            mTvAntiRubbingNetWifi.setVisibility(View.VISIBLE);
            mTvAntiRubbingNetWifi.setText(mWifiName);
        } else {
            mTvAntiRubbingNetWifi.setVisibility(View.INVISIBLE);
        }

        // The task gets this activity as its context, held in a weak reference. It is stored in a
        // field so onDestroy can cancel it.
        mNetworkSniffTask = new NetworkSniffTask(this);
        mNetworkSniffTask.execute();
    }

    /**
     * 穿山甲信息流广告
     */
    private TTNativeExpressAd mTTNativeExpressAd;

    /**
     * 加载穿山甲信息流广告数据
     */
    private void loadCSJAdsData() {
        QXLogUtils.i(TAG, "loadCSJAdsData ()");
        // The ad width is the screen width in pixels run through QXUtils.px2dip.
        int screenWidth = QXUtils.getScreenWidth(this);
        int dp = QXUtils.px2dip(this, screenWidth);
        ChuanShanJiaManager.getInstance()
                .loadNativeExpressAd(this, dp, 0, "YOUR_EXPRESS_AD_CODE_ID", 1,
                        new ChuanShanJiaManager.OnExpressAdsLoadCallback() {
                            @Override
                            public void onError(int code, String message) {
                                QXLogUtils.i(TAG, "onError() code = " + code + ",message = " + message);
                            }

                            @Override
                            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                QXLogUtils.i(TAG, "onNativeExpressAdLoad() list = " + (ads == null ? " is null." : ads.size()));
                                // A previously held ad is destroyed before the field takes the new
                                // one.
                                if (null != mTTNativeExpressAd) {
                                    mTTNativeExpressAd.destroy();
                                }

                                if (null == ads || ads.isEmpty()) {
                                    return;
                                }

                                // Only the first ad of the list is used. Its listener is bound
                                // before the ad is handed to the adapter.
                                mTTNativeExpressAd = ads.get(0);
                                if (mTTNativeExpressAd == null) {
                                    return;
                                }

                                bindNativeExpressAdListener(mTTNativeExpressAd);

                                if (null != mActionResultListAdapter) {
                                    mActionResultListAdapter.setCSJAdsData(mTTNativeExpressAd);
                                }
                            }
                        });
    }

    /**
     * 注册穿山甲信息流广告监听器
     */
    private void bindNativeExpressAdListener(TTNativeExpressAd mTTNativeExpressAd) {
        QXLogUtils.i(TAG, "bindNativeExpressAdListener ()");
        // The parameter shadows the field. This local copy is what the anonymous listener
        // captures, so a dislike removes exactly this ad from the adapter even if the field later
        // holds another.
        TTNativeExpressAd ttNativeExpressAd = mTTNativeExpressAd;
        if (null == ttNativeExpressAd) {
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
                if (null != mActionResultListAdapter) {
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
     * 穿山甲激励视频广告
     */
    private TTRewardVideoAd mTTRewardVideoAd;
    /**
     * 当前连接WI-FI信息
     */
    private WifiInfo mWifiInfo;

    /**
     * The loaded ad waits in mTTRewardVideoAd until a toolbar back press shows it.
     */
    public void loadCSJRewardVideoAd() {
        QXLogUtils.i(TAG, "loadCSJRewardVideoAd()");
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this, "YOUR_REWARD_VIDEO_AD_CODE_ID", "net_speed", new ChuanShanJiaManager.OnRewardVideoLoadCallback() {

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
                // Storing the ad is what lets the next back press play it instead of finishing.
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
                // Closing the reward ad is how the screen exits after the ad was shown from the
                // toolbar.
                finish();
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
                QXLogUtils.i(TAG, "onRewardVerify() verify = " + rewardVerify + ",amount = " + rewardAmount + ",name = "
                        + rewardName + ",errorCode = " + errorCode + ",errorMsg = " + errorMsg);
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
        setContentView(R.layout.activity_anti_rubbing_net);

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
        // The feed ad held in the field is released together with the activity.
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }
        // The scanning loop ends at its next probe once cancelled. A cancelled AsyncTask skips
        // onPostExecute, so the result views are not updated after destroy.
        if (mNetworkSniffTask != null) {
            mNetworkSniffTask.cancel(true);
        }
    }

    /**
     * 异步线程
     */
    private class NetworkSniffTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * If the context has been collected, doInBackground sees null, skips the whole scan and
         * returns 0.
         */
        private WeakReference<Context> mContextRef;

        public NetworkSniffTask(Context context) {
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the running count of reachable hosts, and values[1] is the last octet
            // just probed. The probe of octet 220 stops the first spinner, whether or not a host
            // answers there.
            int count = values[0];
            mTvAntiRubbingNetStartCount.setText("当前扫描到" + count + "个设备连接");
            if (values[1] == 220) {
                mImgAntiRubbingNetLoading1.clearAnimation();
                mImgAntiRubbingNetLoading1.setImageResource(R.mipmap.icon_action_anti_rubbing_net_ok);
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // integer is the reachable count returned by doInBackground.
            QXLogUtils.i(TAG, "integer: " + integer);
            // 处理结果
            mRecycleViewAntiRubbingNet.setVisibility(View.VISIBLE);
            mLlAntiRubbingNetStart.setVisibility(View.GONE);
            int toolbarColor = Color.parseColor("#2C71F9");
            mToolbarAntiRubbingNet.setBackgroundColor(toolbarColor);
            mLlAntiRubbingNetRoot.setBackgroundColor(toolbarColor);

            mImgAntiRubbingNetLoading2.clearAnimation();
            mImgAntiRubbingNetLoading2.setImageResource(R.mipmap.icon_action_anti_rubbing_net_ok);

            // Builds five rows with type ids 0 to 4. Only row 0 gets a name holding the count and
            // the network name as its attribute. A scan that finds 3 hosts yields a first row
            // named with 3, followed by four rows that carry only their id.
            for (int i = 0; i < 5; i++) {
                TypeEntity typeEntity = new TypeEntity();
                if (0 == i) {
                    typeEntity.setTypeName("当前设备连接数：" + integer);
                    typeEntity.setAttr(mWifiName);
                }
                typeEntity.setTypeId(i);
                mTypeList.add(typeEntity);
            }

            mActionResultListAdapter.setData(mTypeList);
            // The scan animation repeats without end until it is cancelled here.
            mLottieAnimationView.cancelAnimation();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            InetAddress ping;
            QXLogUtils.i(TAG, "Let's sniff the network");
            int reachableAddresses = 0;
            try {
                Context context = mContextRef.get();
                if (context != null) {

                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // activeNetwork is only logged; the address prefix comes from the Wi-Fi
                    // connection's IP.
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                    // The integer IP of the Wi-Fi connection is turned into dotted form, e.g.
                    // 192.168.1.23.
                    String ipString = Formatter.formatIpAddress(((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());

                    QXLogUtils.i(TAG, "activeNetwork: " + activeNetwork);
                    QXLogUtils.i(TAG, "ipString: " + ipString);

                    String prefix = ipString.substring(0, ipString.lastIndexOf(".") + 1);
                    QXLogUtils.i(TAG, "prefix: " + prefix);

                    // Probes octets 0 to 254 one at a time, each waiting up to 1000 ms, until the
                    // task is cancelled. A subnet where nothing answers therefore takes about 255
                    // seconds.
                    for (int i = 0; i < 255 && !isCancelled(); i++) {
                        String testIp = prefix + String.valueOf(i);

                        // A probe that fails counts as unreachable, and the scan goes on.
                        try {
                            ping = InetAddress.getByName(testIp);
                            // The host address read next is used only in the log line.
                            boolean reachable = ping.isReachable(1000);
                            String hostname = ping.getHostAddress();
                            if (reachable) {
                                reachableAddresses++;
                                QXLogUtils.i(TAG, "Host: " + hostname + "(" + testIp + ") is reachable!");
                            }
                        } catch (IOException e) {
                            QXLogUtils.e(TAG, "Probe of " + testIp + " failed, " + e);
                        }
                        // 更新UI进度
                        publishProgress(reachableAddresses, i);
                    }
                }
            } catch (Throwable t) {
                QXLogUtils.e(TAG, "Well that's not good." + t);
            }
            return reachableAddresses;
        }

    }

}
