/*
 * Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTNativeExpressAd: a plain placeholder
 * view. Its first render reports success, attaching it reports a show, the body reports clicks
 * and the close mark dismisses an interaction ad or answers the dislike callback.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class TTNativeExpressAd {
    private final Context mContext;
    private final float mWidth;
    private final float mHeight;
    private View mView;
    private Dialog mDialog;
    private boolean mRendered;
    private AdInteractionListener mListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;

    public interface AdInteractionListener {
        void onAdDismiss();

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, float width, float height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
    }

    public View getExpressAdView() {
        if (mView == null) {
            mView = AdViews.withClose(mContext, "广告", "×", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAdClicked(mView, 1);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    } else if (mDislikeCallback != null) {
                        // Reports a dislike choice straight away, with no dislike dialog and no
                        // onShow call, whereas the real SDK first shows its dislike dialog.
                        mDislikeCallback.onSelected(0, "不感兴趣", false);
                    }
                }
            });
            mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (mListener != null) {
                        mListener.onAdShow(mView, 1);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return mView;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        mListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        mDislikeCallback = callback;
    }

    /**
     * Reports success synchronously and never calls onRenderFail, whereas the real SDK renders
     * asynchronously and can fail.
     */
    public void render() {
        if (mRendered) {
            return;
        }
        mRendered = true;
        if (mListener != null) {
            mListener.onRenderSuccess(getExpressAdView(), mWidth, mHeight);
        }
    }

    public void showInteractionExpressAd(Activity activity) {
        if (mDialog != null || activity.isFinishing()) {
            return;
        }
        mDialog = AdViews.show(activity, getExpressAdView());
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
                if (mListener != null) {
                    mListener.onAdDismiss();
                }
            }
        });
    }

    public void destroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mListener = null;
        mDislikeCallback = null;
    }
}
