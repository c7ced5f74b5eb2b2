package com.jaltetix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXSPManager;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.ui.clearmemory.BatteryActivity;
import com.jaltetix.wifi.ui.clearmemory.ClearMemoryActivity;
import com.jaltetix.wifi.ui.clearmemory.CoolingDownActivity;
import com.jaltetix.wifi.ui.clearmemory.KillProgressActivity;
import com.jaltetix.wifi.ui.netspeed.NetSpeedActivity;
import com.jaltetix.wifi.ui.wifi.AntiRubbingNetActivity;
import com.jaltetix.wifi.ui.wifi.WifiDetailsActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Jobs 6-11: the tool pages as QXActivityManager opens them, and their result list.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow holds the connection info, scan results and saved networks the pages read.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @After
    public void tearDown() throws Exception {
        Pages.resetGlide();
    }

    @Before
    public void setUp() {
        // Prints exceptions from background threads that pages start instead of leaving them to
        // the default handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        QXActivityManager.getInstance().finishAllActivity();
        ChuanShanJiaManager.getInstance().init(app);
    }

    /** The page that the last QXActivityManager.open*Page call asked for. */
    private <T extends android.app.Activity> T open(Class<T> page) {
        // Checks that the queued intent names the expected page, then starts that page with the
        // same intent so its extras arrive.
        Intent intent = Pages.nextStarted();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Pages.start(page, intent);
    }

    private android.app.Activity host() {
        // An About page acts as the Activity the open*Page calls start from; nextStarted drains
        // what its own start queued, so open() sees only the tool page.
        android.app.Activity host = Pages.start(com.jaltetix.wifi.ui.setting.AboutActivity.class);
        Pages.nextStarted();
        return host;
    }

    private WifiInfo connect(String ssid, String ip) throws Exception {
        // The SSID is quoted, as the system reports it; link speed 72 is expected to appear later
        // as 72Mbps.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setRssi(-55);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
        return info;
    }

    private static ScanResult scan(String bssid, String capabilities) {
        // Only BSSID and capabilities are filled; the details page finds the connected network's
        // scan by BSSID.
        ScanResult scan = new ScanResult();
        scan.BSSID = bssid;
        scan.capabilities = capabilities;
        return scan;
    }

    /** The system's own signal level from the RSSI (Robolectric's answers a fixed level). */
    @Implements(WifiManager.class)
    public static class SignalLevelWifiManager extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            return reflector(Levels.class).calculateSignalLevel(rssi, numLevels);
        }
    }

    @ForType(WifiManager.class)
    interface Levels {
        @Static
        @Direct
        int calculateSignalLevel(int rssi, int numLevels);
    }

    /** Reads a speed text such as "2.5MB/s" as bytes per second. */
    private static double bytesPerSecond(String speed) {
        // The MB/s check must come first; for example "2.5MB/s" gives unit 1048576, the stripped
        // "2.5" times that is 2621440, and "1.46KB/s" gives 1.46 × 1024 = 1495.04.
        int unit = speed.endsWith("MB/s") ? 1048576 : speed.endsWith("KB/s") ? 1024 : 1;
        return Double.parseDouble(speed.replaceAll("[^0-9.]", "")) * unit;
    }

    private static String header(RecyclerView list) {
        // The first text in row 0 is the result header.
        return Pages.texts(Pages.row(list, 0)).get(0);
    }

    private static MockWebServer speedTestServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // A 512 KB body of zeros sent 64 KB every 260 ms, eight chunks; the empty second response
        // answers the upload POST, since responses are served in order.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[512 * 1024]))
                .throttleBody(64 * 1024, 260, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse());
        server.start();
        // The pages read both URLs from these keys, so they must be saved before the page opens.
        QXSPManager.getInstance().saveString(QXSPManager.KEY_SPEED_TEST_DOWNLOAD_URL, server.url("/1M.iso").toString());
        QXSPManager.getInstance().saveString(QXSPManager.KEY_SPEED_TEST_UPLOAD_URL, server.url("/").toString());
        return server;
    }

    @Test
    public void netSpeedTestsDownloadThenUploadAgainstTheConfiguredServerAndShowsTheRate() throws Exception {
        MockWebServer server = speedTestServer();
        // Taken before opening, so the elapsed time is an upper bound on the transfer and size
        // divided by it is a floor on the rate.
        long start = System.nanoTime();
        QXActivityManager.openNetSpeedPage(host());
        NetSpeedActivity page = open(NetSpeedActivity.class);
        assertEquals("测速中", Pages.text(page, R.id.tvNetSpeedStop));
        final RecyclerView list = page.findViewById(R.id.recycleViewNetSpeed);
        // The result list turns visible once the test finishes; 60 s allows for the throttled
        // body.
        Pages.waitFor(() -> list.getVisibility() == View.VISIBLE, 60000);
        double seconds = (System.nanoTime() - start) / 1e9;

        // Download must come before upload.
        assertEquals("GET", server.takeRequest().getMethod());
        assertEquals("POST", server.takeRequest().getMethod());
        assertTrue(header(list).matches("[0-9.]+(MB|KB|B)/s"));
        // 512 KB sent 64 KB each 260 ms takes at least 1.82 s from the first byte, where the client
        // starts its clock, and no longer than the whole page did; 1.75 s leaves room for the
        // first read's delay.
        double rate = bytesPerSecond(Pages.text(page, R.id.tvNetSpeedDownloadSpeed));
        assertTrue(rate + " B/s", rate >= 512 * 1024 / seconds && rate <= 512 * 1024 / 1.75);
        // Once the test ends, the button shows the stop text instead of the in-progress text.
        assertEquals("停止测速", Pages.text(page, R.id.tvNetSpeedStop));
        server.shutdown();
    }

    @Test
    public void leavingTheDeviceScanStopsItsProbesSoTheSpeedTestStarts() throws Exception {
        // A loopback connection makes the scan probe the 127.0.0.x range.
        connect("\"Lab\"", "127.0.0.1");
        // A real subnet's probe waits up to 1 s for each host; here each reachable host's log line
        // takes 50 ms, so the whole loopback scan takes over 12 s.
        ShadowLog.stream = new java.io.PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // Only log writes that report a reachable host are slowed, so just the scan's
                // probes are held up.
                if (new String(b, off, len).contains("is reachable")) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // the page's cancel(true): the probe goes on
                    }
                }
            }
        });
        try {
            // The scan page is destroyed while its probes still run. The 5 s wait below is far
            // shorter than the 12 s the slowed scan would take, so the request arrives only if
            // leaving the page ended them.
            Robolectric.buildActivity(AntiRubbingNetActivity.class).setup().pause().stop().destroy();
            MockWebServer server = speedTestServer();
            Pages.start(NetSpeedActivity.class);
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
            server.shutdown();
        } finally {
            // Restores the log stream so the slowed stream does not affect other tests.
            ShadowLog.stream = null;
        }
    }

    @Test
    public void netSpeedShowsTheFailureWhenTheTransferFails() throws Exception {
        // The test expects transfers to these URLs to fail; the header and the download label then
        // both show the failure text.
        QXSPManager.getInstance().saveString(QXSPManager.KEY_SPEED_TEST_DOWNLOAD_URL, "http://127.0.0.1:9/1M.iso");
        QXSPManager.getInstance().saveString(QXSPManager.KEY_SPEED_TEST_UPLOAD_URL, "http://127.0.0.1:9/");
        NetSpeedActivity page = Pages.start(NetSpeedActivity.class);
        final RecyclerView list = page.findViewById(R.id.recycleViewNetSpeed);
        Pages.waitFor(() -> list.getVisibility() == View.VISIBLE, 20000);
        assertEquals("测速失败", header(list));
        assertEquals("测速失败", Pages.text(page, R.id.tvNetSpeedDownloadSpeed));
        assertEquals("停止测速", Pages.text(page, R.id.tvNetSpeedStop));
    }

    @Test
    public void leavingAToolPageReleasesItsAdAndStopsItsPolling() throws Exception {
        connect("\"Lab\"", "127.0.0.1");
        QXSPManager.getInstance().saveString(QXSPManager.KEY_SPEED_TEST_DOWNLOAD_URL, "http://127.0.0.1:9/1M.iso");
        QXSPManager.getInstance().saveString(QXSPManager.KEY_SPEED_TEST_UPLOAD_URL, "http://127.0.0.1:9/");
        // For each page: build, idle 1.5 s for the ad to load, read the private ad field by
        // reflection, and require that its listener is set before destroy and cleared after.
        for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(BatteryActivity.class, CoolingDownActivity.class,
                KillProgressActivity.class, ClearMemoryActivity.class, AntiRubbingNetActivity.class, NetSpeedActivity.class)) {
            org.robolectric.android.controller.ActivityController<? extends android.app.Activity> page = Robolectric.buildActivity(type).setup();
            Pages.idle(1500);
            Object ad = Pages.field(page.get(), "mTTNativeExpressAd");
            assertNotNull(type.getName(), Pages.field(ad, "mListener"));
            page.pause().stop().destroy();
            assertNull(type.getName(), Pages.field(ad, "mListener"));
            if (type == ClearMemoryActivity.class) {
                // No package has a cache, so the scan poll would repeat for ever.
                assertFalse(((android.os.Handler) Pages.field(page.get(), "mHandler")).hasMessages(516));
            }
        }
    }

    @Test
    public void speedTextPicksTheUnitByStrictThresholds() throws Exception {
        NetSpeedActivity page = Pages.start(NetSpeedActivity.class);
        // getSpeedText is private, so it is reached by reflection.
        Method speed = NetSpeedActivity.class.getDeclaredMethod("getSpeedText", double.class);
        speed.setAccessible(true);
        // Limits are strict: 2621440 / 1048576 = 2.5 MB/s and 1500 / 1024 ≈ 1.46 KB/s, but exactly
        // 1024 stays in B/s and exactly 1048576 stays in KB/s as 1024KB/s.
        assertEquals("2.5MB/s", speed.invoke(page, 2621440d));
        assertEquals("1.46KB/s", speed.invoke(page, 1500d));
        assertEquals("1024B/s", speed.invoke(page, 1024d));
        assertEquals("1024KB/s", speed.invoke(page, 1048576d));
    }

    private int save(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        // addNetwork returns the id later used to look the config up or check that it was removed.
        return wifi.addNetwork(config);
    }

    @Test
    @Config(shadows = SignalLevelWifiManager.class)
    public void wifiDetailsShowTheConnectionAndForgetIt() throws Exception {
        WifiInfo info = connect("\"Home\"", "192.168.1.23");
        // The BSSID matches the scan result, whose WPA2 capabilities are expected to show as WPA.
        shadowOf(info).setBSSID("aa:aa:aa:aa:aa:01");
        shadowOf(wifi).setScanResults(Collections.singletonList(scan("aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]")));
        int netId = save("\"Home\"");
        // Points the connection at the saved config so forget has something to remove.
        shadowOf(info).setNetworkId(netId);

        QXActivityManager.openWifiDetailsPage(host());
        WifiDetailsActivity page = open(WifiDetailsActivity.class);
        assertEquals("Home", Pages.text(page, R.id.tvWifiDetailsName));
        // With the real level calculation, −55 dBm is expected to read 100%.
        assertEquals("100%", Pages.text(page, R.id.tvWifiDetailsXInhao));
        assertEquals("72Mbps", Pages.text(page, R.id.tvWifiDetailsSpeed));
        assertEquals("192.168.1.23", Pages.text(page, R.id.tvWifiDetailsIP));
        assertEquals("WPA", Pages.text(page, R.id.tvWifiDetailsJiami));

        page.findViewById(R.id.tvWifiDetailsForget).performClick();
        assertNull(shadowOf(wifi).getWifiConfiguration(netId));
        // Forget removes the config and saves the configuration.
        assertTrue(shadowOf(wifi).wasConfigurationSaved());
    }

    @Test
    @Config(shadows = SignalLevelWifiManager.class)
    public void wifiDetailsSignalRisesWithTheRssi() throws Exception {
        shadowOf(connect("\"Home\"", "10.0.0.2")).setRssi(-48);
        // Each reading opens a fresh page; −48 dBm must give a higher percentage than −88 dBm.
        int strong = Integer.parseInt(Pages.text(Pages.start(WifiDetailsActivity.class), R.id.tvWifiDetailsXInhao).replace("%", ""));
        shadowOf(connect("\"Home\"", "10.0.0.2")).setRssi(-88);
        int weak = Integer.parseInt(Pages.text(Pages.start(WifiDetailsActivity.class), R.id.tvWifiDetailsXInhao).replace("%", ""));
        assertTrue(strong + "% vs " + weak + "%", strong > weak);
    }

    @Test
    public void wifiDetailsShowTheConnectedNetworksEncryptionAndForgetIt() throws Exception {
        WifiInfo info = connect("\"Cafe-Guest\"", "10.0.0.2");
        // Connected to BSSID 02, whose open capabilities give the no-password label, not the WPA
        // of network 01.
        shadowOf(info).setBSSID("aa:aa:aa:aa:aa:02");
        shadowOf(wifi).setScanResults(java.util.Arrays.asList(scan("aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]"),
                scan("aa:aa:aa:aa:aa:02", "[ESS]")));
        int office = save("\"Office\"");
        shadowOf(info).setNetworkId(save("\"Cafe-Guest\""));
        WifiDetailsActivity page = Pages.start(WifiDetailsActivity.class);
        assertEquals("没密码", Pages.text(page, R.id.tvWifiDetailsJiami));

        page.findViewById(R.id.tvWifiDetailsForget).performClick();
        assertNull(shadowOf(wifi).getWifiConfiguration(info.getNetworkId()));
        // Forget removes only the connected network's config; Office stays saved.
        assertEquals("\"Office\"", shadowOf(wifi).getWifiConfiguration(office).SSID);
    }

    @Test
    public void wifiDetailsWithoutScanOrConfigShowFailureAndOpenWifiSettings() throws Exception {
        // No scan results and no saved config: the encryption label shows the failure text, and
        // forget opens the WiFi settings instead.
        connect("\"Home\"", "10.0.0.2");
        WifiDetailsActivity page = Pages.start(WifiDetailsActivity.class);
        assertEquals("获取失败", Pages.text(page, R.id.tvWifiDetailsJiami));
        page.findViewById(R.id.tvWifiDetailsForget).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, Pages.nextStarted().getAction());
    }

    /** The system gives no connection info. */
    @Implements(WifiManager.class)
    public static class NoConnectionWifiManager extends ShadowWifiManager {
        @Implementation
        @Override
        protected WifiInfo getConnectionInfo() {
            // Makes the page run with no connection info at all.
            return null;
        }
    }

    @Test
    @Config(shadows = NoConnectionWifiManager.class)
    public void wifiDetailsOpenWithoutConnectionInfoAndForgetNothing() {
        shadowOf(wifi).setScanResults(Collections.singletonList(scan("aa:aa:aa:aa:aa:01", "[ESS]")));
        int saved = save("\"Home\"");
        WifiDetailsActivity page = Pages.start(WifiDetailsActivity.class);
        assertEquals("获取失败", Pages.text(page, R.id.tvWifiDetailsJiami));
        page.findViewById(R.id.tvWifiDetailsForget).performClick();
        // With no connection, forget must leave the saved network alone.
        assertNotNull(shadowOf(wifi).getWifiConfiguration(saved));
    }

    @Test
    public void encryptionLabelsFollowTheCapabilities() {
        ScanResult scan = new ScanResult();
        scan.capabilities = "[WEP][ESS]";
        // getEncrypt is static and reads only the capabilities string; WEP and an open network
        // each get their own label.
        assertEquals("WEP", WifiDetailsActivity.getEncrypt(scan));
        scan.capabilities = "[ESS]";
        assertEquals("没密码", WifiDetailsActivity.getEncrypt(scan));
        scan.capabilities = "";
        assertEquals("获取失败", WifiDetailsActivity.getEncrypt(scan));
    }

    @Test
    public void deviceScanProbesTheLoopbackSubnetAndCountsReachableHosts() throws Exception {
        // A loopback address so the probes stay on this machine; 120 s allows for a whole subnet
        // scan.
        connect("\"Lab\"", "127.0.0.1");
        QXActivityManager.openAntiRubbingNetPage(host());
        AntiRubbingNetActivity page = open(AntiRubbingNetActivity.class);
        assertEquals("Lab", Pages.text(page, R.id.tvAntiRubbingNetWifi));
        final RecyclerView list = page.findViewById(R.id.recycleViewAntiRubbingNet);
        Pages.waitFor(() -> list.getVisibility() == View.VISIBLE, 120000);

        // The digits of the count label must be a positive number and must match the count in the
        // list header.
        String count = Pages.text(page, R.id.tvAntiRubbingNetStartCount).replaceAll("[^0-9]", "");
        assertTrue(Integer.parseInt(count) > 0);
        assertEquals("当前设备连接数：" + count, header(list));
        // The first row shows the SSID without its quotes.
        assertTrue(Pages.texts(Pages.row(list, 0)).contains("Lab"));
    }

    @Test
    public void clearMemoryAsksForUsageAccessAndToastsWhenStillDenied() {
        QXActivityManager.openClearMemoryPage(host());
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Set after the open call but before open() builds the page, so the page sees usage access
        // denied when it starts.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ClearMemoryActivity page = open(ClearMemoryActivity.class);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, asked.intent.getAction());
        // Request code 1 is the one the page sends with its usage-access request.
        assertEquals(1, asked.requestCode);
        // Result code 0 is RESULT_CANCELED; access is still denied, so the page shows the
        // enable-permission toast.
        shadowOf(page).receiveResult(asked.intent, 0, null);
        assertEquals("请开启相关权限", ShadowToast.getTextOfLatestToast());
    }

    /** The system clears a package's cache and tells the observer through its binder. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class CacheClearingPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
            try {
                // Reports success through the observer's binder stub, so the callback reaches the
                // page through the same interface.
                IPackageDataObserver.Stub.asInterface(observer.asBinder()).onRemoveCompleted(packageName, true);
            } catch (android.os.RemoteException e) {
                // RemoteException is checked and this override cannot declare it, so it is
                // wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The system refuses to clear caches. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class RefusingPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
            // Every clear attempt fails, which the refused-clear test relies on.
            throw new SecurityException("not allowed");
        }
    }

    private ClearMemoryActivity clearSelectedCache() throws Exception {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access allowed, so the page goes on to list caches.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        other.packageName = "com.example.cached";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.storageUuid = android.os.storage.StorageManager.UUID_DEFAULT;
        // Another installed package with 2 MiB of cache, 2097152 bytes; the expected "2.10 MB"
        // matches dividing by 1,000,000 and rounding to two places.
        shadowOf(app.getPackageManager()).installPackage(other);
        android.app.usage.StorageStatsManager stats = (android.app.usage.StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE);
        shadowOf(stats).addStorageStats(android.os.storage.StorageManager.UUID_DEFAULT, other.packageName,
                android.os.Process.myUserHandle(), storageStats(2 * 1024 * 1024));
        ClearMemoryActivity page = Pages.start(ClearMemoryActivity.class);
        final RecyclerView apps = page.findViewById(R.id.recycleViewClearMemoryAppList);
        Pages.waitFor(() -> apps.getAdapter().getItemCount() > 0, 20000);
        assertEquals("2.10 MB", Pages.text(page, R.id.tvClearMemoryCacheSize));
        // Selects the only listed package before clearing, so the clear has a target.
        Pages.row(apps, 0).findViewById(R.id.imgClearMemoryCacheListItemSelect).performClick();
        page.findViewById(R.id.tvClearMemoryClear).performClick();
        return page;
    }

    @Test
    @Config(shadows = CacheClearingPackageManager.class)
    public void clearMemoryListsCachesAndClearsTheSelectedOnes() throws Exception {
        ClearMemoryActivity page = clearSelectedCache();
        final RecyclerView result = page.findViewById(R.id.recycleViewClearMemory);
        Pages.waitFor(() -> result.getVisibility() == View.VISIBLE, 20000);
        // The header shows the amount cleared.
        assertEquals("内存清理2.10 MB", header(result));
    }

    @Test
    @Config(shadows = RefusingPackageManager.class)
    public void clearMemoryShowsTheResultFiveSecondsAfterARefusedClear() throws Exception {
        ClearMemoryActivity page = clearSelectedCache();
        // Real time, not looper time: gives off-main-thread work started by the clear click time
        // to run before the five-second window is measured.
        Thread.sleep(500);
        long start = android.os.SystemClock.uptimeMillis();
        RecyclerView result = page.findViewById(R.id.recycleViewClearMemory);
        Pages.idleUntil(start, 4500);
        assertEquals(View.GONE, result.getVisibility());
        Pages.idleUntil(start, 5100);
        // Nothing was cleared, so the header reports 0 B once 5 s have passed.
        assertEquals("内存清理0 B", header(result));
        // The completion poll ends with the result.
        assertFalse(((android.os.Handler) Pages.field(page, "mHandler")).hasMessages(517));
    }

    private static android.app.usage.StorageStats storageStats(long cacheBytes) throws Exception {
        // StorageStats has no public setter for the cache size, so the field is written by
        // reflection on an instance from its no-argument constructor.
        android.app.usage.StorageStats stats = android.app.usage.StorageStats.class.getConstructor().newInstance();
        java.lang.reflect.Field cache = android.app.usage.StorageStats.class.getDeclaredField("cacheBytes");
        cache.setAccessible(true);
        cache.setLong(stats, cacheBytes);
        return stats;
    }

    @Test
    public void batteryShowsItsStagesThenTheResultAfterElevenSeconds() {
        QXActivityManager.openBatteryPage(host());
        long start = android.os.SystemClock.uptimeMillis();
        BatteryActivity page = open(BatteryActivity.class);
        // Stage texts are checked at 2.1 s and 8.1 s; the list stays hidden until between 10.9 s
        // and 11.1 s.
        Pages.idleUntil(start, 2100);
        assertEquals("正在检测软件耗电量...", Pages.text(page, R.id.tvBatteryDesc));
        Pages.idleUntil(start, 8100);
        assertEquals("正在优化系统设置...", Pages.text(page, R.id.tvBatteryDesc));
        RecyclerView list = page.findViewById(R.id.recycleViewBattery);
        Pages.idleUntil(start, 10900);
        assertEquals(View.GONE, list.getVisibility());
        Pages.idleUntil(start, 11100);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("电池已续航5%", header(list));
        // In the header row, the description content view is hidden.
        assertEquals(View.GONE, Pages.row(list, 0).findViewById(R.id.tvActionResultDescContent).getVisibility());
    }

    @Test
    public void coolingDownShowsTheResultAfterSeventeenSeconds() {
        QXActivityManager.openCoolingDownPage(host());
        long start = android.os.SystemClock.uptimeMillis();
        CoolingDownActivity page = open(CoolingDownActivity.class);
        // At 16.9 s the stage text still shows and the list is hidden; by 17.1 s the result header
        // is shown.
        Pages.idleUntil(start, 16900);
        assertEquals("正在优化电池使用情况...", Pages.text(page, R.id.tvCoolingDownDesc));
        RecyclerView list = page.findViewById(R.id.recycleViewCoolingDown);
        assertEquals(View.GONE, list.getVisibility());
        Pages.idleUntil(start, 17100);
        assertEquals("恭喜！您的手机已经达到最佳状态", header(list));
    }

    @Test
    public void killProgressShowsTheWifiNameThenTheResultAfterFiveSeconds() throws Exception {
        connect("\"Cafe\"", "10.0.0.3");
        QXActivityManager.openKillProgressPage(host());
        long start = android.os.SystemClock.uptimeMillis();
        KillProgressActivity page = open(KillProgressActivity.class);
        // The quoted SSID is shown without quotes; the result appears between 4.9 s and 5.1 s.
        assertEquals("Cafe", Pages.text(page, R.id.tvKillProgressNetName));
        RecyclerView list = page.findViewById(R.id.recycleViewKillProgress);
        Pages.idleUntil(start, 4900);
        assertEquals(View.GONE, list.getVisibility());
        Pages.idleUntil(start, 5100);
        assertEquals("网络已加速", header(list));
    }

    @Test
    public void killProgressOffWifiShowsTheMobileNetwork() {
        // With no WiFi connection set up, the page labels the mobile network instead.
        KillProgressActivity page = Pages.start(KillProgressActivity.class);
        assertEquals("移动网络", Pages.text(page, R.id.tvKillProgressNetName));
        assertEquals("移动信号增强", Pages.text(page, R.id.tvKillProgressNetStatus));
    }

    @Test
    public void resultListHasFourToolRowsAndOneAdRowThatDislikeRemoves() {
        BatteryActivity page = Pages.start(BatteryActivity.class);
        Pages.idle(11000);
        RecyclerView list = page.findViewById(R.id.recycleViewBattery);
        // Six rows: the header, four tool rows and one ad row.
        assertEquals(6, list.getAdapter().getItemCount());
        String[] names = {"深度清理", "电池降温", "防蹭网", "WiFi加速"};
        Class<?>[] pages = {ClearMemoryActivity.class, BatteryActivity.class, AntiRubbingNetActivity.class, KillProgressActivity.class};
        // Drains what the page queued so each click below is matched with its own started intent.
        Pages.nextStarted();
        for (int i = 1; i <= 4; i++) {
            View row = Pages.row(list, i);
            assertEquals(names[i - 1], Pages.texts(row).get(0));
            row.findViewById(R.id.tvActionResultListItemAction).performClick();
            // Row i opens pages[i − 1], in the same order as names.
            assertEquals(pages[i - 1].getName(), Pages.nextStarted().getComponent().getClassName());
        }
        ViewGroup ad = (ViewGroup) Pages.row(list, 5).findViewById(R.id.flCSJAdsAdsItem);
        assertTrue(Pages.texts(ad).contains("广告"));
        ((ViewGroup) ad.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
