package com.jaltetix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.jaltetix.wifi.bean.LocationEntity;
import com.jaltetix.wifi.bean.common.DialogEntity;
import com.jaltetix.wifi.bean.common.ShareEntity;
import com.jaltetix.wifi.bean.common.ToastEntity;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXCacheDataManager;
import com.jaltetix.wifi.model.QXLocationManager;
import com.jaltetix.wifi.model.QXURLRouteManager;
import com.jaltetix.wifi.ui.QXWebViewActivity;
import com.jaltetix.wifi.ui.home.HomeActivity;
import com.jaltetix.wifi.ui.setting.AboutActivity;
import com.jaltetix.wifi.webview.QXWebView;
import com.jaltetix.wifi.webview.QXWebViewTitlebar;
import com.jaltetix.wifi.widget.QXWebViewDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 12-13: the web page, its JS bridge, the URL router and the core service's redirects.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * The application builds every intent here and, through shadowOf(app), lists the services the
     * router starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this even when a test fails, so Glide state never carries into the next test.
     */
    @After
    public void tearDown() throws Exception {
        Pages.resetGlide();
    }

    /**
     * Pages left open by an earlier test would otherwise stay on QXActivityManager's stack and
     * could receive router or bridge calls.
     */
    @Before
    public void setUp() {
        QXActivityManager.getInstance().finishAllActivity();
    }

    /**
     * The title may be null; the activity then takes its title from the page (see the second
     * test).
     */
    private QXWebViewActivity web(String url, String title) {
        Intent intent = new Intent(app, QXWebViewActivity.class)
                .putExtra(QXWebViewActivity.EXTRA_WEBVIEW_URL, url).putExtra(QXWebViewActivity.EXTRA_WEBVIEW_TITLE, title);
        return Pages.start(QXWebViewActivity.class, intent);
    }

    private static QXWebView webView(Activity page) {
        return page.findViewById(R.id.webView);
    }

    /**
     * The shadow records loads, history and the clients the activity registered, which lets tests
     * call onReceivedTitle, onPageFinished and the rest directly.
     */
    private static ShadowWebView shadow(Activity page) {
        return shadowOf((android.webkit.WebView) webView(page));
    }

    /**
     * A title given in the intent is kept even when the page reports its own title, and back walks
     * WebView history before it finishes the activity.
     */
    @Test
    public void webPageLoadsTheUrlWithItsTitleAndWalksBackThroughHistoryBeforeClosing() {
        QXWebViewActivity page = web("https://127.0.0.1/page", "标题");
        assertEquals("https://127.0.0.1/page", shadow(page).getLastLoadedUrl());
        assertEquals("标题", Pages.text(page, R.id.tvWebViewTitle));
        shadow(page).getWebChromeClient().onReceivedTitle(webView(page), "Page");
        assertEquals("标题", Pages.text(page, R.id.tvWebViewTitle));

        // With history available, a finished page load shows the close button. The first back
        // press only calls goBack once, and the second press, with no history left, finishes the
        // page.
        shadow(page).setCanGoBack(true);
        shadow(page).getWebViewClient().onPageFinished(webView(page), "https://127.0.0.1/page");
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgWebViewTitleClose).getVisibility());
        page.onBackPressed();
        assertEquals(1, shadow(page).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow(page).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /**
     * With no title extra, a received title equal to a URL leaves the bar empty, while a text
     * title is shown.
     */
    @Test
    public void webPageTakesThePageTitleButNotAUrlAndCountsAStalledLoadAsCompleteAfterFiveSeconds() {
        QXWebViewActivity page = web("http://127.0.0.1/p", null);
        shadow(page).getWebChromeClient().onReceivedTitle(webView(page), "http://127.0.0.1/p");
        assertEquals("", Pages.text(page, R.id.tvWebViewTitle));
        shadow(page).getWebChromeClient().onReceivedTitle(webView(page), "页面");
        assertEquals("页面", Pages.text(page, R.id.tvWebViewTitle));

        // The two checks bracket the 5000 ms mark: at 4900 ms after the progress report the close
        // button is still hidden, and at 5100 ms it shows as after a finished load.
        shadow(page).pushEntryToHistory("http://127.0.0.1/p");
        shadow(page).setCanGoBack(true);
        long start = android.os.SystemClock.uptimeMillis();
        shadow(page).getWebChromeClient().onProgressChanged(webView(page), 40);
        Pages.idleUntil(start, 4900);
        assertEquals(View.GONE, page.findViewById(R.id.imgWebViewTitleClose).getVisibility());
        Pages.idleUntil(start, 5100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgWebViewTitleClose).getVisibility());
    }

    /**
     * The activity is built with a controller so that it can be destroyed at the end.
     */
    @Test
    public void webViewHandsAChosenFileToThePageAndIsDestroyedWithIt() {
        org.robolectric.android.controller.ActivityController<QXWebViewActivity> controller = Robolectric.buildActivity(QXWebViewActivity.class,
                new Intent(app, QXWebViewActivity.class).putExtra(QXWebViewActivity.EXTRA_WEBVIEW_URL, "http://127.0.0.1/f")).setup();
        QXWebViewActivity page = controller.get();
        final android.net.Uri[][] chosen = new android.net.Uri[1][];
        // The callback stores the Uri array the activity hands back, so chosen[0] is filled only
        // once the picker result arrives.
        shadow(page).getWebChromeClient().onShowFileChooser(webView(page), value -> chosen[0] = value,
                new android.webkit.WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
                });
        // The activity starts the chooser's GET_CONTENT intent for a result, and the Uri fed back
        // through receiveResult reaches the page's callback unchanged.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
        assertEquals("content://media/1", chosen[0][0].toString());

        // The shadow is taken before destroy so that the check afterwards reads the same WebView.
        ShadowWebView shadow = shadow(page);
        controller.destroy();
        assertTrue(shadow.wasDestroyCalled());
    }

    /**
     * Pay data is loaded as HTML through loadDataWithBaseURL rather than as a URL, and back shows
     * a confirm dialog instead of leaving.
     */
    @Test
    public void payDataLoadsAsHtmlAndLeavingAsksFirst() {
        Intent intent = new Intent(app, QXWebViewActivity.class).putExtra(QXWebViewActivity.EXTRA_WEBVIEW_PAYDATA, "<html>pay</html>");
        QXWebViewActivity page = Pages.start(QXWebViewActivity.class, intent);
        assertEquals("<html>pay</html>", shadow(page).getLastLoadDataWithBaseURL().data);
        page.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出支付?未完成退出,支付将会被取消!", shadowOf(ask).getMessage().toString());
        assertFalse(page.isFinishing());
        // Only the positive button finishes the page, after the main looper has run.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pages.idle(0);
        assertTrue(page.isFinishing());
    }

    /**
     * A tel: URL is handed to another app as an ACTION_VIEW intent, and so is a download URL. A
     * start with no URL extra finishes the page at once with the "url为空" toast.
     */
    @Test
    public void otherSchemesAndDownloadsGoToOtherAppsAndNoUrlCloses() {
        QXWebViewActivity tel = web("tel:10086", null);
        Intent view = Pages.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:10086", view.getDataString());

        shadow(tel).getDownloadListener().onDownloadStart("http://127.0.0.1/a.apk", "ua", "", "application/octet-stream", 10);
        assertEquals("http://127.0.0.1/a.apk", Pages.nextStarted().getDataString());

        QXWebViewActivity empty = Pages.start(QXWebViewActivity.class);
        assertTrue(empty.isFinishing());
        assertEquals("url为空", Pages.lastToast());
    }

    /**
     * Every bridge reply is loaded as javascript:msgToJS('<func>','u1','<json>');. The helper
     * strips that prefix and the closing "'); " and parses the rest. For example, a reply ending
     * with {"status":1,"value":"1.0"}'); yields that object. 'u1' is fixed because every call
     * below passes u1 as its first argument. The assertion message is the loaded URL, so a
     * mismatch shows what was actually sent.
     */
    private static JSONObject lastMessage(Activity page, String func) throws Exception {
        String js = shadow(page).getLastLoadedUrl();
        String prefix = "javascript:msgToJS('" + func + "','u1','";
        assertTrue(js, js.startsWith(prefix));
        return new JSONObject(js.substring(prefix.length(), js.length() - "');".length()));
    }

    /**
     * This is the object the WebView registered under QXWebView.JS_BRIDGE_NAME.
     */
    private static Object bridge(Activity page) {
        return shadow(page).getJavascriptInterface(QXWebView.JS_BRIDGE_NAME);
    }

    /** Calls the bridge as page JavaScript does: on a thread of the WebView's, not the main thread. */
    private static void call(Activity page, String method, String... args) throws Exception {
        // Every argument is a String, so the method is looked up by name with that many String
        // parameters; getJSVersion("u1") needs a one-String method.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Object bridge = bridge(page);
        java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<>(
                () -> bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args));
        new Thread(task, "JavaBridge").start();
        // get blocks until the bridge method returns and rethrows any exception it raised, wrapped
        // in ExecutionException.
        task.get();
        // Running the main looper afterwards applies what the bridge posted there, such as view
        // changes and the msgToJS load.
        Pages.idle(0);
    }

    @Test
    public void jsBridgeAnswersVersionInfoAndNavBarThroughMsgToJs() throws Exception {
        final QXWebViewActivity page = web("http://127.0.0.1/js", "js");
        call(page, "getJSVersion", "u1");
        JSONObject version = lastMessage(page, "getJSVersion");
        assertEquals(1, version.getInt("status"));
        assertEquals("1.0", version.getString("value"));

        // getInfo answers later than the call returns, so the test polls for up to 5000 ms until a
        // getInfo reply is loaded.
        call(page, "getInfo", "u1", "channel");
        Pages.waitFor(() -> shadow(page).getLastLoadedUrl().startsWith("javascript:msgToJS('getInfo'"), 5000);
        JSONObject channel = lastMessage(page, "getInfo");
        assertEquals("channel", channel.getString("key"));
        assertEquals("test", channel.getString("value"));

        // Polling for "nothing" waits for the reply to this call rather than matching the earlier
        // channel reply.
        call(page, "getInfo", "u1", "nothing");
        Pages.waitFor(() -> shadow(page).getLastLoadedUrl().contains("nothing"), 5000);
        assertEquals(-1, lastMessage(page, "getInfo").getInt("status"));

        // "0" hides the whole title bar and "1" shows it again; each call is answered with status
        // 1.
        call(page, "enableNavBar", "u1", "0");
        assertEquals(View.GONE, page.findViewById(R.id.titlebarWebView).getVisibility());
        assertEquals(1, lastMessage(page, "enableNavBar").getInt("status"));
        call(page, "enableNavBar", "u1", "1");
        assertEquals(View.VISIBLE, page.findViewById(R.id.titlebarWebView).getVisibility());

        call(page, "closePage", "u1");
        assertTrue(page.isFinishing());
    }

    @Test
    public void jsBridgeLocationFailsWithoutACachedFixAndAnswersWithOne() throws Exception {
        // The location manager's private cached fix is cleared by reflection, so the first request
        // has no fix and answers with status 0.
        Field cached = QXLocationManager.class.getDeclaredField("mLocationEntity");
        cached.setAccessible(true);
        cached.set(QXLocationManager.getInstance(), null);
        QXWebViewActivity page = web("http://127.0.0.1/loc", "loc");
        call(page, "getLocation", "u1");
        assertEquals(0, lastMessage(page, "getLocation").getInt("status"));

        LocationEntity fix = new LocationEntity();
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setCity("武汉");
        // Once a LocationEntity is saved in the cache data manager, the next request answers with
        // status 1. Its value carries the city and the latitude under "lat".
        QXCacheDataManager.getInstance().saveOrUpdate(LocationEntity.class, "", 60000, fix);
        call(page, "getLocation", "u1");
        JSONObject answer = lastMessage(page, "getLocation");
        assertEquals(1, answer.getInt("status"));
        assertEquals("武汉", answer.getJSONObject("value").getString("city"));
        assertEquals(30.5, answer.getJSONObject("value").getDouble("lat"), 0);
    }

    @Test
    public void routerOpensWebPagesAndAppPages() {
        // AboutActivity only serves as the context the router starts from.
        Activity host = Pages.start(AboutActivity.class);
        QXURLRouteManager.openUrl(host, "标题", "https://127.0.0.1/x");
        Intent web = Pages.nextStarted();
        assertEquals(QXWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("标题", web.getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_TITLE));

        QXURLRouteManager.openUrl(host, "qxwifi://app/home");
        assertEquals(HomeActivity.class.getName(), Pages.nextStarted().getComponent().getClassName());
        QXURLRouteManager.openUrl(host, "qxwifi://app/web?title=T&url=http%3A%2F%2F127.0.0.1%2Fw");
        web = Pages.nextStarted();
        assertEquals("http://127.0.0.1/w", web.getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_URL));
        assertEquals("T", web.getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_TITLE));
        QXURLRouteManager.openUrl(host, "qxwifi://app/about");
        assertEquals(AboutActivity.class.getName(), Pages.nextStarted().getComponent().getClassName());
        // The qqqun service path turns into an intent whose data starts with the mqqopensdkapi QR
        // URL.
        QXURLRouteManager.openUrl(host, "qxwifi://app/service/qqqun?androidkey=K1");
        assertTrue(Pages.nextStarted().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));

        // An unknown app path both shows a toast starting with 不支持的链接 and starts AboutActivity,
        // while a blank URL starts nothing.
        QXURLRouteManager.openUrl(host, "qxwifi://app/unknown");
        assertTrue(Pages.lastToast().startsWith("不支持的链接"));
        assertEquals(AboutActivity.class.getName(), Pages.nextStarted().getComponent().getClassName());
        QXURLRouteManager.openUrl(host, " ");
        assertNull(Pages.nextStarted());
    }

    /**
     * Router param values are the JSON encoded as Base64. NO_WRAP keeps line breaks out of the
     * query string.
     */
    private static String param(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void routerSendsToastDialogAndShareToTheCoreService() {
        Activity host = Pages.start(AboutActivity.class);
        // Services started while AboutActivity opened are cleared, so the next started service is
        // the router's.
        shadowOf(app).clearStartedServices();
        // A toast link becomes a service intent with ACTION_REDIRECT_TOAST, limited to this app's
        // package.
        QXURLRouteManager.openUrl(host, "qxwifi://app/toast?param=" + param("{\"text\":\"你好\"}"));
        Intent toast = shadowOf(app).getNextStartedService();
        assertEquals(QXIntent.ACTION_REDIRECT_TOAST, toast.getAction());
        assertEquals(app.getPackageName(), toast.getPackage());

        // Without overlay permission, a dialog link opens the overlay settings screen instead of
        // the core service; with permission, it starts QXCoreService.
        ShadowSettings.setCanDrawOverlays(false);
        QXURLRouteManager.openUrl(host, "qxwifi://app/dialog?param=" + param("{\"title\":\"提示\"}"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Pages.nextStarted().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        QXURLRouteManager.openUrl(host, "qxwifi://app/dialog?param=" + param("{\"title\":\"提示\"}"));
        assertEquals(QXCoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        QXURLRouteManager.openUrl(host, "qxwifi://app/share?title=S&url=http%3A%2F%2F127.0.0.1");
        assertEquals(QXIntent.ACTION_SHARE, shadowOf(app).getNextStartedService().getAction());
    }

    /**
     * The service is created and given one start command (flags 0, start id 1) carrying the
     * intent, and is then returned.
     */
    private QXCoreService coreService(Intent intent) {
        return Robolectric.buildService(QXCoreService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void coreServiceAnswersToastDialogAndShareRedirects() throws Exception {
        // Each redirect carries its entity under the entity class's canonical name as the extra
        // key.
        coreService(new Intent(QXIntent.ACTION_REDIRECT_TOAST).putExtra(ToastEntity.class.getCanonicalName(),
                new com.google.gson.Gson().fromJson("{\"text\":\"你好\"}", ToastEntity.class)));
        assertEquals("你好", Pages.lastToast());

        Pages.start(AboutActivity.class);
        // cancelable "0" makes the dialog non-cancelable, and a negative button given only a url,
        // with no title, is hidden. The positive button's url opens in the web page.
        DialogEntity entity = new com.google.gson.Gson().fromJson("{\"title\":\"提示\",\"message\":\"内容\",\"cancelable\":\"0\","
                + "\"positiveButton\":{\"title\":\"去看看\",\"url\":\"http://127.0.0.1/d\"},\"negativeButton\":{\"url\":\"x\"}}", DialogEntity.class);
        coreService(new Intent(QXIntent.ACTION_REDIRECT_DIALOG).putExtra(DialogEntity.class.getCanonicalName(), entity));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pages.idle(0);
        assertEquals("http://127.0.0.1/d", Pages.nextStarted().getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_URL));

        ShareEntity share = new ShareEntity();
        share.setTitle("分享");
        share.setDesc("好用");
        share.setUrl("http://127.0.0.1/s");
        coreService(new Intent(QXIntent.ACTION_SHARE).putExtra(ShareEntity.class.getCanonicalName(), share));
        Intent chooser = Pages.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好用 http://127.0.0.1/s", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void privacyDialogLinksToThePolicyAndTitleBarButtonsReachTheirListener() {
        Activity host = Pages.start(AboutActivity.class);
        // The content's first clickable span opens the builder's URL in the web page under the
        // fixed title 隐私政策, and the confirm button stays hidden since none was set.
        QXWebViewDialog dialog = new QXWebViewDialog.Builder(host, "http://127.0.0.1/p").setTitle("协议").create();
        dialog.show();
        TextView content = dialog.findViewById(R.id.tvWebViewDialogContent);
        Spanned text = (Spanned) content.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent web = Pages.nextStarted();
        assertEquals("隐私政策", web.getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_TITLE));
        assertEquals("http://127.0.0.1/p", web.getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_URL));
        assertEquals(View.GONE, dialog.findViewById(R.id.tvWebViewDialogConfirm).getVisibility());
        dialog.dismiss();
        // Setting a new title on the same builder and creating again shows the new title, so the
        // builder carries its state across create calls.
        QXWebViewDialog.Builder builder = new QXWebViewDialog.Builder(host, "http://127.0.0.1/p").setTitle("协议");
        builder.create().show();
        ShadowDialog.getLatestDialog().dismiss();
        builder.setTitle("新协议").create().show();
        assertTrue(Pages.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新协议"));

        final List<String> clicks = new ArrayList<>();
        QXWebViewTitlebar bar = new QXWebViewTitlebar(host);
        bar.setTitleBarListener(new QXWebViewTitlebar.QXTitleBarListener() {
            public void onLeftViewClick(Object view) { clicks.add("back"); }
            public void onRightViewClick(Object view) { clicks.add("reload"); }
            public void onCloseClick(Object view) { clicks.add("close"); }
            public void onShareClick(Object view) { clicks.add("share"); }
        });
        // Share is hidden until setShareEnable(true).
        assertEquals(View.GONE, bar.findViewById(R.id.imgWebViewTitleShare).getVisibility());
        bar.setShareEnable(true);
        bar.setCloseEnable(true);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.imgWebViewTitleShare).getVisibility());
        android.view.ViewGroup toolbar = bar.findViewById(R.id.toolbarWebViewTitle);
        // Clicking every ImageButton child of the toolbar must add only "back", as the expected
        // list holds it once and first.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Close, reload and share are clicked in this order, which the final list must match.
        for (int id : new int[]{R.id.imgWebViewTitleClose, R.id.imgWebViewMidReload, R.id.imgWebViewTitleShare}) {
            bar.findViewById(id).performClick();
        }
        assertEquals(java.util.Arrays.asList("back", "close", "reload", "share"), clicks);
    }
}
