/*
 * Scans installed apps for cache size, lets the user tick apps, clears the ticked apps' caches and
 * then shows a result list with ads. A worker thread fills the shared cache list and running
 * total, and the main-thread handler polls every 2 seconds until the list stops growing. Clearing
 * runs on another worker thread; each system callback records a package name and adds that app's
 * size to the cleared total. The handler shows the result page once every ticked package has
 * reported back, or 5 seconds after the last clear call that threw. The scan starts only after
 * usage access is confirmed, either at startup or when the settings screen returns.
 */
package com.jaltetix.wifi.ui.clearmemory;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.AppCacheInfo;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.ui.adapter.ActionResultListAdapter;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 说明：内存清理界面
 */
public class ClearMemoryActivity extends BaseActivity {

    /**
     * Log tag, also used by the inner adapter.
     */
    private static final String TAG = "ClearMemoryActivity";

    /**
     * Root layout, repainted blue when the result page is shown.
     */
    private LinearLayout mLlClearMemoryRoot;
    private LinearLayout mLlClearMemoryStart; //清理中
    /**
     * Holds the scanned app list and the clear button, and is hidden once clearing starts.
     */
    private LinearLayout mLlClearMemoryCacheList;
    private TextView mTvClearMemoryCacheSize; //缓存垃圾总占用
    private RecyclerView mRecycleViewClearMemoryAppList; // 缓存垃圾列表
    private AppCacheListAdapter mAppCacheListAdapter = null;
    /**
     * Filled by scan threads and read by the handler; every access in this class that changes it
     * is made under a lock on the list itself.
     */
    private ArrayList<AppCacheInfo> mCacheList = new ArrayList<>(); //缓存列表
    /**
     * Apps the user ticked, kept in step with each entry's select flag by the row click handler;
     * it is emptied once the result page is built.
     */
    private ArrayList<AppCacheInfo> mCheckedList = new ArrayList<>();
    private TextView mTvClearMemoryClear; // 立即清理
    private RecyclerView mRecycleViewClearMemory; //清理完成 结果展示
    private ActionResultListAdapter mActionResultListAdapter = null;
    private ArrayList<TypeEntity> mTypeList =  new ArrayList<>();
    private Toolbar mToolbarClearMemory;
    /**
     * Plays the looping animation while the caches are cleared.
     */
    private LottieAnimationView mLottieAnimationView = null;

    private TTNativeExpressAd mTTNativeExpressAd; // 穿山甲 模板广告数据
    private TTRewardVideoAd mTTRewardVideoAd;

    /**
     * Sum of the cache sizes of every scanned app with a cache above zero, changed under the cache
     * list's lock.
     */
    private long mCacheBytesAll = 0; // 手机所有的缓存垃圾
    /**
     * Sum of the listed cache sizes of the ticked apps whose clear callback has arrived; it is
     * never reset, so it covers every clear run in this activity.
     */
    private long mCacheBytesClearAll = 0; // 手机所有清理的缓存垃圾
    /**
     * List size at the previous scan poll, used to tell whether the scan is still adding apps.
     */
    private int mLastAppListSize = 0;
    /**
     * One entry per clear callback received; its count is compared with the ticked count to decide
     * when clearing is done.
     */
    private ArrayList<String> mClearPkgNameList = new ArrayList<>(); //清理过的应用包名

    /**
     * The four message codes below drive the page: scan poll, clear-done poll, clear start and
     * clear failure.
     */
    private static final int MSG_GET_APP_CACHE_OK = 516; // 获取清理垃圾信息成功
    private static final int MSG_CLEAR_APP_CACHE_OK = 517; // 清理垃圾成功
    private static final int MSG_CLEAR_APP_CACHE_START = 518; // 清理垃圾开始
    private static final int MSG_CLEAR_APP_CACHE_EXCEPTION = 519; // 清理垃圾方法异常

    /**
     * Created without a looper argument, so it runs on the thread that builds the activity, which
     * is the main thread, and every view change below happens there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Worked case: the first poll at 1 s sees 12 apps with last size 0 and polls
                // again; the next sees 20 (more than 12) and polls again; the next sees 20 again
                // and stops, leaving 20 rows. While no app has been found, the poll keeps
                // repeating.
                case MSG_GET_APP_CACHE_OK: //获取清理垃圾信息成功
                    // The scan adds on other threads, so the list is read under its lock.
                    synchronized (mCacheList) {
                        //列表仍为空，或比上一次增大，则表示扫描未结束
                        if (mLastAppListSize == 0 || mLastAppListSize < mCacheList.size()) {
                            //2秒后再次判断
                            mHandler.sendEmptyMessageDelayed(MSG_GET_APP_CACHE_OK, 2000);
                        }
                        mLastAppListSize = mCacheList.size();
                        // The adapter copies the entries into its own list, so later scan
                        // additions appear only at the next poll.
                        mAppCacheListAdapter.setData(mCacheList);
                    }
                    break;
                // Example: with 3 apps ticked and 2 callbacks in, the sizes differ and the check
                // runs again 2 s later; with none ticked both sizes are 0 and the result page
                // shows at the first check.
                case MSG_CLEAR_APP_CACHE_OK: //清理垃圾成功
                    //2秒后再次判断
                    if (mCheckedList.size() != mClearPkgNameList.size()) {
                        mHandler.sendEmptyMessageDelayed(MSG_CLEAR_APP_CACHE_OK, 2000);
                        return;
                    }
                    // Clears both lists, so a later poll could not match counts from this run.
                    updateClearCacheOKView();
                    break;
                // Switches to the clearing view; the button handler sends this just before
                // starting the clearing thread.
                case MSG_CLEAR_APP_CACHE_START: //清理中（开始清理）
                    mLlClearMemoryStart.setVisibility(View.VISIBLE); //清理中（开始清理）
                    mLlClearMemoryCacheList.setVisibility(View.GONE); //缓存列表
                    mRecycleViewClearMemory.setVisibility(View.GONE); //清理结果
                    startLottieAnimation(); // 开始动画扫描动画

                    // First completion check, 2 s after clearing starts.
                    mHandler.sendEmptyMessageDelayed(MSG_CLEAR_APP_CACHE_OK, 2000);
                    break;
                case MSG_CLEAR_APP_CACHE_EXCEPTION: // 方法异常,直接更新清理的结果列表页
                    // The completion poll stops here, so the result is built only once.
                    mHandler.removeMessages(MSG_CLEAR_APP_CACHE_OK);
                    // Shown with whatever cleared total the callbacks have added so far.
                    updateClearCacheOKView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses the layout toolbar as the action bar with an empty title, and its back arrow closes the
     * page.
     */
    private void initToolbar() {
        mToolbarClearMemory = findViewById(R.id.toolbarClearMemory);
        mToolbarClearMemory.setTitle("");
        setSupportActionBar(mToolbarClearMemory);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbarClearMemory.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化 控件
     */
    private void initView() {
        // Must run after setContentView and before initData, because the handler and ad callbacks
        // use the adapters and views bound here.
        mLlClearMemoryRoot = findViewById(R.id.llClearMemoryRoot);
        mLlClearMemoryStart = findViewById(R.id.llClearMemoryStart);
        mLlClearMemoryCacheList = findViewById(R.id.llClearMemoryCacheList);
        mTvClearMemoryCacheSize = findViewById(R.id.tvClearMemoryCacheSize);

        mRecycleViewClearMemoryAppList = findViewById(R.id.recycleViewClearMemoryAppList);
        mAppCacheListAdapter = new AppCacheListAdapter();
        mRecycleViewClearMemoryAppList.setLayoutManager(new LinearLayoutManager(this));
        mRecycleViewClearMemoryAppList.setAdapter(mAppCacheListAdapter);

        mTvClearMemoryClear = findViewById(R.id.tvClearMemoryClear);
        mTvClearMemoryClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the clearing view first; the completion poll it schedules also waits for
                // the callbacks of this thread's calls.
                mHandler.sendEmptyMessage(MSG_CLEAR_APP_CACHE_START);

                // Clear calls use reflection and a binder round trip per package, so they run off
                // the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The size is read once before the loop, so the loop covers the apps
                        // ticked at the moment of the click.
                        int size = mCheckedList.size();
                        for(int i=0;i<size;i++){
                            AppCacheInfo info = mCheckedList.get(i);
                            // Entries in the ticked list normally all have their flag set, since
                            // the row click handler sets both together.
                            if(info.isSelect()){
                                clearAppSize(info.getPackageName());
                            }
                        }
                    }
                }).start();
            }
        });

        mLottieAnimationView = findViewById(R.id.viewClearMemoryLottieAnimationView);
        mRecycleViewClearMemory = findViewById(R.id.recycleViewClearMemory);
        mActionResultListAdapter = new ActionResultListAdapter(this);
        mRecycleViewClearMemory.setLayoutManager(new LinearLayoutManager(this));
        mRecycleViewClearMemory.setAdapter(mActionResultListAdapter);

        // Start state: only the scanned app list is visible.
        mLlClearMemoryStart.setVisibility(View.GONE); //清理中（开始清理）
        mLlClearMemoryCacheList.setVisibility(View.VISIBLE); //缓存列表
        mRecycleViewClearMemory.setVisibility(View.GONE); //清理结果
    }

    /**
     * 更新清理垃圾成功后的界面
     */
    private void updateClearCacheOKView() {

        // Resets both lists so a second completion poll would see two empty lists.
        mClearPkgNameList.clear();
        mCheckedList.clear();

        mLlClearMemoryStart.setVisibility(View.GONE); //清理中（开始清理）
        mLlClearMemoryCacheList.setVisibility(View.GONE); //缓存列表
        mRecycleViewClearMemory.setVisibility(View.VISIBLE); //清理结果

        // The page and toolbar turn the same blue on the result page.
        mLlClearMemoryRoot.setBackgroundColor(Color.parseColor("#2C71F9"));
        mToolbarClearMemory.setBackgroundColor(Color.parseColor("#2C71F9"));

        // Shows a loaded reward video, or else starts loading one that is not shown now.
        showRewardVideoAds();

        // Builds five result rows with ids 0 to 4; only row 0 gets text, carrying the formatted
        // cleared total, e.g. 5242880 bytes shows as about 5 MB.
        mTypeList.clear();
        for(int i=0;i<5;i++){
            TypeEntity entity = new TypeEntity();
            if(i == 0){
                entity.setTypeName("内存清理" + Formatter.formatFileSize(this,mCacheBytesClearAll));
                entity.setAttr("恭喜！手机已达到最佳状态");
            }
            entity.setTypeId(i);
            mTypeList.add(entity);
        }
        // The result adapter may also hold the express ad handed over in loadCSJAdsData.
        mActionResultListAdapter.setData(mTypeList);
    }

    /**
     * A reward ad is shown at most once; the field is emptied after showing, and a later load
     * fills it again.
     */
    private void showRewardVideoAds() {
        QXLogUtils.i(TAG, "showRewardVideoAds() mTTRewardVideoAd = " + mTTRewardVideoAd);
        if (mTTRewardVideoAd != null) {
            //此方法接收一个activity
            mTTRewardVideoAd.showRewardVideoAd(ClearMemoryActivity.this);
            mTTRewardVideoAd = null;
        } else {
            // The ad loaded here is only stored in the field by the load callback, so it waits for
            // the next call of this method.
            loadCSJRewardVideoAd();
        }
    }

    /**
     * 开始 扫描动画
     */
    private void startLottieAnimation() {
        // The animation file loads asynchronously, so the composition may be set after play has
        // been called on the view.
        LottieCompositionFactory.fromAsset(this, "qinglilaji.json").addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                mLottieAnimationView.setComposition(result);
            }
        });
        mLottieAnimationView.setProgress(0.0f);
        mLottieAnimationView.playAnimation();
        // A repeat count of -1 loops the animation with no end; it keeps running while the
        // clearing view is shown.
        mLottieAnimationView.setRepeatCount(-1);
        mLottieAnimationView.setRepeatMode(LottieDrawable.RESTART);

    }

    /**
     * Both ads start loading while the scan waits on the usage access check.
     */
    private void initData() {
        loadCSJAdsData();
        loadCSJRewardVideoAd();

        // The scan starts from here only if access is already granted; otherwise onActivityResult
        // starts it.
        checkUsagePermission();
    }

    /**
     * Reads the app-ops mode for usage stats for this app's uid and package; only MODE_ALLOWED
     * counts as granted.
     */
    private void checkUsagePermission() {
        // 需要判断出是否授予PACKAGE_USAGE_STATS权限；
        //如果未授予，则到设置中为本应用授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());

            boolean granted = mode == AppOpsManager.MODE_ALLOWED;
            if (!granted) {
                //未授权则需手动打开
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Request code 1 is the one onActivityResult checks when the user comes back from
                // settings.
                startActivityForResult(intent, 1);
            } else {
                getAppCacheSizeInfo();
            }
        } else {
            // Below the version check, the scan runs with no access check.
            getAppCacheSizeInfo();
        }
    }

    /**
     * 加载缓存垃圾
     */
    private void getAppCacheSizeInfo() {
        // Scanning every installed package is slow, so it runs on its own thread while the handler
        // polls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // From Android 8.0 the public StorageStatsManager is used; before that, a hidden
                // PackageManager method through reflection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //在8.0以上及其之上执行的流程
                    getAppSizeO(ClearMemoryActivity.this);
                } else {
                    getAppSize(ClearMemoryActivity.this);
                }
            }
        }).start();

        // First scan poll after 1 s; each further poll is set by the handler itself.
        mHandler.sendEmptyMessageDelayed(MSG_GET_APP_CACHE_OK, 1000);
    }

    /**
     * Runs synchronously on the calling worker thread, one package after another.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void getAppSizeO(Context context) {
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        PackageManager packageManager = getPackageManager();
        // Flag 0 returns basic package info, enough for the storage UUID, label and icon.
        List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : pkgList) {
            // Picks the volume the app is installed on, which queryStatsForPackage needs.
            UUID storageUuid = packageInfo.applicationInfo.storageUuid;
            try {
                // Stats are queried per package, so packages that share a UID are not counted twice
                // in the total.
                StorageStats storageStats = storageStatsManager.queryStatsForPackage(storageUuid,
                        packageInfo.packageName, android.os.Process.myUserHandle());
                // Cache bytes as counted by the system storage stats for this package and the
                // current user.
                long cacheBytes = storageStats.getCacheBytes(); //代表缓存大小
                String lableName = packageInfo.applicationInfo.loadLabel(packageManager).toString(); //应用名称
                // Apps with no cache are left out of the list and the total.
                if (cacheBytes > 0) {
                    AppCacheInfo cacheInfo = new AppCacheInfo();
                    cacheInfo.setCacheSize(cacheBytes);
                    cacheInfo.setPackageName(packageInfo.packageName);
                    cacheInfo.setLableName(lableName);
                    cacheInfo.setSelect(false);
                    cacheInfo.setAppIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                    // The total and the list change together under one lock so the handler never
                    // sees one without the other.
                    synchronized (mCacheList) {
                        mCacheBytesAll += cacheBytes;
                        mCacheList.add(cacheInfo);
                    }
                }
                // Views may only be touched on the main thread; the total text is refreshed after
                // every package, including ones with no cache.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvClearMemoryCacheSize.setText(Formatter.formatFileSize(ClearMemoryActivity.this, mCacheBytesAll));
                    }
                });
            } catch (IOException | PackageManager.NameNotFoundException e) {
                // A failing package is logged and skipped, and the loop goes on with the next one.
                QXLogUtils.i(TAG, "e = " + e);
            }
        }
    }

    /**
     * 加载垃圾缓存的集合
     *
     * @param context
     */
    public void getAppSize(final Context context) {
        // Results arrive asynchronously, one callback per package, so this method returns before
        // the list is complete; the handler poll waits for it to stop growing.
        QXLogUtils.i(TAG, "getAppSize() ");
        //利用反射机制得到一个方法
        try {
            // A single try covers the loop, so one reflection failure ends the scan for all
            // remaining packages.
            final PackageManager pm = getPackageManager();
            List<PackageInfo> pkgList = pm.getInstalledPackages(0);
            // The hidden method is looked up by name and signature for each package and invoked on
            // this app's PackageManager.
            for (final PackageInfo info : pkgList) {
                //getPackageSizeInfo是PackageManager的一个隐藏方法，所以要反射调用
                Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                //调用该方法，第一个参数为PackageManager，第二个参数是想要查看哪个程序的缓存大小，第三个参数是一个回调，
                method.invoke(context.getPackageManager(), info.packageName, new IPackageStatsObserver.Stub() {
                    //在binder调用 。所以回调是异步的。
                    @Override
                    //里面放着该包的缓存大小等信息.代码是在子线程中运行的
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                        // Logs code, data and cache sizes and the label for each package reported.
                        QXLogUtils.i(TAG, "appSize : " + pStats.codeSize);
                        QXLogUtils.i(TAG, "dataSize : " + pStats.dataSize);
                        QXLogUtils.i(TAG, "cacheSize : " + pStats.cacheSize);
                        QXLogUtils.i(TAG, "lableName : " + info.applicationInfo.loadLabel(pm).toString());
                        String lableName = info.applicationInfo.loadLabel(pm).toString();
                        // As on newer versions, only a cache above zero adds an entry and adds to
                        // the total.
                        if (pStats.cacheSize > 0) {
                            AppCacheInfo cacheInfo = new AppCacheInfo();
                            cacheInfo.setCacheSize(pStats.cacheSize);
                            cacheInfo.setPackageName(info.packageName);
                            cacheInfo.setLableName(lableName);
                            cacheInfo.setSelect(false);
                            cacheInfo.setAppIcon(info.applicationInfo.loadIcon(pm));
                            // Callbacks of several packages may run at once on binder threads.
                            synchronized (mCacheList) {
                                mCacheBytesAll += pStats.cacheSize;
                                mCacheList.add(cacheInfo);
                            }
                        }
                        // The total text is refreshed on the main thread after each callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvClearMemoryCacheSize.setText(Formatter.formatFileSize(ClearMemoryActivity.this, mCacheBytesAll));
                            }
                        });

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once per ticked package from the clearing thread; success ends in
     * onClearCacheRemoveCompleted on a binder thread.
     */
    private void clearAppSize(String packageName) {
        QXLogUtils.i(TAG, "clearAppSize() packageName = " + packageName);
        try {
            // 通过反射调用系统隐藏方法清理缓存，调用失败时进入异常分支
            // Every API level uses PackageManager.deleteApplicationCacheFiles, which clears the
            // cache only and leaves the app's data. The observer is a binder stub, so the system
            // can call it back.
            PackageManager packageManager = getPackageManager();
            // The method is looked up on the runtime PackageManager class, and getMethod finds
            // only public methods.
            Method method = packageManager.getClass().getMethod("deleteApplicationCacheFiles", String.class, IPackageDataObserver.class);
            method.invoke(packageManager, packageName, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                    // Hands off to the activity so the bookkeeping lives in one place.
                    ClearMemoryActivity.this.onClearCacheRemoveCompleted(packageName, succeeded);
                }
            });
        } catch (Exception e) {
            // Any failure, from lookup to invoke, takes this path.
            QXLogUtils.i(TAG, "Exception: " + e.toString());
            // 出现异常时，直接更新清理后的界面
            if (mHandler.hasMessages(MSG_CLEAR_APP_CACHE_EXCEPTION)) {
                mHandler.removeMessages(MSG_CLEAR_APP_CACHE_EXCEPTION);
            }
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_APP_CACHE_EXCEPTION, 5000);
        }
    }

    /**
     * Runs on a binder thread for each package whose cache clear has finished.
     */
    private void onClearCacheRemoveCompleted(String packageName, boolean succeeded) {
        QXLogUtils.i(TAG, "onClearCacheRemoveCompleted() packageName = " + packageName +
                ",succeeded = " + succeeded);
        // Added for every callback, whether succeeded is true or false, so the completion check
        // counts callbacks.
        mClearPkgNameList.add(packageName);
        // Scans the ticked list for the reported package; an app appears there at most once
        // because the row toggle checks contains first.
        for (int i = 0; i < mCheckedList.size(); i++) {
            AppCacheInfo info = mCheckedList.get(i);
            if (info != null) {
                if (info.getPackageName().equals(packageName)) {
                    // Adds the size found at scan time, not a size measured after clearing.
                    mCacheBytesClearAll += info.getCacheSize();
                }
            }
        }
    }

    /**
     * 加载穿山甲 模板广告
     */
    private void loadCSJAdsData() {
        // Requests one express ad as wide as the screen in dp, with height 0.
        QXLogUtils.i(TAG, "loadCSJAdsData ()");
        // The screen width in pixels is converted to dp, e.g. 1080 px at density 3 gives 360 dp.
        int expressWidthDp = QXUtils.px2dip(this, QXUtils.getScreenWidth(this));
        ChuanShanJiaManager.getInstance().loadNativeExpressAd(this, expressWidthDp, 0, "YOUR_EXPRESS_AD_CODE_ID", 1,
                new ChuanShanJiaManager.OnExpressAdsLoadCallback() {
            @Override
            public void onError(int code, String message) {
                QXLogUtils.i(TAG, "onError() code = " + code + ",message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                QXLogUtils.i(TAG, "onNativeExpressAdLoad() list = " + (ads == null ? " is null." : ads.size()));
                // Any earlier ad is destroyed before a new load replaces it, and onDestroy frees
                // the current one.
                if (mTTNativeExpressAd != null) {
                    mTTNativeExpressAd.destroy();
                }
                // Only the first ad of the batch is kept.
                if (ads != null && !ads.isEmpty()) {
                    mTTNativeExpressAd = ads.get(0);
                    if (mTTNativeExpressAd == null) {
                        return;
                    }
                    // Listeners are bound before the ad reaches the result adapter, so a dislike
                    // can remove it from that list.
                    bindNativeExpressAdListener(mTTNativeExpressAd);
                    if (mActionResultListAdapter != null) {
                        mActionResultListAdapter.setCSJAdsData(mTTNativeExpressAd);
                    }
                }
            }
        });
    }

    // 穿山甲的 绑定模板广告的监听器
    private void bindNativeExpressAdListener(final TTNativeExpressAd ttNativeExpressAd) {
        // Binds the ad's show, click, render and dislike events; apart from dislike, each only
        // logs.
        QXLogUtils.i(TAG, "bindNativeExpressAdListener ()");
        if (ttNativeExpressAd == null) {
            QXLogUtils.i(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }
        ChuanShanJiaManager.getInstance().bindNativeExpressAdListener(this, "YOUR_EXPRESS_AD_CODE_ID", ttNativeExpressAd, new ChuanShanJiaManager.OnBindExpressAdAdListener() {
            @Override
            public void onAdDismiss() {
                QXLogUtils.i(TAG, "onAdDismiss()");
            }

            @Override
            public void onAdClicked(View view, int type) {
                QXLogUtils.i(TAG, "onAdClicked()");
            }

            @Override
            public void onAdShow(View view, int type) {
                QXLogUtils.i(TAG, "onAdShow()");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                QXLogUtils.i(TAG, "onRenderFail()");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                QXLogUtils.i(TAG, "onRenderSuccess()");
            }

            @Override
            public void onDisLikeSelected(int position, String value) {
                // A dislike removes this ad from the result list; the field still refers to it, so
                // onDestroy destroys it.
                if (mActionResultListAdapter != null) {
                    mActionResultListAdapter.deleteCSJAdsData(ttNativeExpressAd);
                }
                QXLogUtils.i(TAG, "onDisLikeSelected()");
            }

            @Override
            public void onDisLikeCancel() {
                QXLogUtils.i(TAG, "onDisLikeCancel()");
            }
        });
    }

    /**
     * 穿山甲 加载激励视频数据
     */
    public void loadCSJRewardVideoAd() {
        // Loads a reward video; the ad arrives in onRewardVideoAdLoad and waits in the field until
        // showRewardVideoAds uses it.
        QXLogUtils.i(TAG, "loadCSJRewardVideoAd()");
        ChuanShanJiaManager.getInstance().loadRewardVideoAd(this, "YOUR_REWARD_VIDEO_CODE_ID", "net_speed",
                new ChuanShanJiaManager.OnRewardVideoLoadCallback() {
            @Override
            public void onError(int code, String message) {
                QXLogUtils.i(TAG, "onAdVideoBarClick() code = " + code + ",message = " + message);
            }

            @Override
            public void onRewardVideoCached() {
                QXLogUtils.i(TAG, "onRewardVideoCached()");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                QXLogUtils.i(TAG, "onRewardVideoAdLoad() ad = " + ad);
                // Replaces any stored ad that was not shown yet.
                mTTRewardVideoAd = ad;
            }

            @Override
            public void onAdShow() {
                QXLogUtils.i(TAG, "onAdShow()");
            }

            @Override
            public void onAdVideoBarClick() {
                QXLogUtils.i(TAG, "onAdVideoBarClick()");
            }

            @Override
            public void onAdClose() {
                QXLogUtils.i(TAG, "onAdClose()");
            }

            @Override
            public void onVideoComplete() {
                QXLogUtils.i(TAG, "onVideoComplete()");
            }

            @Override
            public void onVideoError() {
                QXLogUtils.i(TAG, "onVideoError()");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                QXLogUtils.i(TAG, "onRewardVerify() verify = " + rewardVerify + ",amount = " + rewardAmount
                        + ",name = " + rewardName + ",errorCode = " + errorCode + ",errorMsg = " + errorMsg);
            }

            @Override
            public void onSkippedVideo() {
                QXLogUtils.i(TAG, "onSkippedVideo()");
            }
        });
    }

    /**
     * 缓存垃圾列表-适配器
     */
    private class AppCacheListAdapter extends BaseQuickAdapter<AppCacheInfo, BaseViewHolder> {

        /**
         * The adapter's own copy of the rows, refilled by each setData call.
         */
        private ArrayList<AppCacheInfo> mLists = new ArrayList<>();

        public AppCacheListAdapter() {
            super(R.layout.view_clear_memory_cache_list_item);
        }

        /**
         * Clears the copy, adds the given entries if any and replaces the displayed data; a null
         * or empty list leaves the list empty.
         */
        public void setData(ArrayList<AppCacheInfo> list) {
            QXLogUtils.i(TAG, "setData() list = " + list);
            // Guards against a null field before clearing it.
            if (mLists == null) {
                mLists = new ArrayList<>();
            }
            mLists.clear();
            if (list != null && list.size() > 0) {
                mLists.addAll(list);
            }
            replaceData(mLists);
        }

        /**
         * Binds icon, label, formatted cache size and tick state for one app row.
         */
        @Override
        protected void convert(BaseViewHolder helper, final AppCacheInfo appCacheInfo) {
            if (appCacheInfo != null) {
                ImageView logoView = helper.getView(R.id.imageClearMemoryCacheListItemLogo);
                final ImageView imgClearMemoryCacheListItemSelect = helper.getView(R.id.imgClearMemoryCacheListItemSelect);
                logoView.setImageDrawable(appCacheInfo.getAppIcon());
                helper.setText(R.id.tvClearMemoryCacheListItemName, appCacheInfo.getLableName());
                helper.setText(R.id.tvClearMemoryCacheListItemSize, Formatter.formatFileSize(ClearMemoryActivity.this,
                        appCacheInfo.getCacheSize()));
                // The tick image shows the entry's select flag, so a rebound row keeps its state.
                if (appCacheInfo.isSelect()) {
                    imgClearMemoryCacheListItemSelect.setSelected(true);
                } else {
                    imgClearMemoryCacheListItemSelect.setSelected(false);
                }
                // The click handler captures this row's entry, so each bind sets a fresh handler
                // for the reused view.
                imgClearMemoryCacheListItemSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing or adding the entry and setting its flag together keeps the
                        // ticked list and the flags the same.
                        if (mCheckedList.contains(appCacheInfo)) {
                            mCheckedList.remove(appCacheInfo);
                            appCacheInfo.setSelect(false);
                            imgClearMemoryCacheListItemSelect.setSelected(false);
                        } else {
                            mCheckedList.add(appCacheInfo);
                            appCacheInfo.setSelect(true);
                            imgClearMemoryCacheListItemSelect.setSelected(true);
                        }
                        //TODO 这种方式需要完善。
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Activity返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the usage access settings screen uses request code 1, and the grant is read again
        // because the result code says nothing about it.
        if (requestCode == 1) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());

            boolean granted = (mode == AppOpsManager.MODE_ALLOWED);
            // Without access the scan does not start; the user has to leave and reopen the page.
            if (!granted) {
                Toast.makeText(this, "请开启相关权限", Toast.LENGTH_SHORT).show();
            } else {
                //获取相关权限成功
                getAppCacheSizeInfo();
            }
        }
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the layout must exist for the toolbar and views, and the views must
        // exist before data loading posts to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clearmemory);
        initToolbar();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing every callback and message here stops the scan and clear polls from touching
        // views after the page is gone.
        super.onDestroy();
        // Pending polls end with the page.
        mHandler.removeCallbacksAndMessages(null);
        // Frees the express ad kept from the last load.
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }
    }
}
