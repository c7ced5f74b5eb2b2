/*
 * Turns a MsgEntity into a system notification that opens HomeActivity when tapped. showNotify
 * rejects a null message, or one with neither title nor content. It builds the launch intent
 * carrying the message and hands it to showNotification, which has generateNotification build the
 * notification and then posts it. One lazily created instance holds the NotificationManager used
 * for both channel creation and posting, so the application instance must exist before the first
 * getInstance call. The message's hashCode serves as the notification id throughout.
 */
package com.jaltetix.wifi.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.MsgEntity;
import com.jaltetix.wifi.ui.home.HomeActivity;
import com.jaltetix.wifi.utils.QXLogUtils;

/**
 * 通知管理服务。
 */
public class QXNotificationManager {
    private static final String TAG = "QXNotificationManager";

    private static QXNotificationManager mInstance;

    private NotificationManager mNotificationManager;

    private QXNotificationManager() {
        // Taken from the application context rather than the caller's context, so the manager does
        // not depend on whichever activity first asks for it.
        mNotificationManager = (NotificationManager) QXApplication.getInstance()
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Creates the single instance on first use; later calls return the same object and its
     * NotificationManager.
     */
    public static QXNotificationManager getInstance() {
        if (mInstance == null) {
            mInstance = new QXNotificationManager();
        }
        return mInstance;
    }

    /**
     * 校验数据合法性，判断是否需要展示通知。
     *
     * @param context  context
     * @param msgEntity msgEntity
     */
    public void showNotify(Context context, MsgEntity msgEntity) {
        QXLogUtils.i(TAG, "showNotify() msgEntity = " + msgEntity);

        if (msgEntity == null) {
            QXLogUtils.i(TAG, "showNotify() failed, data is null.");
            return;
        }
        // Checked before the "新消息" fallback below, which would otherwise hide an empty message.
        if (TextUtils.isEmpty(msgEntity.getTitle()) && TextUtils.isEmpty(msgEntity.getContent())) {
            QXLogUtils.i(TAG, "showNotify() failed, title and content are empty.");
            return;
        }

        // Tapping opens HomeActivity with this custom action, and the whole MsgEntity travels as
        // an extra keyed by its class's canonical name, so the receiving side must read it with
        // that same key.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("com.jaltetix.wifi.ACTION_NOTIFY_TASK");
        intent.putExtra(MsgEntity.class.getCanonicalName(), msgEntity);

        // The intent is launched through a PendingIntent from the notification shade, outside any
        // existing activity's task, which requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Example: an empty title with content "ready" posts title "新消息" and content "ready". The
        // id is msgEntity.hashCode(), so two messages with equal hash codes share one notification
        // slot and the later replaces the earlier.
        showNotification(
                context,
                intent,
                !TextUtils.isEmpty(msgEntity.getTitle()) ? msgEntity.getTitle() : "新消息",
                msgEntity.getContent(),
                msgEntity.hashCode()
        );
    }

    /**
     * 展示通知。
     *
     * @param intent  设置点击通知的意图，发给HomeActivity。
     * @param title   标题
     * @param content 内容
     */
    private void showNotification(Context context, Intent intent, String title, String content, int notifyId) {
        if((TextUtils.isEmpty(title)&&TextUtils.isEmpty(title.trim())) &&
                (TextUtils.isEmpty(content)&&TextUtils.isEmpty(content.trim()))){
            QXLogUtils.d(TAG, "showNotification  title和content===null");
            return;
        }
        // 发送一个通知
        Notification notification = generateNotification(context, intent, title, content, notifyId);
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        mNotificationManager.notify(notifyId, notification);
    }

    private Notification generateNotification(Context context, Intent intent, String title,
                                    String content, int notifyId) {

        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // builder's channel id. Recreating an existing channel id only updates its name and keeps
        // the user's settings, so this runs before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id comes from QXApplication.getAppChannel(), the same id the builder
            // below uses; the two must match for the notification to land in the created channel.
            NotificationChannel channel = new NotificationChannel(QXApplication.getInstance().getAppChannel(),
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
        // notifyId is also the PendingIntent request code, so each id keeps its own intent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an intent with the same code.
        //定义一个PendingIntent
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // 用NotificationCompat.Builder构造通知，然后配置各项属性
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, QXApplication.getInstance().getAppChannel())
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_launcher)                                                                                                                                                                                     // 设置通知小图标
                .setTicker(title)                                                                                                                                                                                     // 设置状态栏提示文字
                .setWhen(System.currentTimeMillis())                                                                                                                                                                                     // 设置通知发送时间
                .setContentTitle(title)                                                                                                                                                                                     // 设置通知标题
                .setContentText(content)                                                                                                                                                                                     // 设置通知内容
                .setAutoCancel(true);
        // setAutoCancel(true) removes the notification once it is tapped.
        return builder.build();
    }
}
