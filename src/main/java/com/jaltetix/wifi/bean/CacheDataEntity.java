/*
 * Holds a typed list of cached items with their cache metadata (time, tag, maxAge, expires) and
 * converts it to and from a CacheDataTable row. In the row the list is kept as a JSON array
 * string. The table constructor decodes that string with Gson into elements of the given class,
 * and getDbTableEntity encodes the list back and records the element class name.
 */
package com.jaltetix.wifi.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaltetix.wifi.bean.db.CacheDataTable;
import com.jaltetix.wifi.utils.QXLogUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * @description 数据缓存列表封装类
 */
public class CacheDataEntity<T> implements Serializable {

    private static final String TAG = "CacheDataEntity";

    /**
     * Copied as-is to and from the table row; nothing in this class compares it with maxAge or
     * expires.
     */
    private long cacheTime;

    private String tag;

    /**
     * Null rather than empty when there is no data: the table constructor only assigns a non-empty
     * decoded list.
     */
    private ArrayList<T> dataList;

    //数据最大有效时间
    private long maxAge;

    //数据缓存失效时间
    private long expires;

    public CacheDataEntity() {
        this.tag = "";
        this.dataList = null;
        this.maxAge = 0;
        this.expires = 0;
    }

    /**
     * Metadata is copied before decoding, so a decode failure still leaves cacheTime, tag, maxAge
     * and expires filled while dataList stays null. A null row gives the same defaults as the
     * no-arg constructor.
     */
    public CacheDataEntity(Class<T> tClass, CacheDataTable dbTable) {

        this.tag = "";
        this.dataList = null;
        this.maxAge = 0;
        this.expires = 0;

        if (dbTable != null) {
            this.cacheTime = dbTable.getCacheTime();
            this.tag = dbTable.getTag();
            this.maxAge = dbTable.getMaxAge();
            this.expires = dbTable.getExpires();
            if (dbTable.getData() != null && dbTable.getData().length() > 0) {
                try {
                    ArrayList<T> list = null;
                    // String and boxed primitive elements are JSON primitives, not objects, so
                    // they are decoded directly through a parameterized ArrayList type; for
                    // example "[1,2]" with Integer.class gives [1, 2].
                    if (tClass == String.class || tClass == Boolean.class || tClass == Character.class
                            || tClass == Byte.class || tClass == Short.class || tClass == Integer.class
                            || tClass == Long.class || tClass == Float.class || tClass == Double.class) {
                        list = new Gson().fromJson(dbTable.getData(), TypeToken.getParameterized(ArrayList.class, tClass).getType());
                    } else {
                        // Other element types are read as a list of JsonObject, and then each
                        // object is converted to tClass on its own. A non-object element such as a
                        // bare number makes Gson throw, which ends in the catch below.
                        Type listType = new TypeToken<ArrayList<JsonObject>>() {
                        }.getType();
                        ArrayList<JsonObject> jsonArray = new Gson().fromJson(dbTable.getData(), listType);
                        if (jsonArray != null && jsonArray.size() > 0) {
                            list = new ArrayList<T>();
                            for (JsonObject jsonObject : jsonArray) {
                                list.add(new Gson().fromJson(jsonObject, tClass));
                            }
                        }
                    }

                    // Copies into a fresh list only when something was decoded, so "[]" leaves
                    // dataList null.
                    if (list != null && list.size() > 0) {
                        this.dataList = new ArrayList<T>();
                        this.dataList.addAll(list);
                    }
                } catch (Exception e) {
                    // Errors are logged and swallowed; the entity is still returned with its
                    // metadata and a null dataList.
                    QXLogUtils.e(TAG, "create entity from db error, class = " + tClass + ",db = " + dbTable + ", " + e.toString());
                }
            }
        }
    }

    /**
     * tClass only supplies the recorded canonical class name. The data column is left unset when
     * the list is null or empty.
     */
    public CacheDataTable getDbTableEntity(Class<T> tClass) {
        CacheDataTable entity = new CacheDataTable();
        entity.setCacheTime(cacheTime);
        entity.setClassName(tClass.getCanonicalName());
        entity.setTag(tag);
        entity.setMaxAge(maxAge);
        entity.setExpires(expires);
        if (dataList != null && dataList.size() > 0) {
            entity.setData(new Gson().toJson(dataList));
        }
        return entity;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<T> dataList) {
        this.dataList = dataList;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    @Override
    public String toString() {
        return "CacheDataEntity{" +
                "cacheTime=" + cacheTime +
                ", tag='" + tag + '\'' +
                ", dataList=" + dataList +
                ", maxAge=" + maxAge +
                ", expires=" + expires +
                '}';
    }
}
