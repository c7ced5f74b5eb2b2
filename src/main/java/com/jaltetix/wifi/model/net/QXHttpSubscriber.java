/*
 * Adapts an RxJava Subscriber to HttpCallback by passing on start, each result, completion and
 * errors. Each call is skipped when no callback was given, and the Context argument is not kept.
 */
package com.jaltetix.wifi.model.net;

import android.content.Context;

import com.jaltetix.wifi.utils.QXLogUtils;

import rx.Subscriber;

public class QXHttpSubscriber<T> extends Subscriber<T> {

    private HttpCallback mCallBackListener = null;

    public QXHttpSubscriber(Context context, HttpCallback callBackListener) {
        mCallBackListener = callBackListener;
    }

    @Override
    public void onStart() {
        if (mCallBackListener != null) {
            mCallBackListener.onStar();
        }
    }

    @Override
    public void onCompleted() {
        if (mCallBackListener != null) {
            mCallBackListener.onCompleted();
        }
    }

    @Override
    public void onError(Throwable e) {
        // The callback gets onCompleted first and then onError, so it receives an end signal on
        // both paths.
        if (mCallBackListener != null) {
            mCallBackListener.onCompleted();
        }
        String errorMsg = "caused : " + e.getCause();
        QXLogUtils.i("sub", errorMsg != null ? e.toString() : "");
        if (mCallBackListener != null) {
            String errStr = e != null ? e.getMessage() : "";
            // An UnknownHostException, which is thrown when the host name cannot be resolved, is
            // replaced with a fixed message asking the user to check the network. Other errors
            // pass on their own message, which may be null.
            if (e != null && e.getClass().getName().equalsIgnoreCase("java.net.UnknownHostException")) {
                errStr = "请求失败,请检查网络连接";
            }
            mCallBackListener.onError(errStr);
        }
    }
    @Override
    public void onNext(T t) {
        if (mCallBackListener != null) {
            mCallBackListener.onSuccess(t);
        }
     }
}
