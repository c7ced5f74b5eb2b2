/*
 * Shows short toasts with a custom layout, keeping one Toast and its inflated view in static
 * fields and reusing them across calls. The view is tied to the thread that inflated it. A call
 * from a different thread cancels the current toast and inflates a new view for the same Toast.
 */
package com.jaltetix.wifi.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetix.wifi.R;

public class QXToastUtil {
	private static Toast toast;
	private static Thread mThread;
	private static View toastView;
	private static TextView toastMsgView;

	public static void cancelToast() {
		if (toast == null)
			return;
		toast.cancel();
	}

	public static void showToast(Context context, String text) {
		// 优先使用ApplicationContext
		Context applicationContext = context.getApplicationContext();
		// Using the application context keeps the static fields from holding an Activity.
		if (applicationContext != null) {
			context = applicationContext;
		}
		// Null or empty text shows nothing.
		if (TextUtils.isEmpty(text))
			return;
		if (toast == null || toastMsgView == null) {
			mThread = Thread.currentThread();
			toastView = LayoutInflater.from(context).inflate(
					R.layout.view_toast, null);
			toast = new Toast(context);
			toast.setView(toastView);
			toastMsgView = toastView.findViewById(R.id.message);
		}
		if (!checkThread()) {
			cancelToast();
			mThread = Thread.currentThread();
			toastView = LayoutInflater.from(context).inflate(
					R.layout.view_toast, null);
			toast.setView(toastView);
			toastMsgView = toastView.findViewById(R.id.message);
		}

		toastMsgView.setText(text);

		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.toast_rotate_infinite);
		toastView.setAnimation(animation);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Anchored at the bottom edge and raised by a 150 px offset.
		toast.setGravity(Gravity.BOTTOM, 0, 150);
		toast.show();
		// The animation is loaded again and restarted after show on every call.
		toastView.startAnimation(animation);
	}

	public static void showToast(Context context, int resid) {
		showToast(context, context.getString(resid));
	}

	private static boolean checkThread() {
		if (mThread == Thread.currentThread())
			return true;
		else
			return false;
	}
}
