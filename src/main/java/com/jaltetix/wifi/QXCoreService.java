/*
 * Every scheduled action goes through one main-thread Handler. A location start waits 1 s and
 * replaces any pending start. A stop waits 1 s. A failed fix retries with a growing delay. A
 * connectivity change waits 20 s, and a newer change replaces an older one. onCreate samples the
 * current network state and registers a location listener, the connectivity receiver and an event
 * listener, and onDestroy removes all three and drops any pending messages. The network state is
 * compared with the last value, and an event is posted only when it changes. Toast, dialog and
 * share intents are served at once from their serialized extras.
 */
package com.jaltetix.wifi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.jaltetix.wifi.bean.LocationEntity;
import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.bean.common.DialogEntity;
import com.jaltetix.wifi.bean.common.ShareEntity;
import com.jaltetix.wifi.bean.common.ToastEntity;
import com.jaltetix.wifi.model.QXEventManager;
import com.jaltetix.wifi.model.QXLocationManager;
import com.jaltetix.wifi.model.QXURLRouteManager;
import com.jaltetix.wifi.model.event.EventEntity;
import com.jaltetix.wifi.model.event.EventType;
import com.jaltetix.wifi.model.event.QXEvent;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXToastUtil;
import com.jaltetix.wifi.widget.QXDialog;

/**
 * Started service (onBind returns null) that schedules location requests, turns connectivity
 * broadcasts into NERWORK_STATUS events and answers the router's toast, dialog and share actions.
 */
public class QXCoreService extends Service {

	private static final String TAG = "QXCoreService";

	// 网络状态改变
	private static final int MSG_NETWORKSTATE_CHANGED = 20;
	// 重新定位
	private static final int MSG_REQUEST_LOCATION = 1;
	// 停止定位
	private static final int MSG_STOP_LOCATION = 2;

	/**
	 * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	private QXLocationManager.QXLocationListener mQXLocationListener = null;
	/**
	 * Cleared by a successful fix, by a new start intent and by initParams. It limits the retries
	 * scheduled in onError.
	 */
	private int mCountLocationRetry = 0;
	/**
	 * The last network state that was reported. It is overwritten in initParams, so the first
	 * event fires only if the state differs from the one sampled at creation.
	 */
	private QXNetState mCurrentNetState = QXNetState.NO_NETWORK;

	/*
	 * 网络状态
	 */
	public enum QXNetState {
		/**
		 * getNetworkInfoType only produces NO_NETWORK, NET_STATIC and MOBILE_NORMAL.
		 */
		NO_NETWORK(0), // 无网络
		NET_STATIC(1), // 静态网络
		MOBILE_FAST(2), // 快速移动网络
		MOBILE_NORMAL(3), // 正常移动网络
		MOBILE_LOW(4); // 移动较慢网络

		int state = 0;

		QXNetState(int state) {
			this.state = state;
		}
	}

	/**
	 * Built on the main thread with the implicit Looper, so every handleMessage runs there in
	 * sequence with the lifecycle callbacks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REQUEST_LOCATION:
					// 重新定位
					QXLogUtils.i(TAG, "MSG_REQUEST_LOCATION");
					QXLocationManager.getInstance().startLocation();
					break;

				case MSG_NETWORKSTATE_CHANGED:
					// 网络状态改变
					QXLogUtils.i(TAG, "MSG_NETWORKSTATE_CHANGED," + msg.obj);
					// Any message whose obj is not a QXNetState is dropped without changing the
					// state.
					if (msg.obj == null || !(msg.obj instanceof QXNetState)) {
						return;
					}
					handlerChangedWIKNetState((QXNetState) msg.obj);
					break;

				case MSG_STOP_LOCATION:
					// 停止定位
					QXLogUtils.i(TAG, "MSG_STOP_LOCATION");
					QXLocationManager.getInstance().stopLocation();
					break;

				default:
					break;
			}
		}
	};

	private QXEvent mEventlistener = new QXEvent() {
		@Override
		public void onReceived(EventEntity event) {
			QXLogUtils.i(TAG, "onReceived() event = " + event);
			if (event == null) {
				return;
			}
			if (!event.isEffective()) {
				return;
			}

			// A token-invalid event for the user type triggers the application-wide logout.
			if (event.getCls() == UserInfoEntity.class && EventType.INVALID == event.getType()) {
				//token失效
				QXApplication.getInstance().onLogout();
			}
		}
	};

	// 接受网络状态改变广播
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}

			QXLogUtils.i(TAG, "onReceive() intent = " + intent.toString());
			if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
				onNetWorkChanged();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		QXLogUtils.i(TAG, "onBind()");
		return null;
	}

	/**
	 * 初始化变量参数
	 */
	private void initParams() {
		QXLogUtils.i(TAG, "initParams()  ");
		// 定位重试次数
		mCountLocationRetry = 0;
		// 当前网络状态
		mCurrentNetState = getNetworkInfoType();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		QXLogUtils.i(TAG, "onCreate()");

		// 初始化所有变量参数
		initParams();

		// 监听定位回调
		mQXLocationListener = new QXLocationManager.QXLocationListener() {
			@Override
			public void onReceiveLocation(LocationEntity entity) {
				QXLogUtils.i(TAG, "onReceiveLocation() locationEntity = " + entity);
				// 定位成功清空定位重试计数器
				mCountLocationRetry = 0;
			}

			@Override
			public void onError(QXLocationManager.LocationErrorCode locationErrorCode) {
				QXLogUtils.i(TAG, "onError() locationErrorCode = " + locationErrorCode.toString());
				// The counter is checked before it is incremented, and the delay is count × 10 s.
				// A first failure retries after 10 s, and the failure at count 5 retries after 60
				// s. At count 6 retrying stops, which gives at most six retries until the counter
				// is reset.
				if (mCountLocationRetry <= 5) {
					mCountLocationRetry++;
					if (mHandler.hasMessages(MSG_REQUEST_LOCATION)) {
						mHandler.removeMessages(MSG_REQUEST_LOCATION);
					}
					mHandler.sendEmptyMessageDelayed(MSG_REQUEST_LOCATION, mCountLocationRetry * 10000);
				}
			}
		};
		// Registered only after the listener has been built, so callbacks never see a null field.
		QXLocationManager.getInstance().registerLocationListener(mQXLocationListener);
		// 添加网络状态改变监听
		addNetworkChangedListener();

		QXEventManager.register(mEventlistener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		QXLogUtils.i(TAG, "onStartCommand() flags = " + flags + ";action : " + (intent != null ? intent.getAction() : " action is null"));
		// A null intent arrives when the system restarts the service after it was killed. No
		// action is taken.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		if (QXIntent.ACTION_START_LOCATION.equalsIgnoreCase(intent.getAction())) {
			// A pending request is replaced, so several start intents within 1 s collapse into one
			// location request. A new start clears the retry counter.
			mCountLocationRetry = 0;
			if (mHandler.hasMessages(MSG_REQUEST_LOCATION)) {
				mHandler.removeMessages(MSG_REQUEST_LOCATION);
			}
			// Several start intents within 1 s collapse into one location request.
			mHandler.sendEmptyMessageDelayed(MSG_REQUEST_LOCATION, 1000);
		} else if (QXIntent.ACTION_STOP_LOCATION.equalsIgnoreCase(intent.getAction())) {
			// A pending start or retry is dropped, so location stays stopped.
			mHandler.removeMessages(MSG_REQUEST_LOCATION);
			// A start that arrives after this stop removes only pending requests. This queued stop
			// still fires first, and the start's request runs after it.
			mHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 1000);
		} else if (QXIntent.ACTION_REDIRECT_TOAST.equalsIgnoreCase(intent.getAction())) {
			// Extras are keyed by the entity's canonical class name. The instanceof check rejects
			// both a missing extra and a wrong type.
			Object toast = intent.getSerializableExtra(ToastEntity.class.getCanonicalName());
			if (toast instanceof ToastEntity) {
				QXToastUtil.showToast(this, ((ToastEntity) toast).getText());
			}
		} else if (QXIntent.ACTION_REDIRECT_DIALOG.equalsIgnoreCase(intent.getAction())) {
			Object dialog = intent.getSerializableExtra(DialogEntity.class.getCanonicalName());
			if (dialog instanceof DialogEntity) {
				showRedirectDialog((DialogEntity) dialog);
			}
		} else if (QXIntent.ACTION_SHARE.equalsIgnoreCase(intent.getAction())) {
			Object share = intent.getSerializableExtra(ShareEntity.class.getCanonicalName());
			if (share instanceof ShareEntity) {
				showShareChooser((ShareEntity) share);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 在其他应用之上弹出对话框，每个有效按钮用路由打开它的链接（由当前页面打开）
	 */
	private void showRedirectDialog(DialogEntity entity) {
		// A Service context has no theme, so the app theme is wrapped in to inflate the dialog.
		QXDialog.Builder builder = new QXDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
				.setTitle(entity.getTitle())
				.setMessage(entity.getMessage())
				.setCancelAble(entity.isCancelable());
		DialogEntity.ButtonBean negative = entity.getNegativeButton();
		// A button is added only when it is present and effective. A dialog can therefore end up
		// with no buttons at all.
		if (negative != null && negative.isEffective()) {
			builder.setNegativeButton(negative.getTitle(), openUrlOnClick(negative));
		}
		DialogEntity.ButtonBean neutral = entity.getNeutralButton();
		if (neutral != null && neutral.isEffective()) {
			builder.setNeutralButton(neutral.getTitle(), openUrlOnClick(neutral));
		}
		DialogEntity.ButtonBean positive = entity.getPositiveButton();
		if (positive != null && positive.isEffective()) {
			builder.setPositiveButton(positive.getTitle(), openUrlOnClick(positive));
		}
		QXDialog dialog = builder.create();
		// Showing a dialog from a service needs a system overlay window. Android O and later
		// requires TYPE_APPLICATION_OVERLAY and earlier versions use TYPE_SYSTEM_ALERT. Both
		// require the overlay permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}

	private DialogInterface.OnClickListener openUrlOnClick(final DialogEntity.ButtonBean button) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button is captured as final, and its URL is read only when the button is
				// clicked.
				QXURLRouteManager.openUrl(null, button.getUrl());
			}
		};
	}

	/**
	 * 系统分享选择框，分享标题、描述与链接
	 */
	private void showShareChooser(ShareEntity share) {
		StringBuilder text = new StringBuilder();
		// Joins the non-empty parts with one space. For example, desc "A" with url "B" gives "A
		// B", desc "A" with an empty url gives "A", and two empty parts give "".
		for (String part : new String[]{share.getDesc(), share.getUrl()}) {
			if (!TextUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? " " : "").append(part);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(send, share.getTitle());
		// Starting an activity from a non-activity context requires a new task.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(chooser);
	}

	/**
	 * @brief 网络状态改变
	 */
	private void onNetWorkChanged() {
		// The state is sampled now but handled 20 s later. Each new broadcast replaces the pending
		// message, so only the last state within the window is reported.
		QXNetState netState = getNetworkInfoType();
		if (mHandler.hasMessages(MSG_NETWORKSTATE_CHANGED)) {
			mHandler.removeMessages(MSG_NETWORKSTATE_CHANGED);
		}
		Message msg = new Message();
		msg.what = MSG_NETWORKSTATE_CHANGED;
		msg.obj = netState;
		//设置20秒延迟，避免网络未连接上时就已抛出
		mHandler.sendMessageDelayed(msg, 20 * 1000);
		QXLogUtils.i(TAG, "onNetWorkChanged() netState : " + netState);
	}

	/**
	 * 响应网络状态转变操作
	 */
	private void handlerChangedWIKNetState(QXNetState netState) {
		QXLogUtils.i(TAG, "handlerChangedWIKNetState,netState = " + netState + "，mCurrentNetState = " + mCurrentNetState);
		// Equal states post nothing. The branches below only log, and every change of state posts
		// the event the same way.
		if (mCurrentNetState != netState) {
			if (mCurrentNetState == QXNetState.NET_STATIC && netState == QXNetState.MOBILE_NORMAL) {
				QXLogUtils.i(TAG, "由WIFI切换至移动网络则发起请求");
			} else if (mCurrentNetState == QXNetState.NET_STATIC && netState == QXNetState.NO_NETWORK) {
				QXLogUtils.i(TAG, "由WIFI切换至无网则发起请求");
			} else if (mCurrentNetState == QXNetState.NO_NETWORK && netState == QXNetState.MOBILE_NORMAL) {
				QXLogUtils.i(TAG, "由无网切换至移动网络则发起请求");
			} else if (mCurrentNetState == QXNetState.NO_NETWORK && netState == QXNetState.NET_STATIC) {
				QXLogUtils.i(TAG, "由无网切换至WIFI则发起请求");
			} else if (mCurrentNetState == QXNetState.MOBILE_NORMAL && netState == QXNetState.NET_STATIC) {
				QXLogUtils.i(TAG, "由移动网络切换至WIFI则发起请求");
			} else if (mCurrentNetState == QXNetState.MOBILE_NORMAL && netState == QXNetState.NO_NETWORK) {
				QXLogUtils.i(TAG, "由移动网络切换至无网则发起请求");
			}
			mCurrentNetState = netState;
			//发送网络状态改变事件
			EventEntity event = new EventEntity<>(QXNetState.class, EventType.NERWORK_STATUS);
			event.setData(mCurrentNetState);
			QXEventManager.post(event);
		}
	}

	/**
	 * @brief 获取当前网络状态
	 */
	private QXNetState getNetworkInfoType() {
		QXNetState type = QXNetState.NO_NETWORK;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
		// No active network, or no ConnectivityManager, counts as NO_NETWORK.
		if (networkInfo == null) {
			type = QXNetState.NO_NETWORK;
		} else {
			int systemType = networkInfo.getType();
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			switch (systemType) {
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					// 移动网络
					type = QXNetState.MOBILE_NORMAL;
					break;

				case ConnectivityManager.TYPE_WIFI:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_WIMAX:
				case ConnectivityManager.TYPE_BLUETOOTH:
				case ConnectivityManager.TYPE_DUMMY:
				case ConnectivityManager.TYPE_ETHERNET:
					// 静态网络
					type = QXNetState.NET_STATIC;
					break;

				// Any other type code keeps the NO_NETWORK default.
				default:
					break;
			}
		}
		return type;
	}

	/*
	 * 添加网络监听自定义接口
	 */
	private void addNetworkChangedListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
	}

	/*
	 * 移除网络状态监听
	 */
	private void removeNetworkChangedListener() {
		// Pairs with addNetworkChangedListener in onCreate. Unregistering a receiver that was
		// never registered throws.
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		QXLocationManager.getInstance().unRegisterLocationListener(mQXLocationListener);
		QXEventManager.unRegister(mEventlistener);
		removeNetworkChangedListener();
		// Drops pending location, stop and network messages, so none of them run after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		QXLogUtils.i(TAG, "onDestroy()");
	}
}
