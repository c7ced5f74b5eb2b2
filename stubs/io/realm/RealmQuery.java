/*
 * Stand-in for io.realm.RealmQuery: filters the rows of one class by field name. See Realm.
 */
package io.realm;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Field> mFields = new ArrayList<>();
    private final List<Condition> mConditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        for (Field field : fields(mClass)) {
            if (field.getName().equals(fieldName)) {
                mFields.add(field);
                mConditions.add(condition);
                return this;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + mClass.getSimpleName());
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return Objects.equals(fieldValue, value);
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                // A null field value throws NullPointerException here, where Realm leaves such
                // rows out of the result.
                return ((Number) fieldValue).longValue() > value;
            }
        });
    }

    public RealmQuery<E> lessThan(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return ((Number) fieldValue).longValue() < value;
            }
        });
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return !TextUtils.isEmpty((CharSequence) fieldValue);
            }
        });
    }

    /**
     * Filters a copy of the rows taken at this call, so writes made later never show in the
     * result.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : mRealm.rows(mClass)) {
            boolean matches = true;
            for (int i = 0; i < mConditions.size() && matches; i++) {
                matches = mConditions.get(i).matches(get(mFields.get(i), row));
            }
            if (matches) {
                found.add(row);
            }
        }
        return new RealmResults<>(mRealm, mClass, found);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
