/*
 * Stand-in for io.realm.DynamicRealm: the handle a RealmMigration receives. See Realm.
 */
package io.realm;

public class DynamicRealm {
}
