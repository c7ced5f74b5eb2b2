/*
 * Bridges page JavaScript in a QXWebView to app data. Methods marked @JavascriptInterface take a
 * caller-supplied uin, build a reply map of status, msg, key and value, and pass it to
 * sendMessage. sendMessage turns the map into JSON, and msgToJs calls the page's msgToJS(func,
 * uin, json) on the UI thread. getInfo looks up a value by key on a background thread named after
 * the key and tracked in threadList, so a repeat request for the same key is dropped while the
 * first is running. The lookup invokes, by reflection, the public method whose JsBridgeGetInfo
 * value equals the key.
 */
package com.jaltetix.wifi.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.bean.LocationEntity;
import com.jaltetix.wifi.model.QXDbManager;
import com.jaltetix.wifi.model.QXDeviceInfoManager;
import com.jaltetix.wifi.model.QXLocationManager;
import com.jaltetix.wifi.utils.QXLogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class JsBridge {
    private String TAG = "JsBridge";
    private QXWebView webView;
    private Context context;
    private QXLocationManager.QXLocationListener locationListener;
    /**
     * Holds the getInfo threads still running, named by key. CopyOnWriteArrayList lets getInfo
     * iterate the list while finished threads remove themselves from other threads.
     */
    private List<Thread> threadList = new CopyOnWriteArrayList<Thread>();

    public JsBridge(QXWebView webView) {
        this.webView = webView;
        this.context = webView.getContext();
    }

    private void addThread(Thread thread) {
        threadList.add(thread);
    }

    /**
     * Removes the first tracked thread with this name, so a new getInfo request for the same key
     * can start again. Failures are logged, not thrown.
     */
    private void removeThread(String name) {
        try {
            Thread needDel = null;
            for (Thread t : threadList) {
                if (t.getName().equals(name)) {
                    needDel = t;
                    break;
                }
            }
            if (needDel != null) {
                threadList.remove(needDel);
            }
        } catch (Exception e) {
            QXLogUtils.e(TAG, "removeThread " + name + " failed ,"
                    + e.getLocalizedMessage());
        }

    }

    /**
     * Wraps the lookup in a reply map that always echoes the key. A null or empty key becomes "",
     * which getAPPInfoWithKey answers with null, so the reply carries STATUS_UNSUPPORT. Any key
     * whose getter returns null gets the same reply.
     */
    private Map<String, Object> getAPPInformation(String key) {
        QXLogUtils.i(TAG, "getAPPInformation key=" + key);
        key = TextUtils.isEmpty(key) ? "" : key;
        Map<String, Object> map = new HashMap<String, Object>();
        Object obj = getAPPInfoWithKey(key);
        map.put(JsBridgeConstants.KEY, key);
        if (null != obj) {
            map.put(JsBridgeConstants.VALUE, obj);
            map.put(JsBridgeConstants.STATUS, JsBridgeConstants.STATUS_OK);
            map.put(JsBridgeConstants.MSG, "获取成功");
        } else {
            map.put(JsBridgeConstants.STATUS, JsBridgeConstants.STATUS_UNSUPPORT);
            map.put(JsBridgeConstants.MSG, "暂不支持");
        }

        return map;
    }

    // 转义后可安全放入JS单引号字符串
    private static String escapeJsString(String s) {
        // String.valueOf turns a null argument into the text "null". Backslashes are doubled
        // before quotes are escaped; in the other order, the backslash added before each quote
        // would itself be doubled and end the JS string early. Example: a'b\c becomes a\'b\\c.
        String str = String.valueOf(s);
        return str.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void msgToJs(final String func, final String uin,
                         final String value) {
        QXLogUtils.i(TAG, "msgToJs() " + Thread.currentThread().getName()
                + "func = " + func + ",uin=" + uin + ",value=" + value);
        // Returns without sending when the web view's context is not an Activity, because delivery
        // relies on Activity.runOnUiThread. loadUrl is then called on the UI thread, as WebView
        // requires.
        if (!(webView.getContext() instanceof Activity) || webView.getContext() == null) {
            return;
        }
        Activity activity = (Activity) webView.getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                QXLogUtils.i(TAG, "msgToJs :  "
                        + Thread.currentThread().getName() + " " + func + "-"
                        + uin + ":" + value);
                // Builds, for example, javascript:msgToJS('getJSVersion','7','{"status":1,...}'),
                // with each argument escaped so it stays inside its single-quoted literal.
                webView.loadUrl("javascript:msgToJS('" + escapeJsString(func) + "','" + escapeJsString(uin)
                        + "','" + escapeJsString(value) + "');");
            }
        });

    }

    /**
     * Replies with the bridge version constant, value "1.0", status OK and an empty key.
     */
    @JavascriptInterface
    public void getJSVersion(String uin) {
        QXLogUtils.i(TAG, "getJSVersion uin=" + uin);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(JsBridgeConstants.STATUS, JsBridgeConstants.STATUS_OK);
        map.put(JsBridgeConstants.MSG, "获取成功");
        map.put(JsBridgeConstants.KEY, "");
        map.put(JsBridgeConstants.VALUE, getVersion());
        sendMessage("getJSVersion", uin, map);
    }

    @JavascriptInterface
    public void getInfo(final String uin, final String params) {
        QXLogUtils.i(TAG, "getInfo uin=" + uin + ",params=" + params);
        try {
            // If a thread for this key is still running, the request returns with no reply at all,
            // so this uin gets nothing back; the earlier thread answers only its own uin.
            for (Thread t : threadList) {
                if (t.getName().equals(params)) {
                    QXLogUtils.i(TAG, "getInfo 旧线程仍然存在，不重新创建线程");
                    return;
                }
            }
        } catch (Exception e) {
            QXLogUtils.e(TAG, "getInfo " + uin + "-" + params + " failed ,"
                    + e.getLocalizedMessage());
        }

        QXLogUtils.i(TAG, "getInfo 开始创建新线程");
        // 获取返回值
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                QXLogUtils.i(TAG, "getInfo 启动线程获取返回参数");
                Map<String, Object> map = getAPPInformation(params);
                sendMessage("getInfo", uin, map);
                // Removal happens after the reply is sent, so a request for the same key that
                // arrives before then is dropped.
                removeThread(params);
            }

        }, params);

        // The thread is added before it starts. Otherwise a fast thread could call removeThread
        // first, and the stale entry added afterwards would block that key for good.
        addThread(thread);
        thread.start();
    }

    /**
     * Only "1" shows the title bar and only "0" hides it; any other value, including null or
     * empty, changes nothing. The reply is always OK with value true.
     */
    @JavascriptInterface
    public void enableNavBar(String uin, String enable) {
        QXLogUtils.i(TAG, "enableNavBar uin=" + uin + ",enable = " + enable);

        if (!TextUtils.isEmpty(enable)) {
            if (enable.equals("1")) {
                webView.showTitleBar();
            } else if (enable.equals("0")) {
                webView.hideTitleBar();
            }
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(JsBridgeConstants.STATUS, JsBridgeConstants.STATUS_OK);
        map.put(JsBridgeConstants.MSG, "申请成功");
        map.put(JsBridgeConstants.KEY, "");
        map.put(JsBridgeConstants.VALUE, true);
        sendMessage("enableNavBar", uin, map);
    }

    /**
     * Closes the page without sending any reply to JavaScript.
     */
    @JavascriptInterface
    public void closePage(String uin) {
        QXLogUtils.i(TAG, "closePage uin=" + uin);
        webView.closePage();
    }

    /**
     * Reads only the cached last location and never requests a new fix. With a cached location,
     * value is a nested map of coordinates and address parts that JSONObject serialises as an
     * object. Without one, status is STATUS_FAILD and value is "".
     */
    @JavascriptInterface
    public void getLocation(String uin) {
        QXLogUtils.i(TAG, "location uin=" + uin);
        LocationEntity entity = QXLocationManager.getInstance().getLastLocationInfo();
        Map<String, Object> map = new HashMap<String, Object>();
        if (null != entity) {
            map.put(JsBridgeConstants.STATUS, JsBridgeConstants.STATUS_OK);
            map.put(JsBridgeConstants.MSG, "获取成功");
            map.put(JsBridgeConstants.KEY, "");
            Map<String, Object> value = new HashMap<String, Object>();
            value.put("lat", entity.getLatitude());
            value.put("lng", entity.getLongitude());
            value.put("province", entity.getProvince());
            value.put("city", entity.getCity());
            value.put("district", entity.getDistrict());
            value.put("cityCode", entity.getCityCode());
            value.put("adCode", entity.getAdCode());
            value.put("address", entity.getAddress());
            value.put("street", entity.getStreet());
            map.put(JsBridgeConstants.VALUE, value);
        } else {
            map.put(JsBridgeConstants.STATUS, JsBridgeConstants.STATUS_FAILD);
            map.put(JsBridgeConstants.MSG, "获取失败,定位缓存为空");
            map.put(JsBridgeConstants.KEY, "");
            map.put(JsBridgeConstants.VALUE, "");
        }
        sendMessage("getLocation", uin, map);
    }

    /**
     * getAPPInfoWithKey finds each getter below through its annotation value, so page code must
     * send that string, not the method name, to getInfo. These getters must stay public because
     * only public methods are searched.
     */
    @JsBridgeGetInfo("adCode")
    public String getAdCode() {
        return QXLocationManager.getInstance().getLastLocationAdCode();
    }

    @JsBridgeGetInfo("city")
    public String getCity() {
        return QXLocationManager.getInstance().getLastLocationCityName();
    }

    @JsBridgeGetInfo("udid")
    public String getUdid() {
        return QXDeviceInfoManager.getInstance().getDeviceId();
    }

    @JsBridgeGetInfo("channel")
    public String getChannel() {
        return QXApplication.getInstance().getAppChannel();
    }

    @JsBridgeGetInfo("version")
    public String getAppVersion() {
        return QXApplication.getInstance().getAppVersion();
    }

    @JsBridgeGetInfo("xinfo")
    public String getXInfo() {
        return QXDeviceInfoManager.getInstance().getSysInfo();
    }

    @JsBridgeGetInfo("token")
    public String getToken() {
        return QXDbManager.getInstance().getToken();
    }

    /**
     * Returns the logged-in user's mobile number, or "" when no login user info is stored.
     */
    @JsBridgeGetInfo("phone")
    public String getPhone() {
        return QXDbManager.getInstance().getLoginUserInfo() != null ? QXDbManager.getInstance()
                .getLoginUserInfo().getMobile() : "";
    }

    /**
     * getMethods lists public methods, inherited ones included, and only those carrying
     * JsBridgeGetInfo are considered. The first whose value equals the key is invoked on this
     * instance. If that call throws, the error is logged and the search continues, so a null
     * result covers both unknown keys and failed getters. Example: key "token" invokes getToken.
     */
    protected Object getAPPInfoWithKey(String key) {
        QXLogUtils.i(TAG, "JSBridge getAPPInfoWithKey params = " + key);
        Object obj = null;
        Method[] methods = JsBridge.class.getMethods();
        if (methods == null || key == null || key.isEmpty()) {
            return obj;
        }
        int size = methods.length;
        for (int i = 0; i < size; i++) {
            Method method = methods[i];
            if (method != null) {
                JsBridgeGetInfo actMethod = method.getAnnotation(JsBridgeGetInfo.class);
                if (actMethod == null) {
                    continue;
                }
                String id = actMethod.value();
                if (key.equals(id)) {
                    try {
                        obj = method.invoke(this);
                        break;
                    } catch (IllegalAccessException e) {
                        QXLogUtils.e(TAG, e.getLocalizedMessage());
                    } catch (InvocationTargetException e) {
                        QXLogUtils.e(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }
        QXLogUtils.i(TAG, "getAPPInfoWithKey params=" + key + "value = " + obj);
        return obj;
    }

    public static String getVersion() {
        return JsBridgeConstants.QXWEB_VERSION;
    }

    /**
     * Synchronized because getInfo threads and JavaScript calls may send at the same time. A null
     * map sends nothing. JSONObject converts the map, nested maps included, so a getJSVersion
     * reply becomes {"status":1,"msg":"获取成功","key":"","value":"1.0"}, though key order is not
     * guaranteed.
     */
    public synchronized void sendMessage(String func, String
            uin, Map<String, Object> map) {
        QXLogUtils.i(TAG, "sendMessage() " + Thread.currentThread().getName()
                + "func = " + func + ",uin=" + uin + ",value=" + map);
        if (map == null) {
            return;
        }
        JSONObject json = new JSONObject(map);
        String value = json.toString();
        msgToJs(func, uin, value);
    }

    @JavascriptInterface
    public void requestShare(String uin, String title, String desc, String url, String imgUrl) {
    }
}
