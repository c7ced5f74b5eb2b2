/*
 * Stand-in for the ad SDK's com.qq.e.ads.nativ.NativeExpressAD: loading answers at once with the
 * asked number of placeholder ads, or with an error before the SDK's init.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Context mContext;
    private final NativeExpressADListener mListener;

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> adList);

        void onRenderFail(NativeExpressADView adView);

        void onRenderSuccess(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);

        void onADOpenOverlay(NativeExpressADView adView);

        void onADCloseOverlay(NativeExpressADView adView);
    }

    public NativeExpressAD(Context context, ADSize adSize, String posId, NativeExpressADListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
    }

    /**
     * Calls back at once with count placeholder views and never reports render, exposure or click
     * events, whereas the real SDK loads over the network and reports them later.
     */
    public void loadAD(int count) {
        if (!GDTADManager.getInstance().isInitialized()) {
            mListener.onNoAD(AdError.NOT_INITIALIZED);
            return;
        }
        List<NativeExpressADView> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new NativeExpressADView(mContext));
        }
        mListener.onADLoaded(ads);
    }
}
