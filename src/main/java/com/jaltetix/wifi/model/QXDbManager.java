/*
 * Keeps the logged-in user's record in a local Realm database and mirrors it in a static in-memory
 * field that every read checks first. Saving and deleting open a Realm from one shared
 * configuration, run a single transaction, and close the Realm in a finally block. After a save or
 * a logout, an UPDATE event typed with UserInfoEntity is posted. The token and login checks load
 * the stored record lazily the first time they run.
 */
package com.jaltetix.wifi.model;

import android.content.Context;
import android.text.TextUtils;

import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.bean.db.LoginUserTable;
import com.jaltetix.wifi.model.event.EventEntity;
import com.jaltetix.wifi.model.event.EventType;
import com.jaltetix.wifi.model.net.QXWebCookieManager;
import com.jaltetix.wifi.utils.QXLogUtils;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

public class QXDbManager {
    private static final String TAG = "QXDbManager";

    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static QXDbManager instance = null;

    private QXDbManager() {
    }

    public static QXDbManager getInstance() {
        if (instance == null) {
            instance = new QXDbManager();
        }

        return instance;
    }

    private static final String DB_NAME = "qx_user";
    private static final int DB_VERSION = 5;

    /**
     * init always rebuilds this configuration, while getManager builds it only when init has not
     * run yet. Both build the same settings.
     */
    private RealmConfiguration mRealmConfiguration = null;

    /**
     * Each call opens a Realm instance that the caller must close. Every caller here does so in a
     * finally block.
     */
    private Realm getManager() {
        if (mRealmConfiguration == null) {
            mRealmConfiguration = new RealmConfiguration.Builder()
                    .name(DB_NAME)
                    .deleteRealmIfMigrationNeeded() //升级时删表
                    .schemaVersion(DB_VERSION) // Must be bumped when the schema changes
                    .migration(new RealmMigration() {
                        @Override
                        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                            // Only logs the version pair, for example 4 and 5. The migration
                            // changes no schema itself.
                            QXLogUtils.i(TAG, "LoginUserDb need migrate, oldVersion = " + oldVersion + ", newVersion = " + newVersion);
                        }
                    }) // Migration to run
                    .build();
        }
        return Realm.getInstance(mRealmConfiguration);
    }

    /**
     * Realm.init must run before Realm.getInstance, so this has to be called before any other
     * method here.
     */
    public void init(Context context) {
        Realm.init(context);
        mRealmConfiguration = new RealmConfiguration.Builder()
                .name(DB_NAME)
                .deleteRealmIfMigrationNeeded() //升级时删表
                .schemaVersion(DB_VERSION) // Must be bumped when the schema changes
                .migration(new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        QXLogUtils.i(TAG, "LoginUserDb need migrate, oldVersion = " + oldVersion + ", newVersion = " + newVersion);
                    }
                }) // Migration to run
                .build();

    }


    /**
     * Removes every LoginUserTable row in one transaction, and a failure is only logged. mUserInfo
     * is not touched here, which is why onLogout clears it first.
     */
    public void deleteLoginUserInfo() {
        QXLogUtils.i(TAG, "deleteLoginUserInfo() ");
        Realm realm = getManager();
        try {
            realm.beginTransaction();
            realm.delete(LoginUserTable.class);
            realm.commitTransaction();
        } catch (Exception e) {
            QXLogUtils.e(TAG, "deleteLoginUserInfo failed, " + e.toString());
        } finally {
            realm.close();
        }

    }

    /**
     * A static cache of the current user that every read shares. Null means the user is not loaded
     * yet or has logged out.
     */
    private static UserInfoEntity mUserInfo = null;

    public void saveOrUpdateLoginUserInfo(UserInfoEntity userInfoEntity) {
        QXLogUtils.i(TAG, "saveOrUpdateLoginUserInfo() userInfoEntity = " + userInfoEntity);
        if (userInfoEntity == null) {
            QXLogUtils.i(TAG, "saveOrUpdateLoginUserInfo() failed, data is null.");
            return;
        }

        // The cache is set before the write, so readers see the new user even when the database
        // write below fails.
        mUserInfo = userInfoEntity;

        Realm realm = getManager();
        try {
            realm.beginTransaction();
            // copyToRealmOrUpdate replaces a row with the same primary key instead of adding
            // another, so saving the same user again does not duplicate it.
            realm.copyToRealmOrUpdate(userInfoEntity.getDbTable());
            realm.commitTransaction();
        } catch (Exception e) {
            QXLogUtils.e(TAG, "saveOrUpdateLoginUserInfo failed, " + e.toString());
        } finally {
            realm.close();
        }

        // The event is posted whether or not the write above succeeded.
        EventEntity<UserInfoEntity> eventEntity = new EventEntity<>(UserInfoEntity.class, EventType.UPDATE);
        eventEntity.setData(userInfoEntity);
        QXEventManager.post(eventEntity);
    }

    public UserInfoEntity getLoginUserInfo() {
        if (mUserInfo != null) {
            return mUserInfo;
        }
        UserInfoEntity userInfoEntity = null;
        Realm realm = getManager();
        try {
            // Only a row with a non-empty token counts as a logged-in user, and the first such row
            // is used.
            LoginUserTable userTable = realm.where(LoginUserTable.class).isNotEmpty("token").findFirst();
            if (userTable != null) {
                userInfoEntity = new UserInfoEntity(userTable);
            }
        } catch (Exception e) {
            QXLogUtils.e(TAG, "getLoginUserInfo failed, " + e.toString());
        } finally {
            realm.close();
        }
        // A miss or an error stores null here, so the next read queries the database again.
        mUserInfo = userInfoEntity;

        return mUserInfo;
    }

    /**
     * Returns an empty string, never null, when there is no user or no token.
     */
    public String getToken() {
        if (mUserInfo == null) {
            mUserInfo = getLoginUserInfo();
        }
        if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getToken())) {
            return mUserInfo.getToken();
        }

        return "";
    }

    /**
     * An empty token returns before the cookie refresh. With an existing user and a different
     * token, the user is saved again, which also posts an UPDATE event. With no user or an
     * unchanged token, only the cookie is refreshed.
     */
    public void updateToken(String token) {
        QXLogUtils.i(TAG, "updateToken()");
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (mUserInfo != null) {
            if (!token.equals(mUserInfo.getToken())) {
                mUserInfo.setToken(token);
                saveOrUpdateLoginUserInfo(mUserInfo);
            }
        }

        QXWebCookieManager.getInstance().updateUserInfoCookie();
    }

    public boolean isLogin() {
        if (mUserInfo == null) {
            mUserInfo = getLoginUserInfo();
        }

        // Logged in means a cached or stored user with both a non-empty mobile number and a
        // non-empty token.
        return (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getMobile()) && !TextUtils.isEmpty(mUserInfo.getToken()));
    }

    public void onLogout() {
        QXLogUtils.i(TAG, "onLogout() ");
        // The cache is cleared before the rows are deleted, so no read can return the old user.
        // The event below is posted with no data set.
        mUserInfo = null;
        deleteLoginUserInfo();

        EventEntity<UserInfoEntity> eventEntity = new EventEntity<>(UserInfoEntity.class, EventType.UPDATE);
        QXEventManager.post(eventEntity);
    }



}
