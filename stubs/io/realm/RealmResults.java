/*
 * Stand-in for io.realm.RealmResults: the rows a query found. See Realm.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * A fixed list that never updates, unlike Realm's auto-updating results.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<E> mRows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        mRealm = realm;
        mClass = clazz;
        mRows = rows;
    }

    @Override
    public E get(int index) {
        return mRows.get(index);
    }

    @Override
    public int size() {
        return mRows.size();
    }

    public boolean deleteAllFromRealm() {
        mRealm.remove(mClass, mRows);
        boolean deleted = !mRows.isEmpty();
        mRows.clear();
        return deleted;
    }
}
