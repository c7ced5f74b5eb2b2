/*
 * Part of the ad SDK stand-in: the plain placeholder views its ads show. See TTAdSdk.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class AdViews {
    static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#E5533D"));
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        return view;
    }

    /**
     * A body that reports clicks and a close mark beside it.
     */
    static LinearLayout withClose(Context context, String text, String closeText, View.OnClickListener onBody, View.OnClickListener onClose) {
        LinearLayout layout = new LinearLayout(context);
        TextView body = label(context, text);
        body.setOnClickListener(onBody);
        layout.addView(body, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = label(context, closeText);
        close.setBackgroundColor(Color.DKGRAY);
        close.setOnClickListener(onClose);
        layout.addView(close);
        return layout;
    }

    static Dialog show(Context context, View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}
