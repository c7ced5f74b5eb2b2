/*
 * Robolectric tests of the app's start, the launcher and its privacy dialog and splash ad, the
 * home page and its two tabs, and the About and permission pages. Each test checks results through
 * shadows: started services and intents, shown dialogs and toasts, requested permissions, and the
 * privacy flag kept in QXSPManager. setUp clears QXActivityManager's page stack and initialises
 * ChuanShanJiaManager before any page is built. tearDown calls Pages.resetGlide and removes the
 * SecurityManager that trapExit may install, so a trapped exit never carries into the next test.
 */
package com.jaltetix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.jaltetix.wifi.bean.common.MsgEntity;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXSPManager;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.ui.LauncherActivity;
import com.jaltetix.wifi.ui.QXWebViewActivity;
import com.jaltetix.wifi.ui.home.HomeActivity;
import com.jaltetix.wifi.ui.home.fragment.UserTabFragment;
import com.jaltetix.wifi.ui.netspeed.NetSpeedActivity;
import com.jaltetix.wifi.ui.permission.PermissionActivity;
import com.jaltetix.wifi.ui.setting.AboutActivity;
import com.jaltetix.wifi.ui.wifi.WifiDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/**
 * Jobs 1-5: the application's start, the launcher, the home page and its tabs, About and the
 * permission page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    /**
     * The Robolectric application; its shadow records the services, bindings and permissions these
     * tests check.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The stack test counts pages from here, so pages left by an earlier test would change
        // what size() returns.
        QXActivityManager.getInstance().finishAllActivity();
        // Runs before any page is built, since the launcher, home and About pages in these tests
        // show or load ads.
        ChuanShanJiaManager.getInstance().init(app);
    }

    @After
    public void tearDown() throws Exception {
        Pages.resetGlide();
        // trapExit installs a manager that turns every exit into a SecurityException; clearing it
        // here keeps that from reaching later tests.
        System.setSecurityManager(null);
    }

    @Test
    public void applicationStartsItsServicesAndTheKeepAliveDaemon() {
        // The next-started queue is read in order: the core service with the location action comes
        // first, then KeepAliveService, so swapping these asserts would fail.
        Intent core = shadowOf(app).getNextStartedService();
        assertEquals(QXIntent.ACTION_START_LOCATION, core.getAction());
        assertEquals(QXCoreService.class.getName(), core.getComponent().getClassName());
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // At least one service must also be bound, not only started.
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void pagesAreKeptOnTheStackAsSinglePagesUnlessSavedStateSaysOtherwise() {
        // Built through a controller so the same instance can be destroyed later; starting a
        // second About page finishes this one and leaves one entry on the stack.
        ActivityController<AboutActivity> first = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity second = Pages.start(AboutActivity.class);
        assertTrue(first.get().isFinishing());
        assertEquals(1, QXActivityManager.getInstance().size());

        // Web pages are not collapsed: the stack becomes About plus two web pages, 3 in all, and
        // the last web page is current.
        Pages.start(QXWebViewActivity.class, webIntent("http://127.0.0.1/a"));
        Pages.start(QXWebViewActivity.class, webIntent("http://127.0.0.1/b"));
        assertEquals(3, QXActivityManager.getInstance().size());
        assertEquals(QXWebViewActivity.class, QXActivityManager.getInstance().getCurrentActivity().getClass());

        // Destroying the already-finished first page leaves the count unchanged. The new About
        // page finishes the second one and is destroyed right away, so 3 becomes 2 and no About
        // entry remains.
        first.destroy();
        Robolectric.buildActivity(AboutActivity.class).setup().destroy();
        assertEquals(2, QXActivityManager.getInstance().size());
        assertFalse(QXActivityManager.getInstance().hasActivity(AboutActivity.class));
        assertTrue(second.isFinishing());
    }

    /**
     * Each call gives the web page a different URL in the extra the page reads.
     */
    private Intent webIntent(String url) {
        return new Intent(app, QXWebViewActivity.class).putExtra(QXWebViewActivity.EXTRA_WEBVIEW_URL, url);
    }

    @Test
    public void launcherAsksOnceForPrivacyThenShowsTheSplashAdWhoseSkipOpensHome() {
        // With no privacy flag saved, the launcher opens the dialog containing the
        // agree-and-continue text.
        LauncherActivity launcher = Pages.start(LauncherActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Pages.texts(dialog.getWindow().getDecorView()).contains("同意并继续"));
        // Cancel still closes the dialog and saves the flag, showing the expected toast; the
        // second launch below relies on that flag.
        dialog.findViewById(R.id.tvWebViewDialogCancel).performClick();
        assertEquals("同意协议可使用完整服务", Pages.lastToast());
        assertFalse(dialog.isShowing());
        assertTrue(QXSPManager.getInstance().getBoolean(QXSPManager.KEY_APP_USER_PROTOCOL_DIALOG_SHOW, false));

        // The splash ad is put into this container, and no page opens before it is skipped.
        FrameLayout splash = launcher.findViewById(R.id.flLuncherSplashContainer);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(Pages.texts(splash).contains("开屏广告"));
        assertNull(Pages.nextStarted());
        ((LinearLayout) splash.getChildAt(0)).getChildAt(1).performClick();
        // The test clicks child 1 of the ad's first LinearLayout as the skip control; that opens
        // home and finishes the launcher.
        assertEquals(HomeActivity.class.getName(), Pages.nextStarted().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Resetting first means any dialog found next must come from the second launch; none does,
        // since the flag is now saved.
        ShadowDialog.reset();
        Pages.start(LauncherActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void launcherKeepsOnePrivacyDialogAcrossResumes() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tvWebViewDialogContent);
        Spanned text = (Spanned) content.getText();
        // Clicks the first clickable link in the dialog text before the page goes through a full
        // pause-to-resume cycle.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        launcher.pause().stop().restart().start().resume();
        // Resuming must not stack a second dialog: only one of all shown dialogs may still be
        // showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        // Once answered, coming back to the page loads no second splash ad.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWebViewDialogConfirm).performClick();
        // Confirming loads the splash ad into the container; after another resume the same view
        // instance must still be child 0.
        FrameLayout splash = launcher.get().findViewById(R.id.flLuncherSplashContainer);
        View ad = splash.getChildAt(0);
        assertNotNull(ad);
        launcher.pause().stop().restart().start().resume();
        assertSame(ad, splash.getChildAt(0));
    }

    @Test
    public void launcherOpensHomeThreeSecondsAfterAnAdErrorAndReusesAnExistingHome() {
        // Saving the flag ahead of time skips the privacy dialog, so the launcher goes straight to
        // the ad.
        QXSPManager.getInstance().saveBoolean(QXSPManager.KEY_APP_USER_PROTOCOL_DIALOG_SHOW, true);
        TTAdSdk.init(app, new TTAdConfig.Builder().appId("").build());
        // Times are measured from here; 2900 and 3100 ms bracket the three-second delay before
        // home opens.
        long start = android.os.SystemClock.uptimeMillis();
        LauncherActivity launcher = Pages.start(LauncherActivity.class);
        Pages.idleUntil(start, 2900);
        assertNull(Pages.nextStarted());
        Pages.idleUntil(start, 3100);
        assertEquals(HomeActivity.class.getName(), Pages.nextStarted().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        Pages.start(HomeActivity.class);
        // Drains whatever starting home queued, so the check below sees only what the second
        // launcher started.
        Pages.nextStarted();
        LauncherActivity again = Pages.start(LauncherActivity.class);
        // With a home page already on the stack, the launcher finishes at once and starts nothing.
        assertTrue(again.isFinishing());
        assertNull(Pages.nextStarted());
    }

    @Test
    public void homeShowsTwoTabsAndBackReturnsToHomeThenExitsOnSecondPressWithinTwoSeconds() {
        HomeActivity home = Pages.start(HomeActivity.class);
        TabLayout tabs = home.findViewById(R.id.tablayoutHomeContent);
        ViewPager pager = home.findViewById(R.id.viewpagerHomeContent);
        assertEquals("首页", Pages.texts(tabs.getTabAt(0).getCustomView()).get(0));
        assertEquals("我的", Pages.texts(tabs.getTabAt(1).getCustomView()).get(0));
        // Tab 0 starts selected, and its image view carries the selected state.
        assertTrue(tabs.getTabAt(0).getCustomView().findViewById(R.id.imgHomeTabItem).isSelected());

        pager.setCurrentItem(1);
        assertTrue(tabs.getTabAt(1).getCustomView().findViewById(R.id.tvHomeTabItem).isSelected());
        assertFalse(tabs.getTabAt(0).getCustomView().findViewById(R.id.tvHomeTabItem).isSelected());
        // The first back press on tab 1 only moves the pager to tab 0; the page stays open.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());

        // The first press on tab 0 shows the exit prompt; after 2100 ms the window has passed, so
        // the press at the next call only re-arms it.
        home.onBackPressed();
        assertEquals("请再次按下返回键退出", Pages.lastToast());
        Pages.idle(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // Trapped just before the press that should exit, which comes within two seconds of the
        // previous one, so the page both finishes and asks the JVM to exit.
        boolean[] exited = trapExit();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(exited[0]);
    }

    /** Keeps the test JVM from exiting; the flag tells whether the app asked to. */
    private static boolean[] trapExit() {
        // An array, so the anonymous manager can set the flag that the caller reads.
        final boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, so installing the manager and running the test
            // do not throw.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing is what keeps the JVM running; the flag records that exit was asked
                // for.
                exited[0] = true;
                throw new SecurityException("exit");
            }
        });
        return exited;
    }

    @Test
    public void appRestartStartsTheLauncher() {
        boolean[] exited = trapExit();
        // AppRestart is expected both to start the launcher and to call exit.
        QXActivityManager.getInstance().AppRestart(app);
        assertEquals(LauncherActivity.class.getName(), Pages.nextStarted().getComponent().getClassName());
        assertTrue(exited[0]);
    }

    @Test
    public void homeRequestsPermissionsShowsTheInteractionAdAndOpensANotifiedUrl() {
        // A message with a title and URL, stored under MsgEntity's canonical name with the notify
        // action, as home reads it.
        MsgEntity msg = new Gson().fromJson("{\"title\":\"T\",\"url\":\"http://127.0.0.1/n\"}", MsgEntity.class);
        Intent intent = new Intent(app, HomeActivity.class).setAction(QXIntent.ACTION_NOTIFY_TASK)
                .putExtra(MsgEntity.class.getCanonicalName(), msg);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity home = controller.get();
        // Runs posted work so the permission request, the ad dialog and the web page start have
        // all happened.
        Pages.idle(0);

        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(Pages.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("广告"));
        Intent web = Pages.nextStarted();
        assertEquals("http://127.0.0.1/n", web.getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_URL));
        assertEquals("T", web.getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_TITLE));

        MsgEntity again = new Gson().fromJson("{\"url\":\"http://127.0.0.1/again\"}", MsgEntity.class);
        // A new intent to the running home page opens the second message's URL too; this message
        // has no title.
        controller.newIntent(new Intent(intent).putExtra(MsgEntity.class.getCanonicalName(), again));
        assertEquals("http://127.0.0.1/again", Pages.nextStarted().getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_URL));
    }

    @Test
    public void homeTabShowsTheWifiNameAndOpensEachToolPage() {
        HomeActivity home = Pages.start(HomeActivity.class);
        // No WiFi connection is set up, so the home tab shows the not-connected text.
        assertEquals("未连接WiFi", Pages.text(home, R.id.tvHomeTabWifiName));
        home.findViewById(R.id.tvHomeTabNetSpeed).performClick();
        assertEquals(NetSpeedActivity.class.getName(), Pages.nextStarted().getComponent().getClassName());
        home.findViewById(R.id.tvHomeTabWifiDetails).performClick();
        assertEquals(WifiDetailsActivity.class.getName(), Pages.nextStarted().getComponent().getClassName());
    }

    @Test
    public void mineTabOpensPrivacyAndAboutAndAsksOnceForNotifications() {
        // Notifications are turned off so the mine tab has a reason to ask about them.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Shown before it is attached, the tab waits for its page.
        new UserTabFragment().setUserVisibleHint(true);
        // Granted up front so home's own permission request is not what the test finds below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Pages.start(HomeActivity.class);
        // Drops dialogs from starting home, so the next dialog found is the mine tab's.
        ShadowDialog.reset();
        ((ViewPager) home.findViewById(R.id.viewpagerHomeContent)).setCurrentItem(1);
        Pages.idle(0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        ((androidx.appcompat.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Pages.idle(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Pages.nextStarted().getAction());

        ((ViewPager) home.findViewById(R.id.viewpagerHomeContent)).setCurrentItem(0);
        ShadowDialog.reset();
        ((ViewPager) home.findViewById(R.id.viewpagerHomeContent)).setCurrentItem(1);
        assertNull(ShadowDialog.getLatestDialog());

        home.findViewById(R.id.llUserTabPrivacy).performClick();
        assertEquals(QXWebViewActivity.class.getName(), Pages.nextStarted().getComponent().getClassName());
        home.findViewById(R.id.llUserTabAbout).performClick();
        assertEquals(AboutActivity.class.getName(), Pages.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() {
        AboutActivity about = Pages.start(AboutActivity.class);
        // The version label is built from the app's version name.
        assertEquals("版本 1.0.0", Pages.text(about, R.id.tvAboutVersion));
        about.findViewById(R.id.tvAboutAgreement).performClick();
        assertEquals("用户隐私协议", Pages.nextStarted().getStringExtra(QXWebViewActivity.EXTRA_WEBVIEW_TITLE));
    }

    @Test
    public void permissionPageShowsEachGroupAndRequestsIt() {
        // Phone is granted and location is not, so the two labels show opposite states.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionActivity page = Pages.start(PermissionActivity.class);
        assertEquals("定位：未开启", Pages.text(page, R.id.tvPermissionLocation));
        assertEquals("电话：已开启", Pages.text(page, R.id.tvPermissionPhone));
        // Even with a rationale due, a click requests fine location directly without opening a
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        ShadowDialog.reset();
        page.findViewById(R.id.tvPermissionLocation).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        page.findViewById(R.id.tvPermissionSettings).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Pages.nextStarted().getAction());
    }
}
