/*
 * Routes page timing, custom events and user sign-in state to the Umeng analytics SDK through one
 * lazily created instance. preInit must run before init: it turns reporting on and pre-initializes
 * UMConfigure with an app key and the application's channel. init then sets the page collection
 * mode and turns SDK logging off. Every reporting method checks isUmengAnalyticsEnabled first and
 * does nothing when it is false, and the int-id event overloads resolve a string resource and
 * delegate to the String versions.
 */
package com.jaltetix.wifi.model;

import android.content.Context;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

/**
 * 统计管理服务
 */
public class QXStatisticsManager {

    private String TAG = "QXStatisticsManager";

    private static QXStatisticsManager mInstance;

    /**
     * Gate for all reporting calls; it starts true and preInit sets it true again.
     */
    private boolean isUmengAnalyticsEnabled = true;

    private QXStatisticsManager() {

    }

    public static QXStatisticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new QXStatisticsManager();
        }
        return mInstance;
    }

    /**
     * 预初始化，与{@link #init(Context)} 有调用的先后关系。
     *
     * @param context context
     */
    public void preInit(Context context) {
        isUmengAnalyticsEnabled = true;
        preInitUmeng(context);
    }

    /**
     * 友盟需要在此处初始化
     *
     * @param context context
     */
    private void preInitUmeng(Context context) {
        // The channel comes from QXApplication.getAppChannel(), the same value used for the
        // notification channel and the Bugly channel.
        UMConfigure.preInit(
                context,
                "YOUR_UMENG_APP_KEY",// AppKey
                QXApplication.getInstance().getAppChannel()
        );
    }

    /**
     * 与{@link #preInit(Context)} 需要遵循相应调用时机的先后关系。
     *
     */
    public void init(Context context) {
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        UMConfigure.setLogEnabled(false);
    }

    /**
     * 一级页面的onResume 方法， 页面统计时长
     *
     * @param context context
     */
    public void onResume(Context context) {
        if (isUmengAnalyticsEnabled) {
            MobclickAgent.onResume(context);
        }
    }

    /**
     * 一级页面的OnPause 方法，页面统计时长
     *
     * @param context context
     */
    public void onPause(Context context) {
        if (isUmengAnalyticsEnabled) {
            MobclickAgent.onPause(context);
        }
    }

    /**
     * 注意：以下方法请谨慎对待，必须保证执行顺序。
     * 先调用{@link #onResume(Context)} 再调用{@link #onPageStart(Context, String)} ，并且要成对。
     *
     * @param context context
     */
    public void onPageStart(Context context, String pageId) {
        if (isUmengAnalyticsEnabled) {
            MobclickAgent.onPageStart(pageId);
        }
    }

    public void onPageEnd(Context context, String pageId) {
        if (isUmengAnalyticsEnabled) {
            MobclickAgent.onPageEnd(pageId);
        }
    }

    /**
     * 当app要退出的时候调用。
     */
    public void onAppExit() {
        // Reports through the application instance, so no page context is needed when the process
        // ends.
        if (isUmengAnalyticsEnabled) {
            MobclickAgent.onKillProcess(QXApplication.getInstance());
        }
    }

    /**
     * 在不需要统计页面时间时的事件，在一些dialog中进行，或者非一级页面的tab页切换等。
     * 请注意，在相同事件名称下的value，需要同一指定方法，否则数据会不准确，无法统计数据。
     *
     * @param eventId   事件注册的Id，需要唯一，在相同事件下，value的值需要同意制定的方案。
     * @param hashMap 多个状态下的值。
     */
    public void onEvent(Context context, String eventId, HashMap<String, String> hashMap) {
        QXLogUtils.i(TAG, "onEvent() registeredId = " + eventId + ",properties = " + hashMap);
        if (isUmengAnalyticsEnabled) {
            // A null or empty map falls back to the event without properties, so onEvent(ctx,
            // "id", new HashMap<>()) reports the same as onEvent(ctx, "id").
            if (hashMap != null && hashMap.size() > 0) {
                MobclickAgent.onEvent(context, eventId, hashMap);
            } else {
                MobclickAgent.onEvent(context, eventId);
            }
        }

    }

    /**
     * 事件，无额外属性，如，购买行为。
     *
     * @param eventId 事件Id，需要唯一
     */
    public void onEvent(Context context, String eventId) {
        QXLogUtils.i(TAG, "onEvent() registeredId = " + eventId);
        if (isUmengAnalyticsEnabled) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    /**
     * 以字符串资源作为事件Id的事件，带额外属性。
     *
     * @param eventId 事件Id的字符串资源Id
     */
    public void onEvent(Context context, int eventId, HashMap<String, String> hashMap) {
        if (isUmengAnalyticsEnabled) {
            // Resolves the string resource through the given context; the String overload then
            // checks the flag again and logs.
            onEvent(context, context.getString(eventId), hashMap);
        }
    }

    public void onEvent(Context context, int eventId) {
        if (isUmengAnalyticsEnabled) {
            onEvent(context, context.getString(eventId));
        }
    }

    /**
     * 用户注册。
     *
     * @param userId userId ,用户id
     */
    public void onUserRegister(Context context, String userId) {
        QXLogUtils.i(TAG, "onUserRegister() userId = " + userId);
        if (isUmengAnalyticsEnabled) {
            // Registration and login both call onProfileSignIn with the user id, so the two report
            // identically.
            MobclickAgent.onProfileSignIn(userId);
        }
    }

    /**
     * 用户登录之后，以及进入软件时的自动登录。
     *
     * @param userId 用户Id
     */
    public void onUserLogin(Context context, String userId) {
        QXLogUtils.i(TAG, "onUserLogin() userId = " + userId);
        if (isUmengAnalyticsEnabled) {
            MobclickAgent.onProfileSignIn(userId);
        }
    }

    /**
     * 用户退出登录。
     *
     */
    public void onUserLogout(Context context) {
        QXLogUtils.i(TAG, "onUserLogout()");
        if (isUmengAnalyticsEnabled) {
            // Ends the profile session begun by onProfileSignIn in onUserRegister or onUserLogin.
            MobclickAgent.onProfileSignOff();
        }
    }
}
