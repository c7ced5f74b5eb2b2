/*
 * Stand-in for the ad SDK's com.qq.e.ads.rewardvideo.RewardVideoAD: loading answers at once with
 * a loaded and cached placeholder video, or with an error before the SDK's init.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener mListener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mListener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAD() {
        if (!GDTADManager.getInstance().isInitialized()) {
            mListener.onError(AdError.NOT_INITIALIZED);
            return;
        }
        mListener.onADLoad();
        mListener.onVideoCached();
    }
}
