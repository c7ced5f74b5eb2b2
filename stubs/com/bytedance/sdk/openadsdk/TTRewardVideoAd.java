/*
 * Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTRewardVideoAd: showing it opens a plain
 * placeholder dialog whose "video" ends after 5 s with the reward; closing it ends the ad, as a
 * skip when it had not ended.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class TTRewardVideoAd {
    static final long VIDEO_TIME = 5000;
    private RewardAdInteractionListener mListener;
    private boolean mCompleted;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Shows a dialog with a fixed 5 s timer rather than the real SDK's full-screen video.
     */
    public void showRewardVideoAd(Activity activity) {
        final Dialog[] dialog = new Dialog[1];
        final View view = AdViews.withClose(activity, "激励视频广告", "×", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdVideoBarClick();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
                if (mListener != null) {
                    if (!mCompleted) {
                        mListener.onSkippedVideo();
                    }
                    mListener.onAdClose();
                }
            }
        });
        dialog[0] = AdViews.show(activity, view);
        if (mListener != null) {
            mListener.onAdShow();
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dialog[0].isShowing()) {
                    return;
                }
                mCompleted = true;
                if (mListener != null) {
                    mListener.onVideoComplete();
                    // Always rewards 1 with an empty name, whereas the real SDK reports the slot's
                    // configured reward.
                    mListener.onRewardVerify(true, 1, "", 0, "");
                }
            }
        }, VIDEO_TIME);
    }
}
