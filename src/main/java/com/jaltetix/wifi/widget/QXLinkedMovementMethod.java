/*
 * LinkMovementMethod that forwards plain-text taps outward. Links inside the TextView work as
 * usual. When a touch ends without the base method handling it, a click is performed on the view
 * two levels above the TextView, so a tap on ordinary text can still trigger the surrounding
 * item's click. A single instance is created on first request and shared through getInstance.
 */
package com.jaltetix.wifi.widget;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class QXLinkedMovementMethod extends LinkMovementMethod {
    /**
     * Created by the first getInstance call and reused by every later one.
     */
    private static QXLinkedMovementMethod sInstance;

    public static QXLinkedMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new QXLinkedMovementMethod();
        }

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        boolean hasBeenTouched = super.onTouchEvent(widget, buffer, event);
        // Only a finger lift that the base method ignored counts, so one tap produces at most one
        // forwarded click.
        if(!hasBeenTouched && event.getAction() == MotionEvent.ACTION_UP) {
            //给父布局添加点击事件
            ViewParent parent = widget.getParent();
            if(parent instanceof ViewGroup) {
                ((ViewGroup) parent.getParent()).performClick();
            }
        }
        // The base result is returned unchanged, so the TextView's own link handling is
        // unaffected.
        return hasBeenTouched;
    }
}
