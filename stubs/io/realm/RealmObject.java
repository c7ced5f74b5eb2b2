/*
 * Stand-in for io.realm.RealmObject: the base class of the classes the store keeps. See Realm.
 */
package io.realm;

public abstract class RealmObject {
}
