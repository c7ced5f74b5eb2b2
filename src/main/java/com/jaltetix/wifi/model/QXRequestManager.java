/*
 * Holds request-side UI helpers and a listener contract. It keeps a spinner ProgressDialog that is
 * created lazily from the first context passed in and then reused, a toast for error codes, a
 * parameter encoder, and RequestListener callbacks for start, completion, error and success.
 */
package com.jaltetix.wifi.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.utils.QXSecUtils;
import com.jaltetix.wifi.utils.QXToastUtil;

public class QXRequestManager {
    private static final String TAG = "QXRequestManager";

    private ProgressDialog mProgressDialog = null;

    private void initProgressDialog(Context context) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("请求处理中...");
    }

    private void showTipsWhenNetError(int errorCode, String errorMessage) {
        // Example: code 404 with message "timeout" shows the toast text "404[timeout]".
        QXToastUtil.showToast(QXApplication.getInstance(), errorCode + "[" + errorMessage + "]");
    }

    private void showProgressLoading(Context context, boolean canCancel) {
        showProgressLoading(context, canCancel, "努力请求中,请稍后");
    }

    /**
     * Reuses one dialog, so the context of the first call owns it; each call resets cancelability
     * and message, and show is skipped when the dialog is already visible.
     */
    private void showProgressLoading(Context context, boolean canCancel, String msg) {
        if (mProgressDialog == null) {
            initProgressDialog(context);
        }

        mProgressDialog.setCancelable(canCancel);
        mProgressDialog.setMessage(msg);

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void cancelProgressLoading(Context context) {
        if (mProgressDialog == null) {
            initProgressDialog(context);
        }

        if (mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    private String encryptionParams(String params) {
        return QXSecUtils.b64EncodeToStringWithNoWrap(params);
    }

    public interface RequestListener<T> {

        void onStar();


        void onCompleted();


        void onError(int errorCode, String errorMess);


        void onSuccess(T t);
    }

    public static final int DEFAULT_PAGESIZE = 10;


}
