/*
 * Builds a centered dialog that shows a fixed privacy notice ending in a tappable link, with an
 * optional title and optional cancel and confirm buttons. Callers set values on the nested Builder
 * and then call create. create inflates the layout, fills or hides each view from those values,
 * and wires both buttons to the listener. The link opens an in-app web page for the URL given to
 * the Builder. Each button passes the created dialog to the listener, which decides what happens
 * to it.
 */
package com.jaltetix.wifi.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.utils.QXUtils;

public class QXWebViewDialog extends AlertDialog{

    /**
     * Uses the list_dialog_style theme; Builder.create always builds through this constructor.
     */
    public QXWebViewDialog(Context context) {
        super(context, R.style.list_dialog_style);
    }

    /**
     * Lets a subclass choose a different theme.
     */
    protected QXWebViewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        // Only delegates to AlertDialog, so dismissing behaves as it does for any AlertDialog.
        super.dismiss();
    }

    /**
     * Settings are held in fields and applied only when create runs, so a setter called after
     * create does not change a dialog that is already built.
     */
    public static class Builder<T> {

        private Context context;
        private String title;
        private String url;
        private String cancelTitle;
        private String confirmTitle;
        /**
         * Defaults to false, so unless setCancelable(true) is called, neither the back key nor an
         * outside tap closes the dialog.
         */
        private boolean cancelable;

        /**
         * Every create call overwrites these view references, so they point into the most recently
         * built dialog.
         */
        private TextView mTvWebViewDialogTitle;
        private TextView mTvWebViewDialogCancel;
        private TextView mTvWebViewDialogConfirm;
        private TextView mTvWebViewDialogContent;
        private OnWebViewDialogButtonListener onWebViewDialogButtonListener;

        /**
         * The button handlers read this field when tapped, not when create ran, so a later create
         * call changes which instance they report.
         */
        private QXWebViewDialog dialog;

        /**
         * The url is required up front because the privacy link in the content opens it.
         */
        public Builder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        /**
         * 设置标题标题
         *
         * @param title
         * @return
         */
        public Builder<T> setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置取消按钮标题
         *
         * @param title
         * @return
         */
        public Builder<T> setCancelButtonTitle(String title) {
            this.cancelTitle = title;
            return this;
        }

        /**
         * 设置确定按钮标题
         *
         * @param title
         * @return
         */
        public Builder<T> setConfirmButtonTitle(String title) {
            this.confirmTitle = title;
            return this;
        }

        /**
         * 是否返回取消
         *
         * @param cancelable
         * @return
         */
        public Builder<T> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 设置按钮监听
         *
         * @param onWebViewDialogButtonListener
         * @return
         */
        public Builder<T> setOnWebViewDialogButtonListener(OnWebViewDialogButtonListener onWebViewDialogButtonListener) {
            this.onWebViewDialogButtonListener = onWebViewDialogButtonListener;
            return this;
        }

        /**
         * 创建Dialog
         *
         * @return
         */
        public QXWebViewDialog create() {

            // Each call makes a new dialog with a freshly inflated view, since setView no longer
            // applies once a dialog has been shown. The button handlers act on this new instance.
            dialog = new QXWebViewDialog(context);

            // With a null parent, the layout root's own size params are not applied; the window
            // size is set further down instead.
            View view = LayoutInflater.from(context).inflate(R.layout.view_webview_dialog, null);
            dialog.setView(view);

            mTvWebViewDialogTitle = view.findViewById(R.id.tvWebViewDialogTitle);
            mTvWebViewDialogContent = view.findViewById(R.id.tvWebViewDialogContent);

            mTvWebViewDialogCancel = view.findViewById(R.id.tvWebViewDialogCancel);
            mTvWebViewDialogConfirm = view.findViewById(R.id.tvWebViewDialogConfirm);

            // TextUtils.isEmpty treats null and "" alike; in either case the header is set to
            // GONE, so it takes no space at all.
            if (!TextUtils.isEmpty(title)) {
                mTvWebViewDialogTitle.setVisibility(View.VISIBLE);
                mTvWebViewDialogTitle.setText(title);
            } else {
                mTvWebViewDialogTitle.setVisibility(View.GONE);
            }

            // The body text is fixed here; only the link target comes from the caller.
            String text = "感谢您使用无线WIFI智能助手App！我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们产品前，请务必仔细阅读";
            mTvWebViewDialogContent.setText(text);
            // The span covers the two trailing spaces as well, so tapping just after the link also
            // opens it.
            SpannableString ss = new SpannableString("《隐私协议》  ");
            ss.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    // Opens the Builder's URL under a fixed page title.
                    QXActivityManager.openWebViewPage(context, "隐私政策", url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Calling super first keeps the default link styling, and then the color and
                    // underline are overridden.
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#507DAF"));
                    ds.setUnderlineText(false);
                }
            }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // append keeps the span and places the link after the plain text set above.
            mTvWebViewDialogContent.append(ss);
            // Without a movement method that passes taps to spans, the ClickableSpan would not
            // respond.
            mTvWebViewDialogContent.setMovementMethod(QXLinkedMovementMethod.getInstance());

            // The same rule as the title applies: with no text the button is removed, so its click
            // listener below can never fire.
            if (!TextUtils.isEmpty(cancelTitle)) {
                mTvWebViewDialogCancel.setText(cancelTitle);
                mTvWebViewDialogCancel.setVisibility(View.VISIBLE);
            } else {
                mTvWebViewDialogCancel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(confirmTitle)) {
                mTvWebViewDialogConfirm.setVisibility(View.VISIBLE);
                mTvWebViewDialogConfirm.setText(confirmTitle);
            } else {
                mTvWebViewDialogConfirm.setVisibility(View.GONE);
            }

            // Neither handler dismisses the dialog itself; if no listener is set, taps do nothing.
            mTvWebViewDialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWebViewDialogButtonListener != null) {
                        onWebViewDialogButtonListener.onWebViewDialogCancelButtonListener(dialog);
                    }
                }
            });

            mTvWebViewDialogConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onWebViewDialogButtonListener != null) {
                        onWebViewDialogButtonListener.onWebViewDialogConfirmButtonListener(dialog);
                    }
                }
            });

            Window window = dialog.getWindow();
            // getWindow may return null, and in that case the sizing is skipped.
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // The width is 70% of the screen width; for example, a 1080 px screen gives
                // (int)(1080 * 0.7) = 756 px.
                lp.width = (int) (QXUtils.getScreenWidth(context) * 0.7);
                window.setAttributes(lp);
            }
            dialog.setCancelable(cancelable);
            // One flag controls both back-key cancelling and outside-tap cancelling.
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

    }

    /**
     * Each callback receives the dialog from create, so the handler can dismiss it.
     */
    public interface OnWebViewDialogButtonListener {
        void onWebViewDialogCancelButtonListener(QXWebViewDialog dialog);
        void onWebViewDialogConfirmButtonListener(QXWebViewDialog dialog);
    }

}
