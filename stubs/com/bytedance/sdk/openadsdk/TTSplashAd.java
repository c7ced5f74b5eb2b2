/*
 * Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTSplashAd: a plain placeholder view with
 * a skip mark. Once attached it reports a show and, 5 s later, the end of its time unless it was
 * skipped or removed first.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class TTSplashAd {
    static final long SHOW_TIME = 5000;
    private final LinearLayout mView;
    private AdInteractionListener mListener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final Runnable mTimeOver = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onAdTimeOver();
            }
        }
    };

    TTSplashAd(Context context) {
        mView = AdViews.withClose(context, "开屏广告", "跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked(mView, 1);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.removeCallbacks(mTimeOver);
                if (mListener != null) {
                    mListener.onAdSkip();
                }
            }
        });
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mListener != null) {
                    mListener.onAdShow(mView, 1);
                }
                mView.postDelayed(mTimeOver, SHOW_TIME);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mView.removeCallbacks(mTimeOver);
            }
        });
    }

    public View getSplashView() {
        return mView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }
}
