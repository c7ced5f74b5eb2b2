/*
 * Sets up the app process: it publishes a static instance, gives each non-main process its own
 * WebView data directory on Android P and later, and runs the full manager initialisation only in
 * the main process. Initialisation configures the managers in a fixed order, starts QXCoreService
 * with the start-location action, then starts a keep-alive service through the daemon helper. The
 * class also caches the install channel (from an APK entry, with a default fallback) and the
 * version name. It offers a logout cascade, which QXCoreService calls when the user's token
 * becomes invalid.
 */
package com.jaltetix.wifi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.jaltetix.wifi.model.QXCacheDataManager;
import com.jaltetix.wifi.model.QXDbManager;
import com.jaltetix.wifi.model.QXLoadManager;
import com.jaltetix.wifi.model.QXLocationManager;
import com.jaltetix.wifi.model.QXSPManager;
import com.jaltetix.wifi.model.QXStatisticsManager;
import com.jaltetix.wifi.model.QXThirdPartManager;
import com.jaltetix.wifi.model.net.QXWebCookieManager;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXUtils;
import com.xdandroid.hellodaemon.DaemonEnv;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class QXApplication extends Application {
	private static final String TAG = "QXApplication";

	private String mChannel = "";
	private String mVersion = "";

	/**
	 * Set in onCreate and cleared in onTerminate, so getInstance returns null before onCreate has
	 * run.
	 */
	private static QXApplication instance;

	public static QXApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		String processName = QXUtils.getProcessNameByPid(this, Process.myPid());
		QXLogUtils.i(TAG, "onCreate() processName = " + processName);

		// With no resolvable process name, the method returns before the WebView suffix and before
		// init, so that process gets neither.
		if (TextUtils.isEmpty(processName)) {
			return;
		}

		// Android P 开始调用，默认不同进程共享webveiw data dir，导致多进程崩溃，区别不同进程的webview data dir
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// The suffix has to be set before the process creates any WebView. The main process
			// keeps the default directory, and every other process gets a directory keyed by its
			// own name.
			if (!"com.jaltetix.wifi".equalsIgnoreCase(processName)) {
				WebView.setDataDirectorySuffix(processName);
			}
		}

		// Only the process whose name equals the package literal runs init, so secondary processes
		// skip every manager and service start.
		if (processName.equalsIgnoreCase("com.jaltetix.wifi")) {
			init();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		instance = null;
		QXLogUtils.i(TAG, "onTerminate()");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		QXLogUtils.i(TAG, "onLowMemory()");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		QXLogUtils.i(TAG, "onTrimMemory() level = " + level);
	}

	/**
	 * startService comes after the managers. The service's onCreate runs later on the main thread,
	 * once these managers are initialised, and it registers with QXLocationManager and
	 * QXEventManager.
	 */
	private void init() {
		QXLogUtils.i(TAG, "init()");
		QXThirdPartManager.getInstance().init(this);

		QXLoadManager.initCacheManager(this);

		QXDbManager.getInstance().init(this);

		QXCacheDataManager.getInstance().init(this);

		QXLocationManager.getInstance().init();

		QXSPManager.getInstance().init(this);

		QXStatisticsManager.getInstance().preInit(this);

		ChuanShanJiaManager.getInstance().init(this);

		startService();

		// 初始化守护进程
		DaemonEnv.initialize(this, KeepAliveService.class, 360000);
		DaemonEnv.startServiceMayBind(KeepAliveService.class);
	}

	/**
	 * 退出登录
	 */
	public void onLogout() {
		// Preferences, database and cached data are cleared in that order, and cookies are cleared
		// last.
		QXSPManager.getInstance().onLogout();
		QXDbManager.getInstance().onLogout();
		QXCacheDataManager.getInstance().onLogout();
		// After the user is deleted, so the cookies are set again without the old token.
		QXWebCookieManager.getInstance().clearCookies();
	}

	public void startService() {
		QXLogUtils.i(TAG, "startService()");
		// An explicit component together with setPackage keeps the intent inside this app.
		Intent intent = new Intent(this, QXCoreService.class);
		intent.setAction(QXIntent.ACTION_START_LOCATION);
		intent.addCategory("com.jaltetix.wifi");
		intent.setPackage(getPackageName());
		try {
			// Android O and later can throw IllegalStateException when a background app starts a
			// service. The failure is only logged, so init carries on.
			startService(intent);
		} catch (Exception e) {
			QXLogUtils.e(TAG, "CoreService start failed");
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext, the earliest hook, so that secondary dex files are installed
		// before any class in them is loaded.
		MultiDex.install(this);
	}

	// read the channel from the META-INF/c_ marker entry inside the apk.
	public String readAppChannel() {
		QXLogUtils.e(TAG, "readAppChannel() ");
		String channel = "";
		String sourceDir = getApplicationInfo().sourceDir;
		ZipFile zipfile = null;
		try {
			// Scans every entry of the installed APK and stops at the first name that contains the
			// marker.
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				String entryName = ((ZipEntry) entries.nextElement()).getName();
				if (entryName.contains("META-INF/c_")) {
					// Only the marker text is removed. For example, "META-INF/c_abc" yields "abc",
					// while a name with text before the marker keeps that prefix.
					channel = entryName.replace("META-INF/c_", "");
					break;
				}
			}
		} catch (IOException e) {
			QXLogUtils.e(TAG, "readAppChannel() failed, " + e.getMessage());
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					QXLogUtils.e(TAG, "readAppChannel() failed, " + e.getMessage());
				}
			}
		}
		// Returns "" when no entry matches or when the APK can't be read.
		QXLogUtils.e(TAG, "readAppChannel() channel = " + channel);
		return channel;
	}

	public String getAppChannel() {
		// The APK scan runs only while the cached value is empty. If both the scan and the default
		// are empty, every call scans again.
		if (TextUtils.isEmpty(mChannel)) {
			mChannel = readAppChannel();
		}
		if (TextUtils.isEmpty(mChannel)) {
			mChannel = QXUtils.getAppDefaultChannel();
		}
		return mChannel;
	}

	public String getAppVersion() {
		// A failed lookup or a null versionName leaves the cache empty, so the next call tries
		// again and may return null.
		if (TextUtils.isEmpty(mVersion)) {
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				mVersion = pi.versionName;
			} catch (Exception e) {
			}
		}
		return mVersion;
	}

	/**
	 * 应用市场审核中
	 */
	public boolean isInReview() {
		// 设置日期格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// The constant is parsed in the device's default time zone. The method returns true
			// only before that instant, and a parse failure gives false.
			Date compareTime = df.parse("2021-08-30 23:59:59");
			long l = compareTime.getTime();
			if (System.currentTimeMillis() < l) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
