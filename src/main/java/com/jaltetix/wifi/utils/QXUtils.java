/*
 * Collects stateless static helpers: device and JVM property lookups, lenient string-to-number
 * parsing that logs and falls back to a caller default, dp/px conversion, screen size, network
 * type detection, asset reading, soft keyboard control and a check for whether the app's core
 * service is running. The helpers share no state beyond the log tag, so they may be called in any
 * order. Most helpers that take a Context need it non-null, while dip2px, px2dip and
 * checkServiceIsAlive handle a null one.
 */
package com.jaltetix.wifi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QXUtils {
    private static String TAG = "QXUtils";

    public static String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBuildModel() {
        return Build.MODEL;
    }

    public static String getDeviceBuildID() {
        return Build.ID;
    }

    /**
     * Each property lookup returns "" instead of null when the JVM does not define the property.
     */
    public static String getPropertyJVMName() {
        return System.getProperty("java.vm.name", "");
    }

    public static String getPropertyJVMVersion() {
        return System.getProperty("java.vm.version", "");
    }

    public static String getPropertyOSName() {
        return System.getProperty("os.name", "");
    }

    public static String getPropertyOSArch() {
        return System.getProperty("os.arch", "");
    }

    public static String getPropertyOSVersion() {
        return System.getProperty("os.version", "");
    }

    /**
     * Searches the running app processes for the given pid and returns that process's name. It
     * returns null when the system gives no list or no process has that pid.
     */
    public static String getProcessNameByPid(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager
                .getRunningAppProcesses();
        if (processList == null)
            return null;

        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * The pattern must match the whole string, so only strings of one or more ASCII digits pass:
     * "123" is true, while "", "-5", "1.0" and " 7" are false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Parses through Double and then casts, so decimals are truncated toward zero and exponent
     * forms work: "3.9" gives 3, "-2.7" gives -2 and "1e3" gives 1000. Values outside the int
     * range saturate to Integer.MAX_VALUE or MIN_VALUE, and "NaN" gives 0. Null, empty or
     * unparsable input returns defaultValue, and only the unparsable case is logged.
     */
    public static int formatStringToInteger(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        int ret = defaultValue;

        try {
            ret = (int) (Double.parseDouble(value));
        } catch (NumberFormatException e) {
            QXLogUtils.e(TAG, "formatStringToInteger failed, [" + value
                    + "]," + e.toString());
        }
        return ret;
    }

    /**
     * Unlike formatStringToInteger this uses Long.parseLong. So "3.9", "1e3" or a value outside
     * the long range fails, is logged and returns defaultValue.
     */
    public static long formatStringToLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        long ret = defaultValue;

        try {
            ret = Long.parseLong(value);
        } catch (NumberFormatException e) {
            QXLogUtils.e(TAG, "formatStringToLong failed, [" + value
                    + "]," + e.toString());
        }
        return ret;
    }

    /**
     * Null or empty input returns defaultValue silently; text that Float.parseFloat rejects
     * returns it after logging.
     */
    public static float formatStringToFloat(String value, float defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        float ret = defaultValue;

        try {
            ret = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            QXLogUtils.e(TAG, "formatStringToFloat failed, [" + value
                    + "]," + e.toString());
        }
        return ret;
    }

    /**
     * Same fallback rules as the float variant, using full double precision.
     */
    public static double formatStringToDouble(String value, double defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        double ret = defaultValue;

        try {
            ret = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            QXLogUtils.e(TAG, "formatStringToDouble failed, ["
                    + value + "]," + e.toString());
        }
        return ret;
    }

    /**
     * Scales by the display density and adds 0.5 before truncating, which rounds positive results
     * to the nearest pixel. For example, density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, so 21.
     * With a null context it logs and returns the input truncated and unscaled.
     */
    public static int dip2px(Context context, float dipValue) {
        if (context == null) {
            QXLogUtils.w(TAG, "dip2px() failed,context is null.");
        } else {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dipValue * scale + 0.5f);
        }
        return (int) dipValue;
    }

    /**
     * Reverses dip2px with the same rounding: density 3.0 and 100 px give 33.33 + 0.5 = 33.83, so
     * 33. A null context returns the input truncated.
     */
    public static int px2dip(Context context, float pxValue) {
        if (context == null) {
            QXLogUtils.w(TAG, "px2dip() failed,context is null.");
        } else {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (pxValue / scale + 0.5f);
        }
        return (int) pxValue;
    }

    /**
     * Reports the default display size in pixels through the deprecated Display getters, which is
     * why the warnings are suppressed.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
    }

    /**
     * Returns "WiFi", or "2G", "3G" or "4G" for mobile data based on the telephony subtype. It
     * returns "" when no network is connected, for other connection types, or for a mobile subtype
     * not listed in the switch.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if ((info != null) && info.isConnected()) {
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "WiFi";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int mobileType = telephonyManager.getNetworkType();
                switch (mobileType) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G";
                }
            }
        }
        return "";
    }

    /**
     * Unlike getNetworkType this tests isAvailable rather than isConnected. No active network, an
     * unavailable one, or any exception during the lookup gives TYPE_NET_WORK_DISABLED. Any
     * connection type other than mobile reaches the final return and is reported as TYPE_WIFI.
     */
    public static NET_TYPE getNetType(Context context) {

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo == null || !networkInfo.isAvailable()) {
                return NET_TYPE.TYPE_NET_WORK_DISABLED;
            }

            int internetType = networkInfo.getType();

            if (internetType == ConnectivityManager.TYPE_WIFI) {
                return NET_TYPE.TYPE_WIFI;
            } else if (internetType == ConnectivityManager.TYPE_MOBILE) {
                return NET_TYPE.TYPE_MOBILE;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return NET_TYPE.TYPE_NET_WORK_DISABLED;
        }

        return NET_TYPE.TYPE_WIFI;
    }

    public enum NET_TYPE {
        /**
         * 无网络
         */
        TYPE_NET_WORK_DISABLED,

        /**
         * 中国移动，联通 wap接入
         */
        TYPE_CM_CU_WAP,

        /**
         * 中国电信wap接入
         */
        TYPE_CT_WAP,

        /**
         * wifi接入
         */
        TYPE_WIFI,

        /**
         * 移动互联网接入 ,中国移动，联通，电信 3g接入
         */
        TYPE_MOBILE
    }

    /**
     * Reads a text asset line by line and joins the lines with no separator, because readLine
     * strips line endings: "a\nb" comes back as "ab". Bytes are decoded with the platform default
     * charset. An empty name returns "" without opening anything, and a missing asset or read
     * error is thrown to the caller.
     */
    public static String readTextFromAssets(Context context, String fileName)
            throws Exception {
        QXLogUtils.d(TAG, "readTextFromAssets(), fileName = " + fileName);
        if (TextUtils.isEmpty(fileName)) {
            QXLogUtils.e(TAG, "fileName is null");
            return "";
        }

        InputStream inputStream = context.getResources().getAssets().open(fileName);
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader br = new BufferedReader(isr);
        StringBuffer sb = new StringBuffer("");
        String read;
        try {
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
        } finally {
            // Closing the BufferedReader also closes the reader and asset stream beneath it.
            br.close();
        }
        return sb.toString();
    }

    /**
     * Does nothing for a null view. Otherwise it asks the input method manager to hide the
     * keyboard for the view's window token, with no flags.
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED requests the keyboard even when the user did not explicitly ask for it.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Reports whether any running service has a class name containing the core service's qualified
     * name. The match is by substring, so a longer name that includes it also counts. A null
     * context, a null manager or an empty service list gives false.
     */
    public static boolean checkServiceIsAlive(Context context) {
        QXLogUtils.i(TAG, "checkServiceIsAlive() ");
        if (context == null) {
            QXLogUtils.w(TAG, "checkServiceIsAlive() failed,context is null.");
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            QXLogUtils
                    .w(TAG, "checkServiceIsAlive() failed,activityManager is null.");
            return false;
        }

        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        if (serviceList == null || serviceList.isEmpty()) {
            QXLogUtils.w(TAG, "checkServiceIsAlive() failed,serviceList is empty.");
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
        	QXLogUtils.d(TAG, "service name is " + serviceList.get(i).service.getClassName());
        	
            if (serviceList.get(i).service.getClassName().contains(
                    "com.jaltetix.wifi.QXCoreService")) {
                return true;
            }

        }
        return false;
    }
    
    /**
     * Always returns the fixed value "test".
     */
    public static String getAppDefaultChannel(){
		return "test";
    }
    
}
