/*
 * Turns URL strings into in-app actions. openUrl trims the URL, falls back to the current activity
 * when no context is given, and parses the scheme. http, https and file URLs open the web view
 * page. qxwifi URLs pass through openQXUrl to executeQXAction, which scans this class's own
 * methods annotated with QXURLRoute and calls the one whose route value equals the URI path. Each
 * handler reads query parameters and either opens a page through QXActivityManager or packs an
 * entity into an Intent and starts a service. The annotated methods are found once by reflection
 * and cached in a static list.
 */
package com.jaltetix.wifi.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jaltetix.wifi.QXCoreService;
import com.jaltetix.wifi.QXIntent;
import com.jaltetix.wifi.bean.common.DialogEntity;
import com.jaltetix.wifi.bean.common.ShareEntity;
import com.jaltetix.wifi.bean.common.ToastEntity;
import com.jaltetix.wifi.model.annotation.QXURLRoute;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class QXURLRouteManager {

    private final static String TAG = "QXURLRouteManager";

    /**
     * The private constructor means the class is only used through its static members.
     */
    private QXURLRouteManager() {

    }

    /**
     * Filled on first use by getQXMethods and shared by all routing calls; it holds only methods
     * of this class carrying QXURLRoute.
     */
    private static List<Method> methods;

    public static boolean isNeedSupportQXUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("qxwifi");
    }

    /**
     * The scan runs again whenever the cache is null or empty, so with no annotated methods every
     * call would reflect again.
     */
    private static List<Method> getQXMethods() {
        if (methods == null || methods.isEmpty()) {
            methods = new ArrayList<>();
            Method[] declaredMethods = QXURLRouteManager.class.getDeclaredMethods();
            for (Method method : declaredMethods) {
                QXURLRoute annotation = method.getAnnotation(QXURLRoute.class);
                if (annotation != null) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }


    /**
     * Action: 打开URL地址,
     * <p>
     * 备注：打开URL地址,除了系统的sdk支持的scheme(http,https,ftp,file等)之外，还扩展周边的scheme,所以统一做路由跳转
     *
     * @param url 周边scheme,
     *            url eg:   ------------------------
     *            A) qxwifi://{host}/home    //打开主页面
     *            B) qxwifi://{host}/web?title=去这里&url=http://www.baidu.com  //去webview页面，打开一个链接
     *            C) qxwifi://{host}/toast?param=xxxxxxxXX  //弹出一个Toast,param为base64的json
     *            D) qxwifi://{host}/dialog?param=xxxxxxxXX  //弹出一个dialog,param为base64的json
     *            ------------------------------------------------
     *            G)  "http://www.baidu.com"  跳转到webview页面
     *            H)  "https://www.baidu.com"  跳转到webview页面
     *            I)  "file://www.xxx.com"  跳转到webview页面
     *            ------------------------------------------------
     *            J)  qxwifi://{host}/service/qqqun?androidkey=xxxxxxxXX  //加入qq群,
     */
    public static void openUrl(Context context, String url) {
        // A null title is passed on, so the web page receives no title.
        openUrl(context, null, url);
    }


    /**
     * Action: 打开URL地址,
     * <p>
     * 备注：打开URL地址,除了系统的sdk支持的scheme(http,https,ftp,file等)之外，还扩展周边的scheme,所以统一做路由跳转
     *
     * @param title webview页面的titile;
     * @param url   周边自定义scheme,
     *
     */
    public static void openUrl(Context context, String title, String url) {
        // Trimming here and again in the four-argument overload gives the same result, because
        // trim does nothing to an already trimmed string.
        if (url != null) {
            url = url.trim();
        }
        QXLogUtils.i(TAG, "openUrl()  title = " + title + ", url = " + url);
        openUrl(context, title, url, null);
    }


    /**
     * Action: 打开URL地址,
     * <p>
     * 备注：打开URL地址,除了系统的sdk支持的scheme(http,https,ftp,file等)之外，还扩展周边的scheme,所以统一做路由跳转
     *
     * @param title  webview页面的titile;
     * @param url    周边自定义scheme,
     * @param referUrl referUrl,webview页面的referUrl
     *
     */
    public static void openUrl(Context context, String title, String url, String referUrl) {
        if (url != null) {
            url = url.trim();
        }
        QXLogUtils.i(TAG, "openUrl()  title = " + title + ", url = " + url + ", referUrl = " + referUrl);
        // A null or blank URL is dropped with a log entry only; no toast is shown on this path.
        if (TextUtils.isEmpty(url)) {
            QXLogUtils.w(TAG, "openUrl()  failed, url is null");
            return;
        }

        // Callers may pass a null context; the current activity is used instead.
        if (context == null) {
            context = QXActivityManager.getInstance().getCurrentActivity();
        }

        // Returns silently when no activity is current either.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            QXLogUtils.w(TAG, "openUrl Uri.parse failed,  " + e.toString());
        }
        if (uri != null) {
            String scheme = uri.getScheme();
            // The comparison ignores case; any other scheme, for example ftp, is ignored without
            // feedback.
            if ("qxwifi".equalsIgnoreCase(scheme)) {
                openQXUrl(context, url);
            } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
                QXActivityManager.openWebViewPage(context, title, url);
            }
        }
    }

    /**
     * Reached from openUrl only after the scheme is already known to be qxwifi, yet it checks its
     * input again before dispatching.
     */
    private static void openQXUrl(Context context, String url) {
        QXLogUtils.i(TAG, "openQXUrl() url = " + url);
        if (TextUtils.isEmpty(url)) {
            QXLogUtils.w(TAG, "openQXUrl failed,url is null");
            QXToastUtil.showToast(context, "无效的链接[" + url + "]");
            return;
        }
        // startsWith("http") alone already covers "https"; such URLs go back through openUrl with
        // no title.
        if (url.toLowerCase().startsWith("https") || url.toLowerCase().startsWith("http")) {
            QXLogUtils.w(TAG, "openQXUrl failed,secheme is http or https");
            openUrl(context, url);
            return;
        }

        if (!url.toLowerCase().startsWith("qxwifi")) {
            QXLogUtils.w(TAG, "openQXUrl failed,secheme is invalid," + url);
            QXToastUtil.showToast(context, "不支持的协议链接[" + url + "]");
            return;
        }

        Uri uri = Uri.parse(url);
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            QXLogUtils.w(TAG, "openQXUrl failed,path is null");
            QXToastUtil.showToast(context, "地址不存在[" + url + "]");
            return;
        }

        executeQXAction(context, url);
    }


    private static void executeQXAction(Context context, String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        List<Method> qxMethods = getQXMethods();
        for (Method method : qxMethods) {
            QXURLRoute annotation = method.getAnnotation(QXURLRoute.class);
            if (annotation != null) {
                String routePath = annotation.value();
                if (!TextUtils.isEmpty(routePath) && routePath.equals(path)) {
                    try {
                        // Lifts the access check so that the private handlers can be called
                        // through reflection.
                        method.setAccessible(true);
                        // Handlers are static, so the receiver is null; the arguments must match a
                        // (Context, Uri) signature.
                        method.invoke(null, context, uri);
                    } catch (IllegalAccessException e) {
                        QXLogUtils.e(TAG, "executeQXAction() e = " + e.toString());
                    } catch (InvocationTargetException e) {
                        QXLogUtils.e(TAG, "executeQXAction() e = " + e.toString());
                    } catch (IllegalArgumentException e) {
                        QXLogUtils.e(TAG, "executeQXAction() e = " + e.toString());
                        try {
                            method.invoke(null, context);
                        } catch (IllegalAccessException e1) {
                            QXLogUtils.e(TAG, "executeQXAction() e = " + e1.toString());
                        } catch (InvocationTargetException e1) {
                            QXLogUtils.e(TAG, "executeQXAction() e = " + e1.toString());
                        }
                    } catch (Exception e) {
                        // Only this generic catch moves on to the next candidate; after the other
                        // catches, including an exception thrown inside a handler, the method
                        // returns without showing the fallback.
                        QXLogUtils.e(TAG, "executeQXAction() e = " + e.toString());
                        continue;
                    }
                    // The first matching route wins, and its call ends the search.
                    return;
                }
            }
        }
        //没有找到对应的QXURLRoute
        QXToastUtil.showToast(context, "不支持的链接,请升级最新版本[" + url + "]");
        // An unknown path shows the upgrade toast and then opens the about page.
        QXActivityManager.openAboutPage(context);
    }


    /**
     * Finds a query value like getQueryParameter but returns it still percent-encoded. For the
     * query "a=1&param=eyJ9%3D" and key "param", the first pair is skipped because "a" has length
     * 1, not 5, and the second returns "eyJ9%3D". A key present without "=" gives "", an absent
     * key gives null, and a null key throws.
     */
    private static String getEncodeQueryParameter(Uri uri, String key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }
        // The key is encoded so that it is compared in the same encoded form as the raw query.
        String encodedKey = Uri.encode(key, null);
        int length = query.length();
        int start = 0;
        do {
            int nextAmpersand = query.indexOf('&', start);
            int end = nextAmpersand != -1 ? nextAmpersand : length;
            int separator = query.indexOf('=', start);
            // An "=" found past the next "&" belongs to a later pair, so the current pair is
            // treated as having no value.
            if (separator > end || separator == -1) {
                separator = end;
            }
            // The length check stops a longer name such as "params" from matching "param" by
            // prefix.
            if (separator - start == encodedKey.length()
                    && query.regionMatches(start, encodedKey, 0, encodedKey.length())) {
                if (separator == end) {
                    return "";
                } else {
                    return query.substring(separator + 1, end);
                }
            }
            // Move start to end of name.
            if (nextAmpersand != -1) {
                start = nextAmpersand + 1;
            } else {
                break;
            }
        } while (true);
        return null;
    }


    /******************************************
     * Action: 打开主页面,
     * 格式：A) qxwifi://{host}/home
     ******************************************/
    @QXURLRoute("/home")
    private static void openHomePage(Context context, Uri uri) {
        QXLogUtils.i(TAG, "openHomePage() uri = " + (uri != null ? uri.toString() : " is null"));
        QXActivityManager.openHomePage(context);
    }

    /******************************************
     * Action: 去webview页面，打开一个链接
     * 格式：qxwifi://{host}/web?title=去这里&url=http://www.baidu.com
     ******************************************/
    @QXURLRoute("/web")
    private static void openWebPage(Context context, Uri uri) {
        QXLogUtils.i(TAG, "openWebPage() uri = " + (uri != null ? uri.toString() : " is null"));
        if (uri == null) {
            return;
        }
        String title = uri.getQueryParameter("title");
        String webUrl = uri.getQueryParameter("url");
        // The target goes back through openUrl, so it may be http, https or file, or even another
        // qxwifi route; a missing url is logged and ignored there.
        openUrl(context, title, webUrl);
    }


    /******************************************
     * Action: 弹出一个Toast
     * 格式：qxwifi://{host}/toast?param=xxxxxxxXX
     * 备注: 参数param 为base64的json
     ******************************************/
    @QXURLRoute("/toast")
    private static void openToast(Context context, Uri uri) {
        QXLogUtils.i(TAG, "openToast() uri = " + (uri != null ? uri.toString() : " is null"));
        if (uri == null) {
            return;
        }
        String param = uri.getQueryParameter("param");
        String json;
        try {
            // The decoded query value is tried first, and the bytes are turned into a string with
            // the platform default charset.
            json = new String(Base64.decode(param, Base64.NO_WRAP));
        } catch (Exception e) {
            // If decoding the decoded value throws, the raw percent-encoded value is tried
            // instead; an exception from this retry reaches executeQXAction, which logs it.
            param = getEncodeQueryParameter(uri, "param");
            json = new String(Base64.decode(param, Base64.NO_WRAP));
        }

        if (!TextUtils.isEmpty(json)) {
            // 解析数据
            Gson gson = new GsonBuilder().serializeNulls().create();
            // Unlike openDialog, a JsonSyntaxException is not caught here, so malformed JSON ends
            // in the reflective caller's log.
            ToastEntity toast = gson.fromJson(json, ToastEntity.class);
            QXLogUtils.i(TAG, "openToast() toast = " + toast);
            if (toast != null) {
                Intent intent = new Intent();
                intent.putExtra(ToastEntity.class.getCanonicalName(), toast);
                intent.setAction(QXIntent.ACTION_REDIRECT_TOAST);
                intent.addCategory("com.jaltetix.wifi");
                // The implicit Intent is limited to this app's package; a service here must handle
                // ACTION_REDIRECT_TOAST with the category shown.
                intent.setPackage(context.getPackageName());
                context.startService(intent);
            }
        }
    }


    /******************************************
     * Action: 弹出一个dialog,
     * 格式：qxwifi://{host}/dialog?param=xxxxxxxXX
     * 备注: 参数param 为base64的json
     ******************************************/
    @QXURLRoute("/dialog")
    private static void openDialog(Context context, Uri uri) {
        QXLogUtils.i(TAG, "openDialog() uri = " + (uri != null ? uri.toString() : " is null"));
        if (uri == null) {
            return;
        }
        String param = uri.getQueryParameter("param");
        String json;
        try {
            json = new String(Base64.decode(param, Base64.NO_WRAP));
        } catch (Exception e) {
            param = getEncodeQueryParameter(uri, "param");
            json = new String(Base64.decode(param, Base64.NO_WRAP));
        }

        try {
            if (!TextUtils.isEmpty(json)) {
                // 解析数据
                Gson gson = new GsonBuilder().serializeNulls().create();
                DialogEntity dialog = gson.fromJson(json, DialogEntity.class);
                if (dialog != null) {
                    Intent intent;
                    // From Android M onward, drawing the dialog needs overlay permission; without
                    // it the system settings screen is opened and this dialog is dropped, so the
                    // link must be opened again after the user grants permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(context)) {
                            //–若未授权则请求权限
                            try {
                                context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                            } catch (Exception e) {
                                QXLogUtils.i(TAG, "openDialog() e = " + e.toString());
                            }
                            return;
                        }
                        // Both branches build the same explicit Intent aimed at QXCoreService.
                        intent = new Intent(context, QXCoreService.class);
                    } else {
                        intent = new Intent(context, QXCoreService.class);
                    }

                    intent.putExtra(DialogEntity.class.getCanonicalName(), dialog);
                    intent.setAction(QXIntent.ACTION_REDIRECT_DIALOG);
                    intent.addCategory("com.jaltetix.wifi");
                    // The Intent names its component directly, so no package restriction is set
                    // here.
                    context.startService(intent);
                }
            }
        } catch (JsonSyntaxException e) {
            QXLogUtils.e(TAG, "openDialog(), e = " + e.toString());
        }
    }


    /******************************************
     * Action: 打开关于页面，
     * 格式：qxwifi://{host}/about
     ******************************************/
    @QXURLRoute("/about")
    private static void openAboutPage(Context context, Uri uri) {
        QXLogUtils.i(TAG, "openAboutPage() uri = " + (uri != null ? uri.toString() : " is null"));
        // The URI is only logged; the about page takes no parameters.
        QXActivityManager.openAboutPage(context);
    }


    /******************************************
     * Action: 打开qq群
     * 备注: 格式：qxwifi://{host}/service/qqqun?androidkey=xxxxxxxXX
     ******************************************/
    @QXURLRoute("/service/qqqun")
    private static void openQQQun(Context context, Uri uri) {
        QXLogUtils.i(TAG, "openQQQun() uri = " + (uri != null ? uri.toString() : " is null"));
        if (uri == null) {
            return;
        }
        // A missing androidkey is passed on as null.
        String androidkey = uri.getQueryParameter("androidkey");
        QXActivityManager.openQQQun(context, androidkey);
    }


    /******************************************
     * Action: 打开分享
     * 备注: 格式：qxwifi://{host}/share?type=xx&title=xx&desc=xx&url=xx&img=xx
     ******************************************/
    @QXURLRoute("/share")
    private static void openShare(Context context, Uri uri) {
        QXLogUtils.i(TAG, "openShare() uri = " + (uri != null ? uri.toString() : " is null"));
        if (uri == null) {
            return;
        }
        String type = uri.getQueryParameter("type");
        String title = uri.getQueryParameter("title");
        String desc = uri.getQueryParameter("desc");
        String url = uri.getQueryParameter("url");
        String img = uri.getQueryParameter("img");

        // At least one of title, desc, url or img must be present; a type alone produces no share.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc) && TextUtils.isEmpty(url) && TextUtils.isEmpty(img)) {
            return;
        }
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setDesc(desc);
        shareEntity.setImg(img);
        shareEntity.setTitle(title);
        shareEntity.setType(type);
        shareEntity.setUrl(url);
        QXLogUtils.i(TAG, "openShare() shareEntity = " + shareEntity);
        Intent intent = new Intent();
        // The entity is packed under its canonical class name, the same key pattern that the toast
        // and dialog handlers use.
        intent.putExtra(ShareEntity.class.getCanonicalName(), shareEntity);
        intent.setAction(QXIntent.ACTION_SHARE);
        intent.addCategory("com.jaltetix.wifi");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

}
