/*
 * Reacts to boot-completed and connectivity-change broadcasts by starting QXCoreService with the
 * start-location action. It does so only when QXUtils reports that the service isn't already
 * running. Once the service is alive, its own registered receiver handles connectivity changes.
 */
package com.jaltetix.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXUtils;

public class QXCoreReceiver extends BroadcastReceiver {

	private static final String TAG = "QXCoreReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		QXLogUtils.i(TAG, "onReceive() getAction : " + (intent != null ? intent.getAction() : "action is null"));
		// A null intent or a null action is ignored, so the equals calls below can't throw.
		if (intent == null || intent.getAction() == null) {
			return;
		}

		// 设备重启
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			startWIKCoreService(context);
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			startWIKCoreService(context);
		}
	}

	private void startWIKCoreService(Context context) {
		if (!QXUtils.checkServiceIsAlive(context)) {
			// Unlike the application's start, this intent has no setPackage call. Any exception,
			// such as a background start being refused, is only logged.
			try {
				Intent intent = new Intent(context, QXCoreService.class);
				intent.setAction(QXIntent.ACTION_START_LOCATION);
				intent.addCategory("com.jaltetix.wifi");
				context.startService(intent);
			} catch (Exception e) {
				QXLogUtils.e(TAG, "CoreService start failed");
			}
		}
	}
}
