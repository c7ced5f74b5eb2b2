/*
 * Stand-in for the ad SDK's com.qq.e.ads.nativ.NativeExpressADView: a plain placeholder ad. See
 * NativeExpressAD.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    NativeExpressADView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.parseColor("#E5533D"));
        addView(label);
    }
}
