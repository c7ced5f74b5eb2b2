/*
 * AlertDialog subclass with its own Builder. The Builder collects the title, message, up to three
 * button labels with listeners, a cancelable flag, the message gravity and a theme. create()
 * copies only the non-empty texts into a new QXDialog. show() lets AlertDialog build its views,
 * then colours whichever buttons exist and applies the stored gravity to the message text. Styling
 * has to wait for show() because the buttons and message view are only created there.
 */
package com.jaltetix.wifi.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * @Description: 自定义alert dialog, 设置按钮文案颜色
 */
public class QXDialog extends AlertDialog {

    /**
     * Starts as CENTER and is overwritten by Builder.create only when a message was supplied.
     */
    private int contentGravity = Gravity.CENTER;

    public QXDialog(Context context) {
        super(context);
    }

    public QXDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // Must run first: the buttons and message view are created during the first show, so the
        // lookups below would find nothing before it.
        super.show();
        // Each button is null-checked because create() adds only buttons that have a non-empty
        // label. Positive and neutral buttons get the same colour; the negative button is set to
        // black.
        if (this.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            this.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF5E00"));
        }

        if (this.getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
            this.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#FF5E00"));
        }

        if (this.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            this.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        }

        // android.R.id.message is AlertDialog's standard message TextView; it can be null when no
        // message was set, hence the check.
        TextView messageView = findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setGravity(contentGravity);
        }
    }


    public static class Builder {
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener neutralButtonClickListener;
        /**
         * Defaults: cancelable, centred message, and theme id 0, which lets AlertDialog take its
         * theme from the context.
         */
        private boolean cancelable = true;
        private int contentGravity = Gravity.CENTER;
        private int themeId = 0;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int themeId) {
            this.context = context;
            this.themeId = themeId;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The gravity is stored with the message but only reaches the dialog if the message turns
         * out non-empty in create().
         */
        public Builder setMessage(String message, int contentGravity) {
            this.message = message;
            this.contentGravity = contentGravity;
            return this;
        }

        public Builder setMessage(int messageId) {
            message = (String) context.getText(messageId);
            return this;
        }

        public Builder setMessage(int messageId, int contentGravity) {
            message = (String) context.getText(messageId);
            this.contentGravity = contentGravity;
            return this;
        }

        public Builder setCancelAble(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The resource label is resolved immediately with the builder's context; a later
         * setPositiveButton call overwrites both label and listener.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutralButtonText, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        public QXDialog create() {

            // Each call builds a fresh dialog from the current builder state, so one builder can
            // create several dialogs.
            QXDialog dialog = new QXDialog(context, themeId);
            // Null and empty values are skipped rather than set, so the dialog keeps AlertDialog's
            // defaults for anything not provided.
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }

            if (!TextUtils.isEmpty(message)) {
                dialog.setMessage(message);
                // The gravity is copied only together with a message; without one the dialog keeps
                // CENTER, and show() finds no message view to apply it to.
                dialog.contentGravity = contentGravity;
            }

            // A button exists only if its label is non-empty. For example, a positive label with a
            // null negative label gives a one-button dialog, and show() then colours only that
            // button.
            if (!TextUtils.isEmpty(positiveButtonText)) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonClickListener);
            }

            if (!TextUtils.isEmpty(negativeButtonText)) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonClickListener);
            }


            if (!TextUtils.isEmpty(neutralButtonText)) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonClickListener);
            }

            // Always applied; false stops the back key from dismissing the dialog.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }


}
