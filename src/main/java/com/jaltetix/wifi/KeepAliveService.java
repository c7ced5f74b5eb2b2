/*
 * Runs as a long-lived background service built on AbsWorkService. startWork registers a receiver
 * for connectivity-change broadcasts, and onServiceKilled unregisters it. The receiver only logs
 * each broadcast whose action is non-empty. shouldStopService answers false, so this service does
 * not ask the base class to stop its work. onBind starts the same work as a normal start.
 * showDialog can put a full-screen overlay over other apps that offers to close it or open
 * LauncherActivity.
 */
package com.jaltetix.wifi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.ui.LauncherActivity;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.xdandroid.hellodaemon.AbsWorkService;

public class KeepAliveService extends AbsWorkService {

    private static final String TAG = "KeepAliveService";
    /**
     * The same instance must be passed to both register and unregister; onReceive runs on the main
     * thread and only logs.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                QXLogUtils.i(TAG,"onReceive() intent = "+intent.toString());
            }
        }
    };

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        QXLogUtils.i(TAG,"shouldStopService() flags = "+flags+",startId = "+startId);
        return false;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        QXLogUtils.i(TAG,"startWork() flags = "+flags+",startId = "+startId);
        addNetworkChangedListener();

    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        QXLogUtils.i(TAG,"stopWork() flags = "+flags+",startId = "+startId);
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        QXLogUtils.i(TAG,"isWorkRunning() flags = "+flags+",startId = "+startId);
        return null;
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        QXLogUtils.i(TAG,"onBind()");
        // Binding goes through startWork with zero flags and start id, so a bind also registers
        // the receiver; the zeros show up only in the log.
        startWork(intent,0,0);
        return null;
    }

    @Override
    public void onServiceKilled(Intent intent) {
        QXLogUtils.i(TAG,"onServiceKilled()");
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so this relies on startWork having run before the service is killed.
        removeNetworkChangedListener();
    }

    private void showDialog(Context appContext){
        QXLogUtils.i("KeepAliveService" ,"showDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.network_dialog_style);
        // The dialog is built and shown only when QXActivityManager reports the app is not in the
        // foreground.
        if (!QXActivityManager.getInstance().isRunningForeground(appContext)) {
            QXLogUtils.i("KeepAliveService" ,"isAppRunningForeground");
            final AlertDialog dialog = builder
                    .setCancelable(true)
                    .create();
            // From Android O, apps must use TYPE_APPLICATION_OVERLAY for windows over other apps,
            // and older releases use TYPE_SYSTEM_ALERT; both need the draw-over-other-apps
            // permission, or show() throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                //noinspection deprecation
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            View view = LayoutInflater.from(appContext).inflate(R.layout.view_dialog_network_change,null);
            ImageView closeBtn = view.findViewById(R.id.imgDialogNetworkChangeClose);
            TextView clearBtn = view.findViewById(R.id.tvDialogNetworkChangeBtn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent jumpToMain = new Intent(appContext,LauncherActivity.class);
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK;
                    // without it startActivity throws.
                    jumpToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(jumpToMain);
                }
            });
            dialog.show();
            // Done after show(), because the dialog's own setup runs during show() and would
            // otherwise replace this layout size and content view.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            Display d = dialog.getWindow().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
            // Width and height come from the default display in pixels, so the dialog covers the
            // whole screen, e.g. 1080 by 2340 on a screen of that size.
            layoutParams.width = d.getWidth();
            layoutParams.height = d.getHeight();
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().setContentView(view);
        }
    }

    /*
    *添加网络链接监听
    * */
    private void addNetworkChangedListener(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the service's own context, so it stays active until
        // removeNetworkChangedListener unregisters it.
        registerReceiver(mReceiver,intentFilter);
    }
    /*
    * 删除网络链接监听
    * */
    private void removeNetworkChangedListener(){
        unregisterReceiver(mReceiver);
    }
}
