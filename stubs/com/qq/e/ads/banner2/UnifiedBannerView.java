/*
 * Stand-in for the ad SDK's com.qq.e.ads.banner2.UnifiedBannerView: loading fills it with a plain
 * placeholder banner at once, or reports an error before the SDK's init.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener mListener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mListener = listener;
    }

    public void setRefresh(int refreshTime) {
    }

    public void loadAD() {
        if (!GDTADManager.getInstance().isInitialized()) {
            mListener.onNoAD(AdError.NOT_INITIALIZED);
            return;
        }
        TextView banner = new TextView(getContext());
        banner.setText("广告");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.parseColor("#E5533D"));
        removeAllViews();
        addView(banner);
        mListener.onADReceive();
    }
}
