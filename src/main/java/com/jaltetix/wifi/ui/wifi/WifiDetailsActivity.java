/*
 * Shows details of the Wi-Fi network the device is connected to and lets the user forget it.
 * onCreate starts loading a reward video ad, then reads WifiManager once to fill in the name,
 * signal percentage, link speed and IPv4 address, and gets the encryption type by matching the
 * connection's BSSID against scan results. The forget button works on the saved-network list
 * captured in onCreate and removes only the entry whose id equals the current connection's. The ad
 * field is filled later by the load callback: while it is set, the toolbar's back arrow shows the
 * ad instead of closing, and closing the ad finishes the activity.
 */
package com.jaltetix.wifi.ui.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.utils.QXLogUtils;

import java.util.List;

/**
 * WiFi详情
 */
public class WifiDetailsActivity extends BaseActivity {
    private static final String TAG="WifiDetailsActivity";

    private Toolbar mToolbarWifiDetails;
    private TextView mTvWifiDetailsName;
    /**
     * Shows the signal strength as a percentage.
     */
    private TextView mTvWifiDetailsXInhao;
    /**
     * Shows the label produced by getEncrypt, or "获取失败" when no scan entry matches the connection.
     */
    private TextView mTvWifiDetailsJiami;
    private TextView mTvWifiDetailsSpeed;
    private TextView mTvWifiDetailsIP;     // IP地址
    private TextView mTvWifiDetailsForget;

    private WifiManager mWifiManager;
    /**
     * Saved networks read once in onCreate; the forget click uses this list as it was then and
     * does not refresh it.
     */
    private List<WifiConfiguration> mWifiConfigList;  //WIFI配置信息

    /**
     * Set by the load callback in loadCSJRewardVideoAd and cleared after being shown; null means
     * the back arrow closes the screen directly.
     */
    private TTRewardVideoAd mTTRewardVideoAd; // ttRewardVideoAd

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_details);

        initToolbar();
        initView();

        // The load only reports back through its callback, so a back tap before the ad arrives
        // still finishes immediately.
        loadCSJRewardVideoAd();

        // 获取WifiManager
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiConfigList = mWifiManager.getConfiguredNetworks();

        // WiFi信息
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        QXLogUtils.i(TAG, "wifiInfo = " + wifiInfo);
        if (wifiInfo != null) {
            // 名称
            String wifiName = TextUtils.isEmpty(wifiInfo.getSSID().trim()) ? "" : wifiInfo.getSSID().replace("\"", "");
            mTvWifiDetailsName.setText(wifiName);

            // 信号强度: level 0 to 4 shown as 0% to 100%
            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            // Level 3, for example, shows as 75%.
            mTvWifiDetailsXInhao.setText(level * 25 + "%"); //强度

            // 网速
            mTvWifiDetailsSpeed.setText(wifiInfo.getLinkSpeed() + "Mbps");

            // IP地址
            int ipAddress = wifiInfo.getIpAddress();
            // getIpAddress keeps the first octet in the lowest byte, so bytes are read from low to
            // high: 0x0101A8C0 gives 192.168.1.1. The last term parses as (ipAddress >> 24) & 0xFF
            // because shift binds tighter than &, and the mask drops the sign bits that the
            // arithmetic shift copies in.
            String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
            mTvWifiDetailsIP.setText(ip);
        }

        // 加密方式
        // This reads the capabilities of the connected network's scan entry, matched by BSSID.
        // Without one the failure text stays.
        mTvWifiDetailsJiami.setText("获取失败");
        if (mWifiManager.getScanResults() != null && wifiInfo != null && wifiInfo.getBSSID() != null) {
            for (ScanResult scanResult : mWifiManager.getScanResults()) {
                // If several scan entries share the BSSID, each one overwrites the label and the
                // last one's label stays.
                if (wifiInfo.getBSSID().equals(scanResult.BSSID)) {
                    String encrypt = getEncrypt(scanResult); //加密方式
                    mTvWifiDetailsJiami.setText(encrypt);
                }
            }
        }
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
    }

    /**
     * 初始化标题
     */
    private void initToolbar(){
        mToolbarWifiDetails = findViewById(R.id.toolbarWifiDetails);
        mToolbarWifiDetails.setTitle("");//设置主标题
        setSupportActionBar(mToolbarWifiDetails);//用Toolbar来代替actionBar
        // getSupportActionBar() returns the toolbar just installed by setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //设置导航栏图标
        //设置点击事件
        mToolbarWifiDetails.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation finishes directly only when no ad is loaded; otherwise the ad is
                // shown, and its onAdClose callback calls finish().
                if (mTTRewardVideoAd == null) {
                    finish();
                } else {
                    showRewardVideoAds();
                }
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView(){
        mTvWifiDetailsName = findViewById(R.id.tvWifiDetailsName);
        mTvWifiDetailsXInhao = findViewById(R.id.tvWifiDetailsXInhao);
        mTvWifiDetailsJiami = findViewById(R.id.tvWifiDetailsJiami);
        mTvWifiDetailsSpeed = findViewById(R.id.tvWifiDetailsSpeed);
        mTvWifiDetailsIP = findViewById(R.id.tvWifiDetailsIP);
        mTvWifiDetailsForget = findViewById(R.id.tvWifiDetailsForget);
        mTvWifiDetailsForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 忘记WiFi
                if (null != mWifiConfigList && mWifiConfigList.isEmpty() == false) { //条件：WiFi列表不为空
                    for (int i = 0; i < mWifiConfigList.size(); i++) {
                        QXLogUtils.i(TAG, "i = "+String.valueOf(i) +"SSID = "+ mWifiConfigList.get(i).SSID+" netId = "+String.valueOf(mWifiConfigList.get(i).networkId));
                        // Only the connected network's entry is removed and saved; every other
                        // entry is just logged.
                        if (mWifiManager.getConnectionInfo() != null
                                && mWifiConfigList.get(i).networkId == mWifiManager.getConnectionInfo().getNetworkId()) {
                            // The id removed is the saved entry's networkId, not the loop index i;
                            // saveConfiguration then persists the removal.
                            mWifiManager.removeNetwork(mWifiConfigList.get(i).networkId); //根据netId移除网络配置
                            mWifiManager.saveConfiguration(); //最后，保存配置信息
                        }
                    }

                } else {
                    //没有网络配置
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取加密方式
     */
    public static String getEncrypt(ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        if (!TextUtils.isEmpty(capabilities)) {
            if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                return "WPA";
            }
            if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                return "WEP";
            }
            return "没密码";
        }
        return "获取失败";
    }

    // 穿山甲激励视频广告
    private void showRewardVideoAds() {
        QXLogUtils.i(TAG, "showRewardVideoAds() mTTRewardVideoAd = "+mTTRewardVideoAd);
        // The field is cleared after showing, so the next back tap finds it null and finishes
        // instead of showing the same ad again.
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd.showRewardVideoAd(this);
            mTTRewardVideoAd = null;
        } else {
            // The toolbar only calls this method when the field is set, so this branch is reached
            // only from other callers.
            loadCSJRewardVideoAd();
        }
    }

    public void loadCSJRewardVideoAd() {
        QXLogUtils.i(TAG, "loadCSJRewardVideoAd()");
        // Results arrive through the callback: onRewardVideoAdLoad stores the ad for the back
        // arrow, onAdClose finishes the activity, and the other callbacks only log.
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this,
                "YOUR_CSJ_REWARD_VIDEO_CODE_ID",
                "net_speed", new ChuanShanJiaManager.OnRewardVideoLoadCallback() {
                    @Override
                    public void onError(int code, String message) {
                        QXLogUtils.i(TAG, "onAdVideoBarClick() code = "+ code +",message = "+ message);
                    }

                    @Override
                    public void onRewardVideoCached() {
                        QXLogUtils.i(TAG, "onRewardVideoCached()");
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        QXLogUtils.i(TAG, "onRewardVideoAdLoad() ad = "+ttRewardVideoAd);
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
                        // This is what ends the screen when back was pressed while an ad was
                        // loaded.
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
                        QXLogUtils.i(TAG, "onRewardVerify() verify = "+rewardVerify+",amount = "+rewardAmount+",name = "+rewardName+",errorCode = "+errorCode+",errorMsg = "+errorMsg);
                    }

                    @Override
                    public void onSkippedVideo() {
                        QXLogUtils.i(TAG, "onSkippedVideo()");
                    }
                });
    }
}
