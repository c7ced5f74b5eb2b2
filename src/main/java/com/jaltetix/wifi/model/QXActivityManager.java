/*
 * Keeps one static stack of live BaseActivity instances and offers lookup, finishing, close-all,
 * exit and restart on top of it, plus static helpers that open each screen of the app. Callers
 * push pages with addActivity, and the finish methods remove a page from the stack before or while
 * finishing it. The newest push is treated as the current page. The stack is static, so it is
 * shared no matter how the manager is obtained. Most open-page helpers go through
 * startActivityWithAnim with 0, 0, which keeps the system's default transition; the notification
 * and agreement pages route through QXURLRouteManager instead.
 */
package com.jaltetix.wifi.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.bean.common.MsgEntity;
import com.jaltetix.wifi.ui.LauncherActivity;
import com.jaltetix.wifi.ui.QXWebViewActivity;
import com.jaltetix.wifi.ui.clearmemory.BatteryActivity;
import com.jaltetix.wifi.ui.clearmemory.ClearMemoryActivity;
import com.jaltetix.wifi.ui.clearmemory.CoolingDownActivity;
import com.jaltetix.wifi.ui.clearmemory.KillProgressActivity;
import com.jaltetix.wifi.ui.home.HomeActivity;
import com.jaltetix.wifi.ui.netspeed.NetSpeedActivity;
import com.jaltetix.wifi.ui.permission.PermissionActivity;
import com.jaltetix.wifi.ui.setting.AboutActivity;
import com.jaltetix.wifi.ui.test.ProjectTestActivity;
import com.jaltetix.wifi.ui.wifi.AntiRubbingNetActivity;
import com.jaltetix.wifi.ui.wifi.WifiDetailsActivity;
import com.jaltetix.wifi.utils.QXLogUtils;

import java.util.List;
import java.util.Stack;

/**
 * 管理Activity的类
 * <p>
 */

public class QXActivityManager {
    private static String TAG = "QXActivityManager";

    private static QXActivityManager mInstance = null;
    /**
     * Ordered oldest first; lastElement() is the most recently pushed page.
     */
    private static Stack<BaseActivity> mStack = new Stack<>();

    private QXActivityManager() {

    }

    /**
     * Asks for at most one task and returns the class name of its top activity, or null when the
     * list is null or empty.
     */
    private  String getTopActivityName(Context context){
        String topActivityClassName=null;
        ActivityManager activityManager =
                (ActivityManager)(context.getSystemService(Context.ACTIVITY_SERVICE )) ;
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
        if(runningTaskInfos != null && !runningTaskInfos.isEmpty())
        {
            ComponentName topActivity=runningTaskInfos.get(0).topActivity;
            topActivityClassName=topActivity.getClassName();
        }
        return topActivityClassName;
    }

    /**
     * 启动指定页面
     *
     * @param context
     * @param intent:
     * @param enterAnim：进入动画ID 不大于0表示默认系统动画
     * @param exitAnim：退出动画ID 不大于0表示默认系统动画
     */
    private static void startActivityWithAnim(Context context, Intent intent, int enterAnim, int exitAnim) {
        // The activity is started first, and the transition is overridden only afterwards. That
        // happens only when context is an Activity and both ids are positive; every caller here
        // passes 0, 0, so the default animation is kept.
        context.startActivity(intent);
        if (context instanceof Activity && enterAnim > 0 && exitAnim > 0) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * 启动指定页面
     *
     * @param context
     * @param intent:
     * @param requestCode:
     * @param enterAnim：进入动画ID 不大于0表示默认系统动画
     * @param exitAnim：退出动画ID 不大于0表示默认系统动画
     */
    private static void startActivityForResultWithAnim(Context context, Intent intent, int requestCode, int enterAnim, int exitAnim) {
        // A non-Activity context cannot receive a result, so it falls back to startActivity,
        // dropping requestCode and any animation.
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            act.startActivityForResult(intent, requestCode);
            if (enterAnim > 0 && exitAnim > 0) {
                act.overridePendingTransition(enterAnim, exitAnim);
            }
        } else {
            context.startActivity(intent);
        }
    }

    /*
     * 功能：拉起QQ群
     * 参数：
     *     要跳转到的群的key details
     * 返回值:
     *       无
     * */
    protected static void openQQQun(Context context, String details) {
        QXLogUtils.i(TAG, "openQQServicePage() key = " + details);
        // An empty or null key returns without launching anything.
        if (TextUtils.isEmpty(details)) {
            return;
        }
        Intent intent = new Intent();
        // The key is appended to the end of an mqqopensdkapi URI whose embedded url parameter is
        // already percent-encoded.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+details));
        try {
            // Any exception from startActivity, such as no installed app handling the scheme, is
            // swallowed, so the call then does nothing visible.
            context.startActivity(intent);
        }catch (Exception e){

        }

    }

    /**
     * uri is used as a package name. The result is true only when getPackageInfo returns a value;
     * a missing package throws, which is logged and yields false.
     */
    public static boolean isAppInstalled(Context context, String uri){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(uri, 0);
            if(packageInfo !=null){
                return true;
            }
        }catch (Exception ex){
            QXLogUtils.w(TAG, "isAppInstalled(),"+ex.toString());
        }
        return false;
    }
    /**
     * @return 单例
     */
    public static QXActivityManager getInstance() {
        // Created lazily on the first call, and later calls return that same instance.
        if (mInstance == null) {
            mInstance = new QXActivityManager();
        }
        return mInstance;
    }


    /**
     * push指定的页面进入任务栈
     */
    public void addActivity(BaseActivity act) {
        QXLogUtils.i(TAG, "addActivity() Page : " + act.getClass());
        if (mStack == null) {
            mStack = new Stack<>();
        }
        // No duplicate check is made, so pushing the same instance twice stores it twice.
        mStack.add(act);
    }

    /**
     * push指定的页面进入任务栈
     *
     * @param singlePageInstance:是否单例模式
     * @param act
     */
    public void addActivity(boolean singlePageInstance, BaseActivity act) {
        QXLogUtils.i(TAG, "addActivity() disableAOtherInstance = " + singlePageInstance + ", Page : " + act.getClass());
        if (mStack == null) {
            mStack = new Stack<>();
        }

        //单例模式下关闭栈中已有的同类页面
        if (singlePageInstance) {
            // Removing an entry shifts later ones left, so --index followed by index++ re-checks
            // the same slot. For example, [A1, B, A2] plus A3 removes A1, keeps B, removes A2 and
            // ends as [B, A3]. Matching uses exact class equality, so subclasses are not closed.
            int index = 0;
            while (index < mStack.size()) {
                Activity a = mStack.get(index);
                if (a.getClass().equals(act.getClass())) {
                    a.finish();
                    mStack.remove(a);
                    --index;
                    QXLogUtils.i(TAG, "pushPage close a.getClass() = " + a.getClass());
                }
                index++;
            }
        }
        mStack.add(act);
    }
    /**
     * @return 最新压入Stack的Page对象
     */
    public BaseActivity getCurrentActivity() {
        // Reads the top without removing it, and gives null when the stack is empty.
        return mStack != null && mStack.size() > 0 ? mStack.lastElement() : null;
    }

    /**
     * 停止指定的Page对象
     */
    public void finishActivity(BaseActivity act) {
        QXLogUtils.i(TAG, "finishActivity()  Page : " + ((act != null) ? act.getClass().getName() : " is null"));

        if (act != null) {
            // With an empty stack this returns without calling finish() on act.
            if (!hasActivity()) {
                return;
            }
            // Removes the first occurrence only; act is finished even when it was not in the
            // stack.
            mStack.remove(act);
            act.finish();
        }
    }

    /**
     * 停止指定页面
     *
     * @param cls
     */
    public void finishActivity(Class<?> cls) {
        QXLogUtils.i(TAG, "finishActivity()  Page : " + ((cls != null) ? cls.getName() : " is null"));
        if (!hasActivity()) {
            return;
        }
        // Only the oldest matching page is closed. The break right after finishActivity stops the
        // iterator from continuing over a stack that was just modified.
        for (BaseActivity page : mStack) {
            if (page.getClass().equals(cls)) {
                finishActivity(page);
                break;
            }
        }
    }

    /**
     * 弹出Stack中的所有Page
     */
    public void finishAllActivity() {
        QXLogUtils.i(TAG, "finishAllActivity()");
        if (!hasActivity()) {
            return;
        }
        // Entries are finished oldest first, null entries are skipped, and the stack is cleared in
        // one step afterwards.
        int size = mStack.size();
        for (int i = 0; i < size; i++) {
            if (null != mStack.get(i)) {
                mStack.get(i).finish();
            }
        }
        mStack.clear();
    }

    /**
     * @return 判断是否有页面对象
     */
    public boolean hasActivity() {
        return mStack != null && !mStack.isEmpty();
    }

    /**
     * @return 判断是否存在指定的页面对象
     */
    public boolean hasActivity(Class clazz) {
        if(mStack != null && !mStack.isEmpty()){

            for (Activity a : mStack){
                // Compares canonical class names rather than Class objects.
                if(a.getClass().getCanonicalName().equals(clazz.getCanonicalName())){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 获得栈中指定类的页面
     *
     * @param cls
     * @return
     */
    public BaseActivity getActivity(Class<?> cls) {
        QXLogUtils.i(TAG, "getActivity() Page = " + ((cls != null) ? cls.getName() : " is null"));
        if (!hasActivity()) {
            return null;
        }
        // Scans from the bottom, so the oldest instance of cls is returned.
        for (int i = 0; i < mStack.size(); ++i) {
            BaseActivity a = mStack.get(i);
            if (a.getClass().equals(cls)) {

                return a;
            }
        }
        return null;
    }

    /**
     * 关闭除了指定以外的全部页面
     *
     * @param cls
     */
    public void closeOthersPage(Class<?> cls) {
        QXLogUtils.i(TAG, "closeOthersPage() Page = " + ((cls != null) ? cls.getName() : " is null"));
        if (!hasActivity()) {
            return;
        }
        // finishActivity removes a, shifting later entries left, so --i re-examines the same
        // index. For example, with [Home, A, B] and cls Home, A and then B are removed, leaving
        // [Home]. Null entries are skipped and stay in the stack.
        for (int i = 0; i < mStack.size(); ++i) {
            BaseActivity a = mStack.get(i);
            if (a != null && !a.getClass().equals(cls)) {
                finishActivity(a);
                --i;
            }
        }
    }

    /**
     * @return 当前Stack中页面的数量
     */
    public int size() {
        // Returns the stack size, or 0 when the stack is null.
        return mStack != null && mStack.size() >= 1 ? mStack.size() : 0;
    }

    /**
     * 强制退出程序
     */
    public void AppExit(Context context) {
        QXLogUtils.i(TAG, "AppExit() ");

        try {
            finishAllActivity();
            // Tracked pages are finished before the process ends. If getSystemService or
            // restartPackage throws, the exception is swallowed and System.exit is never reached.
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception ex) {

        }
    }

    /**
     * 应用重启
     */
    public void AppRestart(Context mContext) {
        QXLogUtils.i(TAG, "AppRestart() ");

        try {
            finishAllActivity();
            Intent intent = new Intent(mContext, LauncherActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the launcher start from a context that may not be an
            // Activity. The start request is issued before System.exit ends the current process.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            System.exit(0);
        } catch (Exception e) {

        }
    }

    /**
     * 仅仅Kill应用
     */
    public void killApp(Context mContext) {
        QXLogUtils.i(TAG, "killApp() ");

        // Kills the current process without finishing or clearing the tracked stack.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 判断当前App 是否处在前台
     **/
    public boolean isRunningForeground(Context context) {
        if(context == null){
            return false;
        }
        String currentPackageName = context.getPackageName();
        String topActivityName = getTopActivityName(context);

        QXLogUtils.i(TAG, "packageName = " + currentPackageName+",topActivityClassName = "+topActivityName);
        if (currentPackageName != null && topActivityName != null) {
            // Foreground means the top activity's class name begins with this package name. For
            // example, package com.jaltetix.wifi and top activity
            // com.jaltetix.wifi.ui.home.HomeActivity give true; a null name from either side gives
            // false.
            return topActivityName.startsWith(currentPackageName);
        }

        return false;
    }

    /**
     * 打开首页
     */
    public static void openHomePage(Context context) {
        QXLogUtils.i(TAG, "openHomePage()");
        startActivityWithAnim(context, new Intent(context, HomeActivity.class), 0, 0);
    }

    /**
     * 打开关于界面
     */
    public static void openAboutPage(Context context) {
        QXLogUtils.i(TAG, "openAboutPage()");
        startActivityWithAnim(context, new Intent(context, AboutActivity.class), 0, 0);
    }

    /**
     * 打开任意网页界面
     */
    public static void openWebViewPage(Context mContext, String title, String mUrl) {
        QXLogUtils.i(TAG, "openWebViewPage() title = " + title + ", url = " + mUrl);

        Intent intent = new Intent(mContext, QXWebViewActivity.class);
        // The title and URL travel to QXWebViewActivity as these two string extras.
        intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
        intent.putExtra("EXTRA_WEBVIEW_URL", mUrl);
        startActivityWithAnim(mContext, intent, 0, 0);
    }


    /**
     * 打开通知\行为详情界面
     */
    public static void openNotifyActionDetailsPage(Context context, MsgEntity notify) {
        QXLogUtils.i(TAG, "openNotifyActionDetailsPage() notify  = " + notify);
        // A null notification or an empty URL only logs a warning. Otherwise the title and URL go
        // to QXURLRouteManager.openUrl, which decides how to open them.
        if (notify == null || TextUtils.isEmpty(notify.getUrl())) {
            QXLogUtils.w(TAG, "openNotifyActionDetailsPage() failed notify is invalid");
        } else {

            QXURLRouteManager.openUrl(context, notify.getTitle(), notify.getUrl());
        }
    }

    public static void openProjectTestPage(Context context) {
        QXLogUtils.i(TAG, "openProjectTestPage() ");

        startActivityWithAnim(context, new Intent(context, ProjectTestActivity.class), 0, 0);
    }

    /**
     * 打开用户协议页面
     */
    public static void openUserRegisterRulesPage(Context context) {
        String title = "用户隐私协议";
        String url = "http://static.app.example/app/wifihelper/agreement/privacy.html";
        // The fixed agreement URL goes through the same router as notification links, not straight
        // to the web view page.
        QXURLRouteManager.openUrl(context, title, url);
    }

    /**
     * 打开网速界面
     */
    public static void openNetSpeedPage(Context context) {
        QXLogUtils.i(TAG, "openNetSpeedPage()");
        startActivityWithAnim(context, new Intent(context, NetSpeedActivity.class), 0, 0);
    }

    /**
     * 打开WiFi详情界面
     */
    public static void openWifiDetailsPage(Context context) {
        QXLogUtils.i(TAG, "openWifiDetailsPage()");
        startActivityWithAnim(context, new Intent(context, WifiDetailsActivity.class), 0, 0);
    }

    /**
     * 打开内存管理界面
     */
    public static void openClearMemoryPage(Context context) {
        QXLogUtils.i(TAG, "openClearMemoryPage()");
        startActivityWithAnim(context, new Intent(context, ClearMemoryActivity.class), 0, 0);
    }

    /**
     * 权限管理主界面
     * @param context
     */
    public static void openPermissionPage(Context context) {
        QXLogUtils.i(TAG, "openClearMemoryPage()");
        startActivityWithAnim(context, new Intent(context, PermissionActivity.class), 0, 0);
    }

    /** 打开 KillProgress界面 */
    public static void openKillProgressPage(Context context) {
        QXLogUtils.i(TAG, "openKillProgressPage() ");
        startActivityWithAnim(context, new Intent(context, KillProgressActivity.class), 0, 0);
    }

    /** 打开电池界面 */
    public static void openBatteryPage(Context context) {
        QXLogUtils.i(TAG, "openBatteryPage()");
        startActivityWithAnim(context, new Intent(context, BatteryActivity.class), 0, 0);
    }

    /** 手机降温 */
    public static void openCoolingDownPage(Context context) {
        QXLogUtils.i(TAG, "openCoolingDownPage()");
        startActivityWithAnim(context, new Intent(context, CoolingDownActivity.class), 0, 0);
    }

    /** 打开防蹭网界面 */
    public static void openAntiRubbingNetPage(Context context) {
        QXLogUtils.i(TAG, "openAntiRubbingNetPage()");
        startActivityWithAnim(context, new Intent(context, AntiRubbingNetActivity.class), 0, 0);
    }
}
