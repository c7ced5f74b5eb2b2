/*
 * Stand-in for io.realm.RealmMigration: run when a stored file has another schema version. See
 * Realm.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
