/*
 * Declares the getter and setter pairs a Realm proxy exposes for the cache table's six stored
 * fields: three Strings and three longs.
 */
package io.realm;

public interface CacheDataTableRealmProxyInterface {
    public String realmGet$className();
    public void realmSet$className(String value);
    public String realmGet$data();
    public void realmSet$data(String value);
    public long realmGet$cacheTime();
    public void realmSet$cacheTime(long value);
    public String realmGet$tag();
    public void realmSet$tag(String value);
    public long realmGet$maxAge();
    public void realmSet$maxAge(long value);
    public long realmGet$expires();
    public void realmSet$expires(long value);
}
