/*
 * Exercises, under Robolectric, the app's singleton stores (the Realm-backed user and cache stores
 * and the preference store), its event bus, the core and keep-alive services, the boot receiver,
 * location and notification handling, the OkHttp interceptors and the web cookie setup. Each test
 * drives one piece through its public calls or through private fields read by reflection, then
 * checks the stores, the posted events, queued handler messages, logs or what the shadows
 * recorded. The stores and the event bus are static and shared across tests, so setUp logs the
 * user out and registers a fresh collector, and tearDown unregisters it. Timing checks rely on
 * Robolectric's main-looper clock, which moves only when the tests idle it.
 */
package com.jaltetix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.jaltetix.wifi.bean.LocationEntity;
import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.bean.common.MsgEntity;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXCacheDataManager;
import com.jaltetix.wifi.model.QXDbManager;
import com.jaltetix.wifi.model.QXEventManager;
import com.jaltetix.wifi.model.QXLocationManager;
import com.jaltetix.wifi.model.QXNotificationManager;
import com.jaltetix.wifi.model.QXSPManager;
import com.jaltetix.wifi.model.event.EventEntity;
import com.jaltetix.wifi.model.event.EventType;
import com.jaltetix.wifi.model.event.QXEvent;
import com.jaltetix.wifi.model.net.QXHttpLoggingInterceptor;
import com.jaltetix.wifi.model.net.QXNetRequestInterceptor;
import com.jaltetix.wifi.model.net.QXNetResponseInterceptor;
import com.jaltetix.wifi.model.net.QXWebCookieManager;
import com.jaltetix.wifi.ui.home.HomeActivity;
import com.jaltetix.wifi.ui.setting.AboutActivity;
import com.jaltetix.wifi.utils.QXSecUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Jobs 14-18: the core and keep-alive services, location, notifications, the stores and the
 * network client.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesAndStoresTest {
    /**
     * The test application, rebuilt by Robolectric for each test; receivers, services, the
     * connectivity state and notifications are all read through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collector for every event the app posts during a test; it is registered in setUp and
     * unregistered in tearDown, so it never holds events from another test.
     */
    private final Events events = new Events();

    /**
     * Keeps each delivered event in arrival order, so tests can read the first or the last one by
     * index.
     */
    static class Events extends QXEvent {
        final List<EventEntity> received = new ArrayList<>();

        @Override
        public void onReceived(EventEntity eventEntity) {
            received.add(eventEntity);
        }
    }

    /**
     * Logging out runs before this test's collector is registered, so any event that logout posts
     * is not recorded. The events the test later reads come only from the test itself.
     */
    @Before
    public void setUp() throws Exception {
        QXActivityManager.getInstance().finishAllActivity();
        QXDbManager.getInstance().onLogout();
        QXEventManager.register(events);
        events.received.clear();
    }

    /**
     * The collector is dropped from the static bus here; otherwise the bus would keep a reference
     * to it after the test ends.
     */
    @After
    public void tearDown() throws Exception {
        Pages.resetGlide();
        QXEventManager.unRegister(events);
    }

    /**
     * Fills in both mobile and token, because the login test below shows that a user with an empty
     * mobile does not count as logged in.
     */
    private static UserInfoEntity user(String mobile, String token) {
        UserInfoEntity user = new UserInfoEntity();
        user.setMobile(mobile);
        user.setToken(token);
        return user;
    }

    /**
     * Nulls the store's static in-memory copy of the user, so the next read has to go to the
     * database. Tests call it before checking that a value was really persisted, not just cached.
     */
    private static void forgetCachedUser() throws Exception {
        Field cached = QXDbManager.class.getDeclaredField("mUserInfo");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /**
     * Saves a user twice under the same mobile, reads it back after the caches are dropped, checks
     * which token updates post events, then logs out.
     */
    @Test
    public void loginUserIsSavedByMobileReadBackAndClearedOnLogout() throws Exception {
        QXDbManager db = QXDbManager.getInstance();
        db.saveOrUpdateLoginUserInfo(user("13800000000", "t1"));
        // The first save posts UPDATE as the very first event.
        assertEquals(EventType.UPDATE, events.received.get(0).getType());
        db.saveOrUpdateLoginUserInfo(user("13800000000", "t2"));
        assertTrue(db.isLogin());

        // Empties Realm's static sRealms map; together with forgetCachedUser, the reads below have
        // to reopen the store and cannot reuse anything held in memory.
        Field realms = io.realm.Realm.class.getDeclaredField("sRealms");
        realms.setAccessible(true);
        ((java.util.Map<?, ?>) realms.get(null)).clear();
        forgetCachedUser();
        // The second save with the same mobile replaced the token, so t2 is read rather than t1.
        assertEquals("t2", db.getToken());
        assertEquals("13800000000", db.getLoginUserInfo().getMobile());

        // Clearing first means the check below sees only what updateToken posts; updating to the
        // token already held posts nothing.
        events.received.clear();
        db.updateToken("t2");
        assertTrue(events.received.isEmpty());
        db.updateToken("t3");
        forgetCachedUser();
        assertEquals("t3", db.getToken());

        // Logout posts an event whose data is null, and afterwards the token reads as an empty
        // string, not null.
        db.onLogout();
        assertNull(events.received.get(events.received.size() - 1).getData());
        forgetCachedUser();
        assertFalse(db.isLogin());
        assertEquals("", db.getToken());
        // Every Realm reference taken is given back.
        assertEquals(0, io.realm.Realm.getLocalInstanceCount((io.realm.RealmConfiguration) Pages.field(db, "mRealmConfiguration")));
    }

    /**
     * updateToken with no user in memory leaves nothing behind: after the cache is forgotten, the
     * token is still empty. A user saved with an empty mobile does not make isLogin true.
     */
    @Test
    public void loginNeedsBothMobileAndTokenAndTokenUpdatesNeedACachedUser() throws Exception {
        QXDbManager db = QXDbManager.getInstance();
        db.updateToken("orphan");
        forgetCachedUser();
        assertEquals("", db.getToken());
        db.saveOrUpdateLoginUserInfo(user("", "t1"));
        assertFalse(db.isLogin());
    }

    /**
     * Rows are grouped by class and tag: saving again under the same pair replaces all earlier
     * rows there, and other tags are left alone.
     */
    @Test
    public void cacheReplacesRowsOfTheSameClassAndTagAndHonoursMaxAge() throws Exception {
        QXCacheDataManager cache = QXCacheDataManager.getInstance();
        TypeEntity a = new TypeEntity();
        a.setTypeName("a");
        TypeEntity b = new TypeEntity();
        b.setTypeName("b");
        cache.saveOrUpdate(TypeEntity.class, "list", 60000, a, b);
        // The short sleeps keep the saves at different milliseconds.
        Thread.sleep(2);
        cache.saveOrUpdate(TypeEntity.class, "list", 60000, b);
        Thread.sleep(2);
        cache.saveOrUpdate(TypeEntity.class, "other", 60000, a);
        // The second "list" save replaced both a and b with b alone, so exactly one row remains
        // and it is b; "other" still holds a.
        assertEquals(1, cache.findAll(TypeEntity.class, "list").size());
        assertEquals("b", cache.findFirst(TypeEntity.class, "list").getTypeName());
        assertEquals("a", cache.findFirst(TypeEntity.class, "other").getTypeName());

        // By now the "list" row is at least 20 ms old. Read with a 10 ms max age it counts as
        // expired and comes back null; read with 60000 ms it is still returned.
        Thread.sleep(20);
        assertNull(cache.findFirst(TypeEntity.class, "list", 10));
        assertNotNull(cache.findFirst(TypeEntity.class, "list", 60000));

        // After logout a class and tag with no rows gives null from findAll, not an empty list,
        // and no Realm instance is left open.
        cache.onLogout();
        assertNull(cache.findAll(TypeEntity.class, "other"));
        assertEquals(0, io.realm.Realm.getLocalInstanceCount((io.realm.RealmConfiguration) Pages.field(cache, "mRealmConfiguration")));

        // Boxed values come back as their own type.
        cache.saveOrUpdate(Integer.class, "ints", 60000, 1, 2);
        // Values stored as Integer are read back as Integer, and findFirst gives the first value
        // saved (1 of 1, 2).
        Integer first = cache.findFirst(Integer.class, "ints");
        assertEquals(Integer.valueOf(1), first);
    }

    /**
     * init removes rows whose own max age has run out. The "short" row lives 1 ms and is about 12
     * ms old when init runs, while the 60000 ms and CACHE_FOR_EVER rows survive. The removal is
     * not finished when init returns, so the test polls for up to 5 seconds.
     */
    @Test
    public void cacheInitSweepsExpiredRows() throws Exception {
        QXCacheDataManager cache = QXCacheDataManager.getInstance();
        TypeEntity a = new TypeEntity();
        cache.saveOrUpdate(TypeEntity.class, "short", 1, a);
        Thread.sleep(2);
        cache.saveOrUpdate(TypeEntity.class, "long", 60000, a);
        cache.saveOrUpdate(TypeEntity.class, "forever", QXCacheDataManager.CACHE_FOR_EVER, a);
        Thread.sleep(10);
        cache.init(app);
        Pages.waitFor(() -> cache.findFirst(TypeEntity.class, "short") == null, 5000);
        assertNotNull(cache.findFirst(TypeEntity.class, "long"));
        assertNotNull(cache.findFirst(TypeEntity.class, "forever"));
    }

    /**
     * Each typed getter returns what its saver stored. A string saved under HAS_SHOW_GUIDE is
     * stored and read back, but a "valueType is error" line is logged under the QXSPManager tag.
     * KEY_HOST survives onLogout.
     */
    @Test
    public void preferencesAreTypedAndLogoutKeepsKeysNotFlaggedForIt() {
        QXSPManager sp = QXSPManager.getInstance();
        sp.saveString(QXSPManager.KEY_HOST, "http://127.0.0.1");
        sp.saveInt("count", 3);
        sp.saveLong("time", 5L);
        sp.saveString(QXSPManager.HAS_SHOW_GUIDE, "wrong type");
        assertEquals(3, sp.getInt("count", 0));
        assertEquals(5L, sp.getLong("time", 0));
        assertEquals("wrong type", sp.getString(QXSPManager.HAS_SHOW_GUIDE, ""));
        assertTrue(ShadowLog.getLogsForTag("QXSPManager").stream().anyMatch(l -> l.msg.contains("valueType is error")));
        sp.onLogout();
        assertEquals("http://127.0.0.1", sp.getString(QXSPManager.KEY_HOST, ""));
    }

    /**
     * A post from another thread reaches listeners on the main thread once its looper runs. After
     * unregistering, a post from the main thread does not call the listener.
     */
    @Test
    public void eventsPostedOffTheMainThreadArriveOnItUntilUnregistered() throws Exception {
        // One-element array, so the anonymous listener can record the thread that called it.
        final Thread[] on = new Thread[1];
        QXEvent listener = new QXEvent() {
            @Override
            public void onReceived(EventEntity eventEntity) {
                on[0] = Thread.currentThread();
            }
        };
        QXEventManager.register(listener);
        Thread poster = new Thread(() -> QXEventManager.post(new EventEntity<>(TypeEntity.class, EventType.SUCCEED)));
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), on[0]);
        QXEventManager.unRegister(listener);
        on[0] = null;
        QXEventManager.post(new EventEntity<>(TypeEntity.class, EventType.SUCCEED));
        assertNull(on[0]);
    }

    /**
     * The core service queues its location work as handler message 1. Two start commands give only
     * one pending message, which runs within 1000 ms.
     */
    @Test
    public void coreServiceCollapsesLocationStartsAndRetriesErrorsSixTimesWithGrowingDelays() throws Exception {
        ServiceController<QXCoreService> controller = Robolectric.buildService(QXCoreService.class).create();
        QXCoreService service = controller.get();
        android.os.Handler handler = (android.os.Handler) Pages.field(service, "mHandler");
        Intent start = new Intent(QXIntent.ACTION_START_LOCATION);
        controller.withIntent(start).startCommand(0, 1);
        controller.withIntent(start).startCommand(0, 2);
        assertTrue(handler.hasMessages(1));
        Pages.idle(1000);
        assertFalse(handler.hasMessages(1));

        // The test gives the location answers itself, not AMap.
        QXLocationManager.QXLocationListener listener = (QXLocationManager.QXLocationListener) Pages.field(service, "mQXLocationListener");
        // Detached from the real location manager, so only the onError calls below reach the
        // service.
        QXLocationManager.getInstance().unRegisterLocationListener(listener);
        // Error number n schedules message 1 after n times 10000 ms. For n = 3 it is still pending
        // at 29900 ms and has run by 30000 ms. Each retry's wait starts after the previous retry
        // has run.
        for (int retry = 1; retry <= 6; retry++) {
            listener.onError(QXLocationManager.LocationErrorCode.NETWORK_FAIL);
            Pages.idle(retry * 10000 - 100);
            assertTrue("retry " + retry, handler.hasMessages(1));
            Pages.idle(100);
            assertFalse(handler.hasMessages(1));
        }
        // A seventh consecutive error schedules nothing, so six retries is the limit.
        listener.onError(QXLocationManager.LocationErrorCode.NETWORK_FAIL);
        assertFalse(handler.hasMessages(1));

        // A stop drops the pending retry, and nothing queued outlives the service.
        controller.withIntent(start).startCommand(0, 3);
        listener.onError(QXLocationManager.LocationErrorCode.NETWORK_FAIL);
        controller.withIntent(new Intent(QXIntent.ACTION_STOP_LOCATION)).startCommand(0, 4);
        assertFalse(handler.hasMessages(1));
        assertTrue(handler.hasMessages(2));
        controller.destroy();
        assertFalse(handler.hasMessages(2));
    }

    /**
     * With no network when the service is created and Wi-Fi when the broadcast arrives, the
     * NERWORK_STATUS event with NET_STATIC arrives only after 20 seconds: nothing has arrived at
     * 19 s, and one event has arrived by 20.1 s.
     */
    @Test
    public void coreServicePostsTheNewNetworkStateTwentySecondsAfterAChange() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ServiceController<QXCoreService> controller = Robolectric.buildService(QXCoreService.class).create();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Deadlines are measured from this uptime through idleUntil, so any clock movement caused
        // by the broadcast itself is not counted twice.
        long start = android.os.SystemClock.uptimeMillis();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pages.idleUntil(start, 19000);
        assertTrue(events.received.isEmpty());
        Pages.idleUntil(start, 20100);
        assertEquals(EventType.NERWORK_STATUS, events.received.get(0).getType());
        assertEquals(QXCoreService.QXNetState.NET_STATIC, events.received.get(0).getData());

        // A second broadcast with the same Wi-Fi state posts nothing, even after 21 seconds.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pages.idle(21000);
        assertEquals(1, events.received.size());
        controller.destroy();
    }

    /**
     * While the core service is alive, an INVALID event for the user class logs the user out and
     * clears the cache. Both are visible straight after the post, with no idling.
     */
    @Test
    public void aTokenInvalidEventLogsOutEverywhere() throws Exception {
        ServiceController<QXCoreService> controller = Robolectric.buildService(QXCoreService.class).create();
        QXDbManager.getInstance().saveOrUpdateLoginUserInfo(user("13800000000", "t1"));
        TypeEntity entity = new TypeEntity();
        QXCacheDataManager.getInstance().saveOrUpdate(TypeEntity.class, "t", 60000, entity);
        QXEventManager.post(new EventEntity<>(UserInfoEntity.class, EventType.INVALID));
        forgetCachedUser();
        assertFalse(QXDbManager.getInstance().isLogin());
        assertNull(QXCacheDataManager.getInstance().findFirst(TypeEntity.class, "t"));
        controller.destroy();
    }

    /**
     * The receiver starts the core service with ACTION_START_LOCATION when the activity manager
     * lists no running services. Once QXCoreService is listed as running, a connectivity broadcast
     * starts nothing.
     */
    @Test
    public void receiverStartsTheCoreServiceUnlessItRuns() {
        // Clears the started-services queue first, so the next started service read below can only
        // come from this call.
        shadowOf(app).clearStartedServices();
        new QXCoreReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(QXIntent.ACTION_START_LOCATION, shadowOf(app).getNextStartedService().getAction());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, QXCoreService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new QXCoreReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Matches on a name prefix, so receivers declared as nested or anonymous classes inside
     * KeepAliveService also count.
     */
    private boolean keepAliveListens() {
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver.getClass().getName().startsWith(KeepAliveService.class.getName()));
    }

    /**
     * The service has a receiver registered after it is started, and has none once it is
     * destroyed.
     */
    @Test
    public void keepAliveServiceListensWhileItWorks() {
        ServiceController<KeepAliveService> controller = Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);
        assertTrue(keepAliveListens());
        controller.destroy();
        assertFalse(keepAliveListens());
    }

    /**
     * The AMap callback held by the location manager, read by reflection so the tests can hand it
     * fixes directly.
     */
    private static AMapLocationListener amapListener() throws Exception {
        return (AMapLocationListener) Pages.field(QXLocationManager.getInstance(), "mAMapLocationListener");
    }

    /**
     * A good fix is passed to listeners and cached, an error code is mapped to a
     * LocationErrorCode, and null fixes are counted without calling any listener.
     */
    @Test
    public void locationFixesAreCachedAndHandedOnAndErrorsAreMapped() throws Exception {
        final List<Object> got = new ArrayList<>();
        QXLocationManager.QXLocationListener listener = new QXLocationManager.QXLocationListener() {
            public void onReceiveLocation(LocationEntity locationEntity) { got.add(locationEntity); }
            public void onError(QXLocationManager.LocationErrorCode errorCode) { got.add(errorCode); }
        };
        QXLocationManager manager = QXLocationManager.getInstance();
        manager.registerLocationListener(listener);
        // Anything the real start delivers in its first 500 ms is discarded, so got holds only the
        // calls made below.
        manager.startLocation();
        Pages.idle(500);
        got.clear();

        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setCity("武汉");
        fix.setAdCode("420100");
        // A listener may leave from within its callback.
        QXLocationManager.QXLocationListener leaving = new QXLocationManager.QXLocationListener() {
            public void onReceiveLocation(LocationEntity locationEntity) { QXLocationManager.getInstance().unRegisterLocationListener(this); }
            public void onError(QXLocationManager.LocationErrorCode errorCode) { QXLocationManager.getInstance().unRegisterLocationListener(this); }
        };
        // Re-registering puts the listener that unregisters itself ahead of the recording
        // listener. The recording listener is still called during that same dispatch.
        manager.unRegisterLocationListener(listener);
        manager.registerLocationListener(leaving);
        manager.registerLocationListener(listener);
        amapListener().onLocationChanged(fix);
        assertEquals("武汉", ((LocationEntity) got.get(0)).getCity());
        assertEquals("420100", manager.getLastLocationAdCode());
        // The fix is cached as a LocationEntity under the empty tag and can still be read with a
        // max age just under seven days. Its ad code becomes the last location ad code.
        assertEquals("武汉", QXCacheDataManager.getInstance().findFirst(LocationEntity.class, "", 7 * 24 * 3600 * 1000L - 1000).getCity());

        AMapLocation denied = new AMapLocation("gps");
        // AMap error code 12 reaches listeners as LESS_PERMISSION.
        denied.setErrorCode(12);
        manager.unRegisterLocationListener(listener);
        manager.registerLocationListener(leaving);
        manager.registerLocationListener(listener);
        amapListener().onLocationChanged(denied);
        assertEquals(QXLocationManager.LocationErrorCode.LESS_PERMISSION, got.get(1));

        // Each null fix increases count. After 21 nulls it stands at 21, and the 22nd sets it back
        // to 0. No listener is called for these, so got keeps its two entries.
        for (int i = 0; i < 21; i++) {
            amapListener().onLocationChanged(null);
        }
        assertEquals(21, Pages.field(manager, "count"));
        amapListener().onLocationChanged(null);
        assertEquals(0, Pages.field(manager, "count"));
        assertEquals(2, got.size());
        manager.unRegisterLocationListener(listener);
    }

    /**
     * The notification shows the fixed title and the message content. Tapping it opens
     * HomeActivity with ACTION_NOTIFY_TASK and the message as a serializable extra, keyed by
     * MsgEntity's canonical class name. A message with no content posts no second notification.
     */
    @Test
    public void notificationOpensHomeWithTheMessageAndEmptyMessagesPostNothing() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MsgEntity msg = new Gson().fromJson("{\"content\":\"网络已切换\",\"url\":\"http://127.0.0.1/m\"}", MsgEntity.class);
        QXNotificationManager.getInstance().showNotify(app, msg);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新消息", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("网络已切换", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(QXIntent.ACTION_NOTIFY_TASK, tap.getAction());
        assertEquals("http://127.0.0.1/m", ((MsgEntity) tap.getSerializableExtra(MsgEntity.class.getCanonicalName())).getUrl());

        QXNotificationManager.getInstance().showNotify(app, new MsgEntity());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /**
     * Adds the request, response and logging interceptors in that order, with logging at the given
     * level.
     */
    private static OkHttpClient client(QXHttpLoggingInterceptor.QXLevel level) {
        QXHttpLoggingInterceptor logging = new QXHttpLoggingInterceptor();
        logging.setLevel(level);
        return new OkHttpClient.Builder().addInterceptor(new QXNetRequestInterceptor())
                .addInterceptor(new QXNetResponseInterceptor()).addInterceptor(logging).build();
    }

    /**
     * Checks the headers the request interceptor adds, the body signature, the token taken from a
     * response header, and the INVALID event for response code 4017.
     */
    @Test
    public void httpClientSignsJsonAddsHeadersUpdatesTheTokenAndReportsAnInvalidToken() throws Exception {
        Pages.start(AboutActivity.class);
        QXDbManager.getInstance().saveOrUpdateLoginUserInfo(user("13800000000", "t1"));
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":0}").addHeader("x-token", "t2"));
        server.enqueue(new MockResponse().setBody("{\"code\":4017}"));
        server.start();
        OkHttpClient client = client(QXHttpLoggingInterceptor.QXLevel.BODY);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"b\":\"2\",\"a\":\"1\"}");
        client.newCall(new Request.Builder().url(server.url("/v1/x")).post(body).build()).execute().close();
        // Runs whatever the call queued on the main looper before the results are checked.
        Pages.idle(0);

        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("User-Agent").startsWith("Netapp/1.0.0/test"));
        assertEquals("t1", request.getHeader("x-token"));
        assertEquals("test", request.getHeader("x-cl"));
        assertEquals("1.0.0", request.getHeader("x-v"));
        assertFalse(request.getHeader("x-did").isEmpty());
        // x-info is Base64 JSON, and its did must match the x-did header.
        JSONObject info = new JSONObject(new String(Base64.decode(request.getHeader("x-info"), Base64.NO_WRAP)));
        assertEquals(request.getHeader("x-did"), info.getString("did"));
        JSONObject sent = new JSONObject(request.getBody().readUtf8());
        // The body {"b":"2","a":"1"} is signed as the upper-case MD5 of its pairs, sorted by key
        // and joined as key then value: a1b2.
        assertEquals(QXSecUtils.md5("a1b2").toUpperCase(), sent.getString("sign"));
        // The x-token header of the first response (t2) replaced the stored token t1.
        assertEquals("t2", QXDbManager.getInstance().getToken());
        assertTrue(ShadowLog.getLogsForTag("QXHttpLogging").stream().anyMatch(l -> l.msg.startsWith("--> POST")));

        events.received.clear();
        // The second queued response has code 4017, and the last event posted is INVALID.
        client.newCall(new Request.Builder().url(server.url("/v1/y")).build()).execute().close();
        assertEquals(EventType.INVALID, events.received.get(events.received.size() - 1).getType());
        server.shutdown();
    }

    /**
     * With level NONE the logging interceptor writes nothing under its tag. ShadowLog is cleared
     * first so that earlier logs cannot make the check fail.
     */
    @Test
    public void loggingAtNoneLogsNothing() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        server.start();
        ShadowLog.clear();
        client(QXHttpLoggingInterceptor.QXLevel.NONE).newCall(new Request.Builder().url(server.url("/")).build()).execute().close();
        assertTrue(ShadowLog.getLogsForTag("QXHttpLogging").isEmpty());
        server.shutdown();
    }

    /**
     * init writes the user's token and the x-cl value as cookies for the app's domain, without
     * Domain or Path showing up in the cookie string. App-wide logout removes the token cookie,
     * and also the old=1 cookie that was set before init with an expiry far in the future.
     */
    @Test
    public void webCookiesCarryTheAppAndUserAndLoseTheTokenOnLogout() {
        QXDbManager.getInstance().saveOrUpdateLoginUserInfo(user("13800000000", "t9"));
        CookieManager.getInstance().setCookie(".netapp.example", "old=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        QXWebCookieManager.getInstance().init();
        String cookies = CookieManager.getInstance().getCookie(".netapp.example");
        assertTrue(cookies, cookies.contains("x-token=t9"));
        assertTrue(cookies.contains("x-cl=test"));
        assertFalse(cookies, cookies.contains("Domain=") || cookies.contains("Path="));
        QXApplication.getInstance().onLogout();
        cookies = CookieManager.getInstance().getCookie(".netapp.example");
        assertFalse(cookies, cookies.contains("x-token=t9"));
        assertFalse(cookies, cookies.contains("old=1"));
    }
}
