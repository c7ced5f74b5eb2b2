/*
 * Wraps one private SharedPreferences file, qxwifi_config, behind typed save and get methods, and
 * each save commits synchronously. Keys are the String constants of this class annotated with
 * QXConfigValueType. Reflection over those fields builds a key-to-type map, cached in
 * mMapConfigKeyType, which every save and get consults through checkValueType; a mismatch is
 * logged, and the read or write still goes ahead. The same annotation's isClearOnLogout flag picks
 * the keys that onLogout removes in a single commit.
 */
package com.jaltetix.wifi.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.model.annotation.QXConfigValueType;
import com.jaltetix.wifi.utils.QXLogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有SP操作都在这个类，方便善后和管理。
 *
 * 添加一个KEY时：
 * 1、添加到这个文件中，然后添加@QXConfigValueType，参照现有进行添加即可；
 * 2、是否在退出时清理由{@link QXConfigValueType#isClearOnLogout()} 决定，在{@link #onLogout()} 方法中处理；
 */

public class QXSPManager {

    private static final String TAG = "QXSPManager";
    private static final String SP_NAME = "qxwifi_config";

    /**
     * SP 中对应的配置信息的Field 与 对应的Class 的map
     */
    private static Map<String, Class> mMapConfigKeyType;

    /**
     * To add a key, add a String constant with this annotation. Its class must be the same wrapper
     * the matching save or get passes in, for example Boolean.class for saveBoolean, or each
     * access logs an error.
     */
    @QXConfigValueType(Boolean.class)
    public static final String KEY_APP_USER_PROTOCOL_DIALOG_SHOW = "key_app_user_protocol_dialog_show";

    @QXConfigValueType(String.class)
    public static final String KEY_GT_CLIENTID = "gtClientId";
    @QXConfigValueType(String.class)
    public static final String KEY_HOST = "host";
    @QXConfigValueType(Boolean.class)
    public static final String HAS_SHOW_GUIDE = "hasShowGuide";
    @QXConfigValueType(String.class)
    public static final String KEY_SPEED_TEST_DOWNLOAD_URL = "speedTestDownloadUrl";
    @QXConfigValueType(String.class)
    public static final String KEY_SPEED_TEST_UPLOAD_URL = "speedTestUploadUrl";
    /**
     * Created on first getInstance call; the object holds no per-instance state, since the type
     * map and all constants are static.
     */
    private static QXSPManager instance;

    public static QXSPManager getInstance() {
        if (instance == null) {
            instance = new QXSPManager();
        }
        return instance;
    }

    /**
     * 初始化SP文件。
     *
     * @param context
     */
    public void init(Context context) {
        // Commits an empty edit on the qxwifi_config file, so the named preferences are opened
        // through the caller's context before later reads and writes.
        getSharePrefer(context).edit().commit();
    }

    /**
     * 操作SP时 .对应的配置信息的类型与当前操作是否一致，如果不一致将会打印以下错误日志；
     * 错误信息样例:
     * QXSPManager.checkValueType(key, valueType),valueType is error, Key = isGeneralVersion, valueType = String.
     *
     * @param key       SP 的Key
     * @param valueType SP 的value 保存的类型
     */
    private void checkValueType(String key, Class valueType) {
        // A mismatch only logs, and callers still read or write with their own type. Example:
        // saveBoolean("host", true) finds String.class for "host", logs the error, and stores a
        // boolean under that key anyway.
        Map<String, Class> typeMap = getAllFiledValueAndType();
        Class type = typeMap.get(key);

        // A key with no annotated constant, such as one built at runtime, is logged at info level
        // and otherwise handled like any other.
        if (type == null) {
            QXLogUtils.i(TAG, "this key is not in QXSPManager, key = " + key);
        } else if (type != valueType) {
            QXLogUtils.e(TAG, "QXSPManager.checkValueType(key, valueType),valueType is error, Key = " + key + ", valueType = " + valueType.getSimpleName() + ".");
        }
    }

    /**
     * 获得此类所有的标记了{@link QXConfigValueType} 注解的属性值与注解中的值。将其对应起来放入map 中。
     *
     * @return 包含此类所有的属性key 与 所关联的对象。
     */
    private Map<String, Class> getAllFiledValueAndType() {

        QXLogUtils.i(TAG, "getAllFiledValueAndType() mMapConfigKeyType = " + (mMapConfigKeyType == null ? "" : mMapConfigKeyType.toString()));

        // A filled map is returned as is, so annotations are read only once per process; a null
        // map is created, and an empty one is cleared and rebuilt.
        if (mMapConfigKeyType != null && mMapConfigKeyType.size() > 0) {
            return mMapConfigKeyType;
        } else if (mMapConfigKeyType == null) {
            mMapConfigKeyType = new HashMap<>();
        }
        mMapConfigKeyType.clear();
        Field[] fields = QXSPManager.class.getDeclaredFields();
        for (Field field : fields) {
            // setAccessible lets private annotated fields be read too; fields without the
            // annotation, like TAG and SP_NAME, are skipped.
            field.setAccessible(true);
            QXConfigValueType valueType = field.getAnnotation(QXConfigValueType.class);

            if (valueType != null) {
                Type type = field.getType();

                // Only String-typed fields count; an annotated field of any other type is left out
                // of the map without a log.
                if (type == String.class) { // 只允许 public static final String
                    try {
                        // For a static field the object argument to get is ignored, so this reads
                        // the constant's value; for example KEY_HOST maps "host" to String.class.
                        mMapConfigKeyType.put(String.valueOf(field.get(String.class)), valueType.value());
                    } catch (IllegalAccessException e) {
                        QXLogUtils.e(TAG, "e = " + e);
                    }
                }
            }
        }
        return mMapConfigKeyType;
    }

    /**
     * 在一些数据的需要退出或者注销情况是否需要清理的值，是由{@link QXConfigValueType#isClearOnLogout()} 决定的。
     * 判断是否需要清理的时候。所配置的值必须是String 类型的。
     *
     * @return 返回一个需要清理的Key 的集合。
     */
    private ArrayList<String> getConfigKeyNeedClearOnLogoutList() {
        ArrayList<String> list = new ArrayList<>();
        // Unlike the type map, this list is not cached; each call rescans the declared fields with
        // the same String-only filter.
        Field[] fields = QXSPManager.class.getDeclaredFields();

        for (Field field : fields) {
            field.setAccessible(true);
            QXConfigValueType valueType = field.getAnnotation(QXConfigValueType.class);

            if (valueType != null) {
                Type type = field.getType();

                if (type == String.class) { // 只允许 public static final String
                    // 配置是否在退出时需要清理
                    if (valueType.isClearOnLogout()) {
                        try {
                            list.add(String.valueOf(field.get(String.class)));
                        } catch (IllegalAccessException e) {
                            QXLogUtils.e(TAG, "e = " + e);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Batches every non-empty key into one editor and one synchronous commit; a null or empty
     * argument list only logs a warning.
     */
    private void removeConfig(String... keys) {
        QXLogUtils.i(TAG, "removeConfig() " + keys);
        if (keys != null && keys.length > 0) {
            Context context = QXApplication.getInstance();
            SharedPreferences preferences = getSharePrefer(context);
            SharedPreferences.Editor editor = preferences.edit();
            for (int i = 0; i < keys.length; i++) {
                if (!TextUtils.isEmpty(keys[i])) {
                    editor.remove(keys[i]);
                }
            }
            editor.commit();
        } else {
            QXLogUtils.w(TAG, "removeConfig() failed,key is null. ");
        }
    }

    /**
     * 调用{@link #removeConfig(String...)} 清理配置，当前未传入任何key。
     *
     */
    private void clear() {
        QXLogUtils.i(TAG, "clear() ");
        // With no arguments, removeConfig takes its warning branch and removes nothing.
        removeConfig();
    }

    public void saveString(String key, String value) {
        // A null or empty key returns before the type check, so nothing is stored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        checkValueType(key, String.class);
        Context context = QXApplication.getInstance();
        SharedPreferences preferences = getSharePrefer(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and its boolean result is discarded; saveBoolean, saveInt
        // and saveLong follow the same pattern.
        editor.commit();
    }

    /**
     * 读取字符串配置。
     *
     * @param key          key
     * @param defaultValue value
     * @return string
     */
    public String getString(String key, String defaultValue) {
        // An empty key skips the lookup and hands back defaultValue unchanged.
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        checkValueType(key, String.class);
        Context context = QXApplication.getInstance();
        SharedPreferences preferences = getSharePrefer(context);
        return preferences.getString(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        checkValueType(key, Boolean.class);
        Context context = QXApplication.getInstance();
        SharedPreferences preferences = getSharePrefer(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        checkValueType(key, Boolean.class);
        Context context = QXApplication.getInstance();
        SharedPreferences preferences = getSharePrefer(context);
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The check compares against Integer.class, so an int key must be annotated with
        // Integer.class, not int.class, to avoid the error log.
        checkValueType(key, Integer.class);
        Context context = QXApplication.getInstance();
        SharedPreferences preferences = getSharePrefer(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        checkValueType(key, Integer.class);
        Context context = QXApplication.getInstance();
        SharedPreferences preferences = getSharePrefer(context);
        return preferences.getInt(key, defaultValue);
    }

    public void saveLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        checkValueType(key, Long.class);
        Context context = QXApplication.getInstance();
        SharedPreferences preferences = getSharePrefer(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        checkValueType(key, Long.class);
        Context context = QXApplication.getInstance();
        SharedPreferences preferences = getSharePrefer(context);
        return preferences.getLong(key, defaultValue);
    }

    private SharedPreferences getSharePrefer(Context context) {
        // Every read and write reopens the file by name in MODE_PRIVATE; all methods except init
        // pass the QXApplication instance as context.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 执行退出和注销时候需要清理一些存储的信息。需要清理的项，根据方法{@link #getConfigKeyNeedClearOnLogoutList()} 的列表中对应的项为准。
     *
     */
    public void onLogout() {
        ArrayList<String> list = getConfigKeyNeedClearOnLogoutList();
        QXLogUtils.i(TAG, "onLogout() list = " + (list == null ? "" : list.toString()));
        // When no key is marked for clearing, returns before opening an editor, so no commit
        // happens.
        if (list == null || list.size() < 1) {
            return;
        }
        Context context = QXApplication.getInstance();
        SharedPreferences preferences = getSharePrefer(context);
        SharedPreferences.Editor editor = preferences.edit();
        // All marked keys are removed through one editor and committed once, so they disappear
        // together.
        for (String key : list) {
            if (!TextUtils.isEmpty(key)) {
                QXLogUtils.i(TAG, "onLogout() key = " + key);
                editor.remove(key);
            }
        }
        editor.commit();
    }

}
