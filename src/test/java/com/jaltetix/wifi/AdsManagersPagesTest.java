/*
 * Drives the app's ad managers, statistics and crash-report setup, page stack, permission manager,
 * developer host page and CMS fragments under Robolectric. Each test starts from an About page
 * that setUp opens after emptying the page stack and initialising ChuanShanJiaManager. Ad and
 * listener callbacks are answered by dynamic proxies from recorder, and every proxy appends method
 * names to the shared calls list, so tests assert the exact callback order and clear the list
 * between phases. Fragments are attached through show, and private state is reached by reflection
 * or Pages.field.
 */
package com.jaltetix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.google.gson.Gson;
import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.bean.common.ArticleEntity;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXCheckPermissionManager;
import com.jaltetix.wifi.model.QXDbManager;
import com.jaltetix.wifi.model.QXHostManager;
import com.jaltetix.wifi.model.QXSPManager;
import com.jaltetix.wifi.model.QXStatisticsManager;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.open.gdtAds.GDTAdsManager;
import com.jaltetix.wifi.ui.QXWebViewActivity;
import com.jaltetix.wifi.ui.home.fragment.CMSListFragment;
import com.jaltetix.wifi.ui.home.fragment.CMSTabFragment;
import com.jaltetix.wifi.ui.home.fragment.VideoTabFragment;
import com.jaltetix.wifi.ui.permission.PermissionActivity;
import com.jaltetix.wifi.ui.setting.AboutActivity;
import com.jaltetix.wifi.utils.QXUtils;
import com.jaltetix.wifi.ui.test.ProjectTestActivity;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.managers.GDTADManager;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 21-23: ads, statistics, Bugly, the page stack, permissions, the developer host page and the
 * CMS fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagersPagesTest {
    /**
     * The application under test; its shadow and its package manager's shadow carry the permission
     * grants and rationale flags that the permission test sets.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Method names from every recorder proxy, in call order; each phase compares it against an
     * expected list and then clears it, so an assertion covers only the calls since the last
     * clear.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The About page opened in setUp, used as the context and host activity for ad loads,
     * permission requests and fragments.
     */
    private AboutActivity host;

    @After
    public void tearDown() throws Exception {
        Pages.resetGlide();
    }

    @Before
    public void setUp() {
        // Empties QXActivityManager's stack first, so the host opened next is its only entry; the
        // page-stack test relies on this when it expects a size of 2 after one more start.
        QXActivityManager.getInstance().finishAllActivity();
        // Each test starts with this SDK initialised; csjLoadsBeforeTheSdkInitReportAnError then
        // calls TTAdSdk.init again with its own config.
        ChuanShanJiaManager.getInstance().init(app);
        host = Pages.start(AboutActivity.class);
    }

    /** A callback of the given interface that records each call's method name and keeps the last arguments given. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, final Object[][] lastArgs) {
        // A proxy dispatches only equals, hashCode and toString from Object to the handler; these
        // are answered here (identity, 0, "recorder") and are never added to calls.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
                }
                calls.add(method.getName());
                // A call without arguments arrives with args null and leaves lastArgs holding the
                // arguments of the latest call that had some, such as the loaded ad object the
                // test reads back.
                if (args != null) {
                    lastArgs[0] = args;
                }
                // Every recorded call returns null, which is the return value for void callbacks.
                return null;
            }
        });
    }

    @Test
    public void csjAdsLoadShowRenderAndCloseThroughTheirCallbacks() {
        // One slot shared by this test's recorders; after each load it holds the arguments of the
        // latest callback that had any.
        Object[][] args = new Object[1][];
        ChuanShanJiaManager ads = ChuanShanJiaManager.getInstance();
        // The first argument of the recorded load callback is the TTSplashAd cast on the next
        // line.
        ads.loadSplashAd(host, "887509316", recorder(ChuanShanJiaManager.OnSplashAdLoadCallback.class, args));
        TTSplashAd splash = (TTSplashAd) args[0][0];
        // After the splash view is attached and Pages.idle(5000) runs, onAdShow and then
        // onAdTimeOver must follow onSplashAdLoad.
        host.addContentView(splash.getSplashView(), new LinearLayout.LayoutParams(100, 100));
        Pages.idle(5000);
        assertEquals(java.util.Arrays.asList("onSplashAdLoad", "onAdShow", "onAdTimeOver"), calls);

        calls.clear();
        // The first argument of the latest callback with arguments is the TTRewardVideoAd; showing
        // it opens the player in a dialog.
        ads.loadRewardVideoAd(host, "946367683", "net_speed", recorder(ChuanShanJiaManager.OnRewardVideoLoadCallback.class, args));
        ((TTRewardVideoAd) args[0][0]).showRewardVideoAd(host);
        Pages.idle(5000);
        // The player is the newest dialog's content; clicking the second child of its first child
        // closes it, which ends the list with onAdClose after complete and reward-verify.
        ViewGroup video = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) video.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(java.util.Arrays.asList("onRewardVideoAdLoad", "onRewardVideoCached", "onAdShow",
                "onVideoComplete", "onRewardVerify", "onAdClose"), calls);

        calls.clear();
        ads.loadInteractionExpressAd(host, 300, 450, "946540620", 1, recorder(ChuanShanJiaManager.OnExpressAdsLoadCallback.class, args));
        ads.loadBannerExpressAd(host, 300, 60, "b", 2, recorder(ChuanShanJiaManager.OnExpressAdsLoadCallback.class, args));
        // Both loads write into args, so after the banner load with count 2 it holds the banner's
        // list, whose size matches that count.
        assertEquals(2, ((List<?>) args[0][0]).size());
        ads.loadNativeExpressAd(host, 300, 0, "946491457", 1, recorder(ChuanShanJiaManager.OnExpressAdsLoadCallback.class, args));
        ads.loadNativeExpressAd(host, 0, 0, "946491457", 1, recorder(ChuanShanJiaManager.OnExpressAdsLoadCallback.class, args));
        assertEquals(java.util.Arrays.asList("onNativeExpressAdLoad", "onNativeExpressAdLoad", "onNativeExpressAdLoad"), calls);

        calls.clear();
        // args holds the list from the latest load that called back; its first entry is the feed
        // ad bound below.
        TTNativeExpressAd feed = (TTNativeExpressAd) ((List<?>) args[0][0]).get(0);
        Object[][] bound = new Object[1][];
        // bound is a separate slot so the listener's arguments do not overwrite args, while its
        // method names still go into the shared calls.
        ads.bindNativeExpressAdListener(host, "946491457", feed, recorder(ChuanShanJiaManager.OnBindExpressAdAdListener.class, bound));
        // render is called twice, yet the expected list holds one onRenderSuccess, so a repeated
        // render must not report success again.
        feed.render();
        feed.render();
        host.addContentView(feed.getExpressAdView(), new LinearLayout.LayoutParams(300, 100));
        // After the rendered view is attached and idled, clicking its second child must add
        // onDisLikeSelected after onRenderSuccess and onAdShow.
        Pages.idle(0);
        ((ViewGroup) feed.getExpressAdView()).getChildAt(1).performClick();
        assertEquals(java.util.Arrays.asList("onRenderSuccess", "onAdShow", "onDisLikeSelected"), calls);
    }

    @Test
    public void csjLoadsBeforeTheSdkInitReportAnError() {
        // After TTAdSdk.init is called again with this config, following setUp's init, both loads
        // below end in onError rather than a load callback.
        TTAdSdk.init(app, new TTAdConfig.Builder().appId("").build());
        Object[][] args = new Object[1][];
        ChuanShanJiaManager.getInstance().loadSplashAd(host, "887509316", recorder(ChuanShanJiaManager.OnSplashAdLoadCallback.class, args));
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(host, 300, 0, "946491457", 1, recorder(ChuanShanJiaManager.OnExpressAdsLoadCallback.class, args));
        assertEquals(java.util.Arrays.asList("onError", "onError"), calls);
    }

    @Test
    public void gdtAdsReportErrorsBeforeInitAndLoadAfterIt() {
        Object[][] args = new Object[1][];
        GDTAdsManager gdt = GDTAdsManager.getInstance();
        // Before GDTADManager.initWith is called, gdt.init() alone still leaves the reward load
        // reporting a single onError.
        gdt.init();
        gdt.loadRewardVideoAd(host, "p1", "data", recorder(GDTAdsManager.OnGDTRewardVideoADListener.class, args));
        assertEquals(java.util.Collections.singletonList("onError"), calls);

        calls.clear();
        // From here GDTADManager is initialised with an app id, and the loads below reach their
        // load callbacks.
        GDTADManager.getInstance().initWith(app, "1110");
        assertNotNull(gdt.loadSplashAd(host, "p2", recorder(GDTAdsManager.OnGDTSplashAdListener.class, args)));
        // The same call with an empty placement id returns null instead of a splash view.
        assertNull(gdt.loadSplashAd(host, "", recorder(GDTAdsManager.OnGDTSplashAdListener.class, args)));
        gdt.loadRewardVideoAd(host, "p1", "data", recorder(GDTAdsManager.OnGDTRewardVideoADListener.class, args));
        // The banner load returns a container that holds exactly one child.
        assertEquals(1, gdt.loadBannerExpressAd(host, "p3", 30, recorder(GDTAdsManager.OnGDTBannerADListener.class, args)).getChildCount());
        gdt.loadNativeExpressAd(host, "p4", 3, recorder(GDTAdsManager.OnGDTExpressAdListener.class, args));
        // The native load hands its callback a list whose size equals the requested count 3, made
        // of NativeExpressADView items.
        assertEquals(3, ((List<?>) args[0][0]).size());
        assertTrue(((List<?>) args[0][0]).get(0) instanceof NativeExpressADView);
        assertEquals(java.util.Arrays.asList("onADLoaded", "onADLoaded", "onRewardVideoAdLoad", "onRewardVideoCached",
                "onADLoaded", "onADLoaded"), calls);
        // Calls initWith with an empty id again, so the app id set in this test does not remain in
        // the GDTADManager singleton for later tests.
        GDTADManager.getInstance().initWith(app, "");
    }

    @Test
    public void statisticsAndCrashReportRunOnTheServedSdks() {
        // The key and channel are already in UMConfigure before stats.init is called in this test.
        assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.sAppkey);
        assertEquals("test", UMConfigure.sChannel);
        QXStatisticsManager stats = QXStatisticsManager.getInstance();
        stats.init(app);
        // After init, UMConfigure's debug log stays off.
        assertFalse(UMConfigure.isDebugLog());
        // Resume, page start, event, page end and pause are called in the order a shown page
        // reports them; the test only requires that none of them throws.
        stats.onResume(host);
        stats.onPageStart(host, "about");
        stats.onEvent(host, "open_about");
        stats.onPageEnd(host, "about");
        stats.onPause(host);
        // Bugly's CrashReport carries the same channel as UMConfigure.
        assertEquals("test", com.tencent.bugly.crashreport.CrashReport.getAppChannel());
    }

    @Test
    public void pageStackFindsFinishesAndClosesOtherPages() {
        QXActivityManager stack = QXActivityManager.getInstance();
        PermissionActivity permission = Pages.start(PermissionActivity.class);
        // Because setUp emptied the stack, the host and the permission page are its only entries,
        // and the latest one started is the current one.
        assertEquals(2, stack.size());
        assertEquals(host, stack.getActivity(AboutActivity.class));
        assertEquals(permission, stack.getCurrentActivity());

        // Finishing by class finishes the host and removes it, leaving only the permission page.
        stack.finishActivity(AboutActivity.class);
        assertTrue(host.isFinishing());
        assertEquals(1, stack.size());
        AboutActivity about = Pages.start(AboutActivity.class);
        Pages.start(ProjectTestActivity.class);
        // closeOthersPage keeps only the new About page and removes both the permission page and
        // the developer page started just before.
        stack.closeOthersPage(AboutActivity.class);
        assertEquals(1, stack.size());
        assertEquals(about, stack.getCurrentActivity());
        // Finishing the last page empties the stack, and for an empty stack getCurrentActivity
        // returns null.
        stack.finishActivity(about);
        assertFalse(stack.hasActivity());
        assertNull(stack.getCurrentActivity());
        // No running task is known: not in the foreground.
        assertFalse(stack.isRunningForeground(app));
    }

    @Test
    public void permissionManagerChecksAndRequestsOnlyWhatIsDenied() {
        QXCheckPermissionManager permissions = QXCheckPermissionManager.getInstance();
        // Nothing is granted yet in this test, so the global check fails.
        assertFalse(permissions.isGlobalPermissionsOK(host));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(permissions.isLocationPermissionsOK(host));
        // Location is now granted, so the request names only camera and the two storage
        // permissions, in that order.
        permissions.requestGlobalPermissions(host, false);
        assertEquals(java.util.Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), java.util.Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions));

        // With the rationale flag set for CAMERA and true passed, requestCameraStoragePermissions
        // shows an AlertDialog containing 温馨提示.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        permissions.requestCameraStoragePermissions(host, true);
        android.app.AlertDialog warning = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Pages.texts(warning.getWindow().getDecorView()).contains("温馨提示"));
        // The positive button must lead to the details settings page of this package.
        warning.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Pages.idle(0);
        android.content.Intent settings;
        // Robolectric records each requestPermissions call as a started REQUEST_PERMISSIONS
        // intent, so those intents are skipped until the settings intent comes up.
        do {
            settings = Pages.nextStarted();
        } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(settings.getAction()));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // With fine location denied again and its rationale flag set, the location request shows a
        // dialog whose texts mention 定位权限.
        permissions.requestLocationPermissions(host, true);
        List<String> texts = Pages.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.contains("定位权限")));
    }

    @Test
    public void developerPageSavesANewHostThenLogsOutAndEndsTheProcess() throws Exception {
        // openProjectTestPage only starts an intent; the test builds ProjectTestActivity from that
        // intent.
        QXActivityManager.openProjectTestPage(host);
        ProjectTestActivity page = Pages.start(ProjectTestActivity.class, Pages.nextStarted());
        CheckBox test = page.findViewById(R.id.testCbTest);
        CheckBox pro = page.findViewById(R.id.testCbPro);
        EditText field = page.findViewById(R.id.testEtHost);
        // The two checkboxes act as a pair: checking one fills the host field with its own host
        // and unchecks the other.
        test.setChecked(true);
        assertEquals("http://api-test.example", field.getText().toString());
        pro.setChecked(true);
        assertFalse(test.isChecked());
        assertEquals("http://api.example", field.getText().toString());

        // Saving an empty field is refused with the toast 输入不能为空.
        field.getText().clear();
        page.findViewById(R.id.testBtnSave).performClick();
        assertEquals("输入不能为空", Pages.lastToast());

        // A logged-in user is stored first, so the later isLogin check shows that a successful
        // save logs the user out.
        UserInfoEntity user = new UserInfoEntity();
        user.setMobile("13800000000");
        user.setToken("t1");
        QXDbManager.getInstance().saveOrUpdateLoginUserInfo(user);
        // Clears earlier kill records, so wasKilled reports only what this save causes.
        ShadowProcess.clearKilledProcesses();
        field.setText("http://127.0.0.1:8080");
        // The uptime is read before the click, so idleUntil at 2900 and then at 3100 fall just
        // before and just after the three seconds the toast announces.
        long start = android.os.SystemClock.uptimeMillis();
        page.findViewById(R.id.testBtnSave).performClick();
        assertEquals("重置成功,3秒后重启APP", Pages.lastToast());
        // The new host is stored under KEY_HOST at once, before the restart delay runs out.
        assertEquals("http://127.0.0.1:8080", QXSPManager.getInstance().getString(QXSPManager.KEY_HOST, ""));
        Pages.idleUntil(start, 2900);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Pages.idleUntil(start, 3100);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(QXDbManager.getInstance().isLogin());

        ShadowProcess.clearKilledProcesses();
        // Saving the host that is already stored schedules no kill, and QXHostManager still
        // reports that host.
        page.findViewById(R.id.testBtnSave).performClick();
        Pages.idle(3100);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("http://127.0.0.1:8080", QXHostManager.getInstance().getHost());

        // The saved host is no change, even before it was read in this process.
        java.lang.reflect.Field cached = QXHostManager.class.getDeclaredField("mHost");
        // mHost is static, since it is set with a null target; blanking it removes the in-memory
        // copy before updateHost is asked about the stored host.
        cached.setAccessible(true);
        cached.set(null, "");
        assertFalse(QXHostManager.getInstance().updateHost("http://127.0.0.1:8080"));
    }

    /**
     * Adds the fragment into the host's content view with commitNow, so its view exists when the
     * call returns, then runs Pages.idle(0) before returning the fragment.
     */
    private <T extends Fragment> T show(T fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Pages.idle(0);
        return fragment;
    }

    @Test
    public void cmsTabAndVideoTabShowTheirPages() throws Exception {
        CMSTabFragment tab = show(new CMSTabFragment());
        SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.cmsTabSwipeRefreshLayout);
        // The spinner's colour scheme is read from SwipeRefreshLayout's private mProgress
        // drawable, and its first colour must be colorApp.
        int[] colors = ((androidx.swiperefreshlayout.widget.CircularProgressDrawable) Pages.field(refresh, "mProgress")).getColorSchemeColors();
        assertEquals(app.getResources().getColor(R.color.colorApp), colors[0]);
        assertNotNull(((androidx.viewpager.widget.ViewPager) tab.getView().findViewById(R.id.cmsTabViewpager)).getAdapter());

        // Five channels and a null one: five tabs, each titled by its own channel, a quarter of
        // the screen wide, with 15dp margins.
        List<TypeEntity> channels = new ArrayList<>();
        // The null goes in after 频道1, at index 2, so titles 频道2 and 频道4 at tab positions 2 and 4
        // show that the null is dropped without shifting the later channels.
        for (int i = 0; i < 5; i++) {
            TypeEntity channel = new TypeEntity();
            channel.setTypeName("频道" + i);
            channels.add(channel);
            if (i == 1) {
                channels.add(null);
            }
        }
        Method setTabData = CMSTabFragment.class.getDeclaredMethod("setTabData", List.class);
        setTabData.setAccessible(true);
        setTabData.invoke(tab, channels);
        // cmsTabNomalLin is set visible before idling, so the tab views are laid out when their
        // margins are checked.
        tab.getView().findViewById(R.id.cmsTabNomalLin).setVisibility(View.VISIBLE);
        Pages.idle(100);
        com.google.android.material.tabs.TabLayout tabs = tab.getView().findViewById(R.id.cmsTabTabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("频道4", ((TextView) tabs.getTabAt(4).getCustomView()).getText().toString());
        assertEquals("频道2", tabs.getTabAt(2).getText().toString());
        // TabLayout's first child is its tab strip, and the strip's first child is tab 0's view,
        // whose left margin must equal 15dp in pixels.
        View tabView = ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        assertEquals(QXUtils.dip2px(app, 15), ((android.widget.LinearLayout.LayoutParams) tabView.getLayoutParams()).leftMargin);
        // The channel pages belong to the tab, not to the page that hosts it.
        assertTrue(tab.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CMSListFragment));
        host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        assertTrue(host.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CMSListFragment));

        // VideoTabFragment is shown in the same host after the CMS tab is removed, and its title
        // bar must be visible.
        VideoTabFragment video = show(new VideoTabFragment());
        assertEquals(View.VISIBLE, video.getView().findViewById(R.id.llVideoTabTitle).getVisibility());
    }

    @Test
    public void cmsListLoadsOnceWhenPreparedAndVisibleAndRefusesRefreshWhileLoading() throws Exception {
        TypeEntity channel = new TypeEntity();
        channel.setTypeId(7);
        channel.setTypeName("要闻");
        CMSListFragment list = show(CMSListFragment.newInstance(channel));
        RecyclerView recycler = list.getView().findViewById(R.id.cmsListRecyclerView);
        // Before the fragment is marked visible, its list shows a loading row, yet isLoading is
        // still false, so being prepared alone fetches nothing.
        assertTrue(Pages.texts(Pages.row(recycler, 0)).contains("加载中..."));
        assertFalse((Boolean) Pages.field(list, "isLoading"));

        // Becoming visible after preparation starts the load and clears isFirstLoad.
        list.setUserVisibleHint(true);
        assertTrue((Boolean) Pages.field(list, "isLoading"));
        assertFalse((Boolean) Pages.field(list, "isFirstLoad"));

        SwipeRefreshLayout refresh = list.getView().findViewById(R.id.cmsListSwipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) Pages.field(refresh, "mListener")).onRefresh();
        // A pull-to-refresh during that load is refused: the spinner is stopped and mPageNum is 1.
        assertFalse(refresh.isRefreshing());
        assertEquals(1, Pages.field(list, "mPageNum"));

        // The adapter's private setData(ArrayList) is called by reflection with one article that
        // Gson parses from JSON.
        Object adapter = recycler.getAdapter();
        Method setData = adapter.getClass().getDeclaredMethod("setData", ArrayList.class);
        setData.setAccessible(true);
        ArrayList<ArticleEntity> articles = new ArrayList<>();
        articles.add(new Gson().fromJson("{\"title\":\"新闻\",\"url\":\"http://127.0.0.1/n\",\"publishTime\":0}", ArticleEntity.class));
        setData.invoke(adapter, articles);
        Pages.idle(0);
        View row = Pages.row(recycler, 0);
        assertTrue(Pages.texts(row).contains("新闻"));
        // Tapping the row starts QXWebViewActivity with the article's url in EXTRA_WEBVIEW_URL.
        row.performClick();
        android.content.Intent web = Pages.nextStarted();
        assertEquals(QXWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/n", web.getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_URL));
    }
}
