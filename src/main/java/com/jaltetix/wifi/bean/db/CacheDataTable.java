/*
 * A Realm model for one cache entry: a serialized JSON string, keyed by its cache time and
 * labelled with a class name and an optional tag. The max age and expiry columns are indexed so
 * queries can filter on them. The COLUMN_ constants hold the field names that Realm queries refer
 * to. The no-arg constructor fills every string with "" and every number with 0.
 */
package com.jaltetix.wifi.bean.db;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;

public class CacheDataTable extends RealmObject implements Serializable {
    public static final String COLUMN_CACHENAME = "className";
    public static final String COLUMN_CACHETIME = "cacheTime";
    public static final String COLUMN_EXPIRES = "expires";
    public static final String COLUMN_MAXAGE = "maxAge";
    public static final String COLUMN_TAG = "tag";
    /**
     * cacheTime is the primary key, so two entries written with the same cacheTime value share one
     * key.
     */
    @PrimaryKey
    private long cacheTime;//缓存时间
    @Required
    private String className;//缓存类名
    private String data;//序列化的json字符串
    private String tag;//动态字段（例如数据来自某个接口，标记这个接口）
    @Index
    private long maxAge;//最大缓存时效
    @Index
    private long expires;//数据过期时间

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    /**
     * isEffective 缓存数据是否有效<br>
     * true：可使用，false:不可用
     */
    public boolean isEffective(){
        // Only checks that className is non-empty and does not compare expires with the current
        // time; a freshly constructed instance has className "" and so returns false until
        // setClassName is called.
        return !TextUtils.isEmpty(className);
    }

    @Override
    public String toString() {
        return "CacheDataTable{" +
                ", cacheTime=" + cacheTime +
                ", className='" + className + '\'' +
                ", data='" + data + '\'' +
                ", tag='" + tag + '\'' +
                ", maxAge=" + maxAge +
                ", expires=" + expires +
                '}';
    }

    public CacheDataTable() {
        this.className = "";
        this.data = "";
        this.tag = "";
        this.maxAge = 0;
        this.expires = 0;
    }
}
