/*
 * Stores lists of objects in a Realm database, one row per pair of class name and caller tag, with
 * each row carrying a save time and an expiry time. init builds the Realm configuration and starts
 * a background thread that deletes rows whose expiry has passed. Every write overload ends in the
 * ArrayList saveOrUpdate, which stamps the times and hands an entity to saveOrUpdateCacheDataInDb,
 * and that method replaces any row with the same class and tag. findFirst and findAll both read
 * through findFirstInDb, which can also filter by age. Each database operation opens its own Realm
 * instance and closes it before returning.
 */
package com.jaltetix.wifi.model;

import android.content.Context;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.bean.CacheDataEntity;
import com.jaltetix.wifi.bean.db.CacheDataTable;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXToastUtil;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 本地缓存数据的管理类
 */

public class QXCacheDataManager {

    /**
     * Names the Realm file used by both configurations built in this class, so the lazy one in
     * getManager and the one from initDb open the same data.
     */
    private static final String DB_NAME = "qx_cache";
    // 数据库版本号
    private static final int DB_VERSION = 3;
    private static final String TAG = "QXCacheDataManager";

    /**
     * 缓存永久不过期
     */
    public static final long CACHE_FOR_EVER = 0L;

    /**
     * 默认的缓存有效期
     */
    public static final long DEFAULT_MAXAGE = 2 * 24 * 3600 * 1000L;

    /**
     * Set by initDb, or lazily by getManager if init never ran; every Realm instance opened here
     * reuses it.
     */
    private RealmConfiguration mRealmConfiguration = null;


    private QXCacheDataManager() {
    }

    /**
     * Returns a fresh Realm reference on each call, and the caller owns it and must close it.
     * Realm.getInstance needs Realm.init to have run first, and only initDb calls it here.
     */
    private Realm getManager() {
        if (mRealmConfiguration == null) {
            mRealmConfiguration = new RealmConfiguration.Builder().name(DB_NAME)
                    .deleteRealmIfMigrationNeeded()
                    .schemaVersion(DB_VERSION)
                    .migration(new RealmMigration() {
                        @Override
                        public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {
                            // The migration only logs the version change; it does not alter the
                            // schema.
                            QXLogUtils.i(TAG, "CacheDataDb need migrate, oldVersion = " + oldVersion + ", newVersion = " + newVersion);
                        }
                    })
                    .build();
        }
        return Realm.getInstance(mRealmConfiguration);
    }

    private static QXCacheDataManager instance;

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static QXCacheDataManager getInstance() {
        if (instance == null) {
            instance = new QXCacheDataManager();
        }
        return instance;
    }


    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // initDb must come first so that Realm is initialised and the configuration exists before
        // the sweep thread opens its Realm.
        initDb(context);
        checkAlive();
    }

    /**
     * 初始化db
     *
     * @param context
     */
    private void initDb(Context context) {
        Realm.init(context);
        // Once this is set, getManager skips its own builder, so the logging migration callback is
        // not part of this configuration.
        mRealmConfiguration = new RealmConfiguration.Builder().name(DB_NAME)
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(DB_VERSION)
                .build();
    }

    /**
     * 在新线程中执行clearUserCacheTimeout()，清除已过期的缓存
     */
    private void checkAlive() {
        // The sweep runs off the calling thread, so init returns without waiting on database work;
        // the Realm the sweep opens belongs to that thread and is closed there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearUserCacheTimeout();
            }
        }).start();
    }

    /**
     * 清除已经到了有效期的缓存，但是有效期还没到的缓存是不会被清除的
     */
    private synchronized void clearUserCacheTimeout() {
        QXLogUtils.i(TAG, "clearUserCacheTimeout() ");
        Realm realm = getManager();
        // A row is stale once expires is below now. For example, maxAge 60,000 saved at 1,000,000
        // gives expires 1,060,000, and a sweep at 1,060,001 deletes it. Rows saved with
        // CACHE_FOR_EVER store Long.MAX_VALUE and never match.
        RealmResults<CacheDataTable> realmResults = realm.where(CacheDataTable.class)
                .lessThan("expires", System.currentTimeMillis())
                .findAll();
        try {
            realm.beginTransaction();
            // With no stale rows the delete is skipped, but the empty transaction still begins and
            // commits.
            if (realmResults != null && realmResults.size() > 0) {
                realmResults.deleteAllFromRealm();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            QXLogUtils.e(TAG, "clearUserCacheTimeout failed, " + e.toString());
        } finally {
            realm.close();
        }
    }

    /**
     * 保存或者更新数据 - 以新的为准
     *
     * @param cache
     * @param tClass
     */
    private <T> void saveOrUpdateCacheDataInDb(CacheDataEntity<T> cache, Class<T> tClass) {
        // A null entity or class only logs, and the database is left untouched.
        if (cache != null && tClass != null) {
            QXLogUtils.i(TAG, "saveOrUpdateCacheDataInDb() tClass = " + tClass.getName() + ", cache = " + cache);
            // The entity builds its own row for tClass. Only a non-null row that reports
            // isEffective goes on to be written.
            CacheDataTable cacheDataTable = cache.getDbTableEntity(tClass);
            // 先判断是否有值，并且是有效的，才去查询数据库进行操作。
            if (cacheDataTable != null && cacheDataTable.isEffective()) {
                // 如果有已经存在的，就直接delete掉。
                Realm realm = getManager();
                // Every existing row with the same class name and tag is found before the
                // transaction and deleted inside it, so the new row replaces them rather than
                // sitting beside them.
                RealmResults<CacheDataTable> realmResults = realm.where(CacheDataTable.class)
                        .equalTo("className", cacheDataTable.getClassName())
                        .equalTo("tag", cacheDataTable.getTag())
                        .findAll();
                QXLogUtils.i(TAG, "saveOrUpdateCacheDataInDb() realmResults = " + (realmResults == null ? "0" : realmResults.size()));
                try {
                    realm.beginTransaction();
                    if (realmResults != null && realmResults.size() > 0) {
                        realmResults.deleteAllFromRealm();
                    }
                    realm.copyToRealmOrUpdate(cacheDataTable);
                    realm.commitTransaction();
                } catch (Exception e) {
                    QXLogUtils.e(TAG, "saveOrUpdateCacheDataInDb failed, " + e.toString());
                    // The write is rolled back, so the next transaction on this thread can begin.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                } finally {
                    realm.close();
                }
            } else {
                QXLogUtils.i(TAG, "saveOrUpdateCacheDataInDb() failed, db is invalid. db = " + cacheDataTable);
            }
        } else {
            QXLogUtils.i(TAG, "saveOrUpdateCacheDataInDb() failed, data or class is null. tClass = " + tClass + ", cache = " + cache);
        }
    }

    /**
     * 获取作用数据表数据的缓存数据
     *
     * @param tClass
     * @param tag
     * @param maxAge 有效期，有时根据时间限制考虑是否需要进行此步验证
     *               小于等于0，表示不需要进行验证，否则就需要进行有效期检查
     *               <p>
     *               这个方法的功能是，只是从db里面匹配tClass，tag，cacheTime，做一个简单的查询定位过滤，然后直接将查询到的结果直接返成CacheEntity对象
     *               不去遍历这些创建的对象，不去判断这些值是否有效，不去判断该数据表里面是否有数据
     * @return
     */
    private <T> CacheDataEntity<T> findFirstInDb(Class<T> tClass, String tag, long maxAge) {
        CacheDataTable cacheDataTable;
        Realm realm = getManager();
        // A positive maxAge adds the age check cacheTime > now - maxAge. For example, with maxAge
        // 60,000 and now 1,000,000 the row must have been saved after 940,000. Zero or a negative
        // value skips the age check, and the expires field is not read here.
        if (maxAge > 0) {
            cacheDataTable = realm.where(CacheDataTable.class)
                    .equalTo("className", tClass.getCanonicalName())
                    .equalTo("tag", tag)
                    .greaterThan("cacheTime", System.currentTimeMillis() - maxAge)
                    .findFirst();
        } else {
            cacheDataTable = realm.where(CacheDataTable.class)
                    .equalTo("className", tClass.getCanonicalName())
                    .equalTo("tag", tag)
                    .findFirst();
        }
        // The result entity is built before the finally block closes the Realm the row came from.
        try {
            if (cacheDataTable != null) {
                return new CacheDataEntity<>(tClass, cacheDataTable);
            } else {
                return null;
            }
        } finally {
            realm.close();
        }
    }

    /**
     * 清除所有的表数据
     */
    private void clearAll() {
        // Deletes every cached row, whatever its class or tag.
        QXLogUtils.i(TAG, "clearAll()");
        Realm realm = getManager();
        try {
            realm.beginTransaction();
            realm.delete(CacheDataTable.class);
            realm.commitTransaction();
        } catch (Exception e) {
            QXLogUtils.e(TAG, "clearAll failed, " + e.toString());
        } finally {
            realm.close();
        }
    }

    /**
     * 创建或更新数据，自定义缓存标识
     *
     * @param tClass
     * @param cacheTag 自定义缓存标识
     * @param maxAge   有效期，单位为毫秒
     * @param datas    要更新的数据集合
     */
    public synchronized <T> void saveOrUpdate(Class<T> tClass, String cacheTag, long maxAge, T... datas) {
        // A null or empty varargs array becomes an empty list. The nested synchronized call does
        // not block, because Java monitors are reentrant.
        ArrayList<T> dataList = new ArrayList<>();
        if (datas != null && datas.length > 0) {
            dataList.addAll(Arrays.asList(datas));
        }
        saveOrUpdate(tClass, cacheTag, maxAge, dataList);
    }

    /**
     * 创建或更新数据，自定义缓存标识
     * <p>
     * 默认超时时间为48小时
     *
     * @param tClass
     * @param cacheTag 自定义缓存标识
     * @param datas    要更新的数据集合
     */
    public synchronized <T> void saveOrUpdate(Class<T> tClass, String cacheTag, ArrayList<T> datas) {
        // Uses DEFAULT_MAXAGE, so the row expires after 48 hours.
        saveOrUpdate(tClass, cacheTag, DEFAULT_MAXAGE, datas);
    }

    /**
     * 获取作用数据表数据的缓存数据
     *
     * @param tClass
     * @param cacheTag
     * @return
     */
    public <T> T findFirst(Class<T> tClass, String cacheTag) {
        QXLogUtils.i(TAG, "findFirst() " + tClass + "-[" + cacheTag + "]");
        // CACHE_FOR_EVER is 0, so findFirstInDb skips its age filter; only the startup sweep's
        // expiry check can remove the row.
        return findFirst(tClass, cacheTag, CACHE_FOR_EVER);
    }

    /**
     * 获取作用数据表数据的缓存数据
     *
     * @param tClass
     * @param cacheTag
     * @return
     */
    public <T> ArrayList<T> findAll(Class<T> tClass, String cacheTag) {
        QXLogUtils.i(TAG, "findAll() " + tClass + "-[" + cacheTag + "]");
        return findAll(tClass, cacheTag, CACHE_FOR_EVER);
    }

    /**
     * 获取作用数据表数据的缓存数据
     *
     * @param tClass
     * @param cacheTag
     * @param maxAge   缓存时效
     * @return
     */
    public <T> T findFirst(Class<T> tClass, String cacheTag, long maxAge) {
        QXLogUtils.i(TAG, "findFirst() " + tClass + "-[" + cacheTag + "]");
        CacheDataEntity<T> cacheEntity = findFirstInDb(tClass, cacheTag, maxAge);
        // Returns the first element of the stored list, or null when there is no matching row or
        // the row holds no items.
        if (cacheEntity != null && cacheEntity.getDataList() != null && cacheEntity.getDataList().size() > 0) {
            return cacheEntity.getDataList().get(0);
        }
        return null;
    }

    /**
     * 获取作用数据表数据的缓存数据
     *
     * @param tClass
     * @param cacheTag
     * @param maxAge   缓存时效
     * @return
     */
    public <T> ArrayList<T> findAll(Class<T> tClass, String cacheTag, long maxAge) {
        QXLogUtils.i(TAG, "findAll() " + tClass + "-[" + cacheTag + "]");
        CacheDataEntity<T> cacheEntity = findFirstInDb(tClass, cacheTag, maxAge);
        // Gives null rather than an empty list when nothing matches, so callers must null-check.
        if (cacheEntity != null && cacheEntity.getDataList() != null && cacheEntity.getDataList().size() > 0) {
            return cacheEntity.getDataList();
        }
        return null;
    }

    /**
     * 利用缓存类进行存储和读取缓存
     *
     * @param tClass
     * @param cacheTag 用于区分同一个tClass中的不同的数据集合
     * @param maxAge   有效期，单位为毫秒
     * @param datas    需要存储更新的数据集合，可以为空
     * @param <T>
     */
    public synchronized <T> void saveOrUpdate(Class<T> tClass, String cacheTag, long maxAge, ArrayList<T> datas) {
        // For String and the boxed primitive types this only shows a toast; the save still goes
        // ahead.
        if (tClass == String.class || tClass == Boolean.class || tClass == Character.class || tClass == Byte.class
                || tClass == Short.class || tClass == Integer.class || tClass == Long.class || tClass == Float.class
                || tClass == Double.class) {
            QXToastUtil.showToast(QXApplication.getInstance(), "Don't used the base type [" + tClass.getName() + "]");
        }
        QXLogUtils.i(TAG, "saveOrUpdate() " + tClass + "-[" + cacheTag + "]-" + maxAge + ", data = " + datas);
        CacheDataEntity<T> cacheDataEntity = new CacheDataEntity<>();
        // cacheTime is what a maxAge-limited read compares against, while expires drives the
        // startup sweep.
        cacheDataEntity.setCacheTime(System.currentTimeMillis());
        cacheDataEntity.setMaxAge(maxAge);
        // expires = now + maxAge. With the default that is now + 172,800,000 ms, and the startup
        // sweep deletes the row once that time has passed. CACHE_FOR_EVER never expires.
        cacheDataEntity.setExpires(maxAge == CACHE_FOR_EVER ? Long.MAX_VALUE : maxAge + System.currentTimeMillis());
        cacheDataEntity.setTag(cacheTag);
        // The caller's list is copied into a new list, so adding to or removing from it later does
        // not change the entity. Null or empty input leaves the data list unset, and the row is
        // still passed on for saving.
        if (datas != null && datas.size() > 0) {
            ArrayList<T> copyList = new ArrayList<>();
            copyList.addAll(datas);
            cacheDataEntity.setDataList(copyList);
        }
        saveOrUpdateCacheDataInDb(cacheDataEntity, tClass);
    }

    /**
     * 清除当前用户的所有的缓存数据
     */
    public void onLogout() {
        QXLogUtils.i(TAG, "onLogout()");
        // Logout wipes the whole cache table, not just rows for one class.
        clearAll();
    }
}
