/*
 * Sets up the Bugly library: init calls initBugly, which initializes Bugly with an app id and then
 * sets its channel from QXApplication.getAppChannel(), the same channel the analytics setup uses.
 * The instance is created lazily and holds no state beyond its tag.
 */
package com.jaltetix.wifi.model;

import android.content.Context;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.tencent.bugly.Bugly;

/**
 * 第三方管理中心。由于引入了较多的三方库，这些库的管理将统一由这个管理中心进行管理。
 *
 */
public class QXThirdPartManager {

    private String TAG = "QXThirdPartManager";

    private static QXThirdPartManager mInstance;

    private QXThirdPartManager() {

    }

    public static QXThirdPartManager getInstance() {
        if (mInstance == null) {
            mInstance = new QXThirdPartManager();
        }
        return mInstance;
    }

    /**
     * 所有的方法都由这里调用。
     *
     * @param context context
     */
    public void init(Context context) {
        initBugly(context);
        QXLogUtils.i(TAG, "init()");
    }

    /**
     * 初始化Bugly并设置渠道。
     *
     * @param context context
     */
    public void initBugly(Context context) {
        QXLogUtils.i(TAG, "initBugly()");
        Bugly.init(context,
                "YOUR_BUGLY_APP_ID",
                false);
        Bugly.setAppChannel(context, QXApplication.getInstance().getAppChannel());
    }
}
