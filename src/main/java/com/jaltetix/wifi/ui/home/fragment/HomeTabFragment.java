/*
 * Home tab that shows the current WiFi network name and seven tool shortcuts. onAttach stores the
 * host as a BaseActivity. onCreateView inflates the layout, wires every shortcut to this
 * fragment's onClick and pads the header for the status bar. onResume re-reads the WiFi name each
 * time the tab comes back to the front. Each shortcut click opens its page through
 * QXActivityManager.
 */
package com.jaltetix.wifi.ui.home.fragment;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.BaseFragment;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.utils.QXLogUtils;

/**
 * 首页：当前连接的 WiFi 名称，以及各个工具页面的入口
 */
public class HomeTabFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "HomeTabFragment";
    /**
     * Set in onAttach and used for inflation, the WiFi lookup and navigation; it is never cleared.
     */
    private BaseActivity mBaseActivity;
    private ImmersionBar mImmersionBar;

    private LinearLayout mLlHomeTabHeader;
    private TextView mTvHomeTabWifiName; //当前WiFi名称

    /**
     * Every id here gets this fragment as its click listener and needs a case in onClick. An id
     * missing from the inflated layout makes findViewById return null and crashes initView.
     */
    private static final int[] ENTRY_IDS = {R.id.tvHomeTabNetSpeed, R.id.tvHomeTabWifiDetails,
            R.id.tvHomeTabAntiRubbingNet, R.id.tvHomeTabClearMemory, R.id.tvHomeTabBattery,
            R.id.tvHomeTabCoolingDown, R.id.tvHomeTabKillProgress};

    private void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        // titleBar pads the header by the status bar height; it needs mLlHomeTabHeader already
        // found, which is why onCreateView calls initView first.
        mImmersionBar.titleBar(mLlHomeTabHeader).init();
    }

    private void initView(View view) {
        mLlHomeTabHeader = view.findViewById(R.id.llHomeTabHeader);
        mTvHomeTabWifiName = view.findViewById(R.id.tvHomeTabWifiName);
        for (int id : ENTRY_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 没有连接 WiFi 时显示“未连接WiFi”
     */
    private void refreshWifiName() {
        WifiManager wifiManager = (WifiManager) mBaseActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Android wraps SSIDs in double quotes, so "Home" with quotes becomes Home; a null info or
        // a null SSID gives an empty string.
        String wifiName = wifiInfo != null && wifiInfo.getSSID() != null ? wifiInfo.getSSID().replace("\"", "") : "";
        // Blank names and the platform's UNKNOWN_SSID marker both fall back to the text below; the
        // marker has no quotes, so comparing after the replace still matches.
        if (TextUtils.isEmpty(wifiName.trim()) || WifiManager.UNKNOWN_SSID.equals(wifiName)) {
            wifiName = "未连接WiFi";
        }
        mTvHomeTabWifiName.setText(wifiName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvHomeTabNetSpeed:
                QXActivityManager.openNetSpeedPage(mBaseActivity);
                break;
            case R.id.tvHomeTabWifiDetails:
                QXActivityManager.openWifiDetailsPage(mBaseActivity);
                break;
            case R.id.tvHomeTabAntiRubbingNet:
                QXActivityManager.openAntiRubbingNetPage(mBaseActivity);
                break;
            case R.id.tvHomeTabClearMemory:
                QXActivityManager.openClearMemoryPage(mBaseActivity);
                break;
            case R.id.tvHomeTabBattery:
                QXActivityManager.openBatteryPage(mBaseActivity);
                break;
            case R.id.tvHomeTabCoolingDown:
                QXActivityManager.openCoolingDownPage(mBaseActivity);
                break;
            case R.id.tvHomeTabKillProgress:
                QXActivityManager.openKillProgressPage(mBaseActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        QXLogUtils.i(TAG, "onAttach()");
        // Throws ClassCastException if the host is not a BaseActivity, the requirement stated on
        // BaseFragment.
        mBaseActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QXLogUtils.i(TAG, "onCreateView()");
        // Inflates with a null root, so the layout's root layout params are dropped and the
        // container argument is not used.
        View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_home_tab, null);
        initView(view);
        initImmersionBar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        QXLogUtils.d(TAG, "onResume()");
        // Refreshing here instead of once in onCreateView picks up network changes made while
        // another page was in front.
        refreshWifiName();
    }
}
