/*
 * Describes one app's cache entry in a list: its cache size, label, package name, icon and
 * selection state. Equality and hashing are keyed on the package name, so entries for the same
 * package match each other in collections.
 */
package com.jaltetix.wifi.bean.common;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;

public class AppCacheInfo implements Serializable {
    private long cacheSize = 0;
    private String lableName = "";
    private String packageName = "";
    private boolean isSelect = false;
    public Drawable appIcon = null;

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public String getLableName() {
        return lableName;
    }

    public void setLableName(String lableName) {
        this.lableName = lableName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * Two entries are equal when both package names are non-empty and identical. Otherwise it
     * falls back to identity, so two entries with empty package names are equal only when they are
     * the same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof AppCacheInfo) {
            AppCacheInfo other = (AppCacheInfo) obj;
            if (!TextUtils.isEmpty(other.getPackageName()) && !TextUtils.isEmpty(packageName)) {
                if (packageName.equals(other.getPackageName())) {
                    return true;
                }
            }
        }
        return super.equals(obj);
    }

    /**
     * Uses only packageName, matching equals; the result works out to the name's hash times 32, so
     * entries that are equal by package name hash alike.
     */
    @Override
    public int hashCode() {
        return packageName.hashCode() * 31 + packageName.hashCode();
    }

    @Override
    public String toString() {
        return "AppCacheInfo{" +
                "cacheSize=" + cacheSize +
                ", lableName='" + lableName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", isSelect=" + isSelect +
                ", appIcon=" + appIcon +
                '}';
    }
}
