/*
 * Stand-in for io.realm.Realm. The served Realm needs native code and a bytecode transformer that
 * a JVM host lacks, so this is a small object store: the rows of each RealmObject class are kept
 * per configuration name and written as JSON under the app's files dir at every commit, so they
 * outlive the instance. Writes happen inside a transaction, one thread at a time.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance serves every thread for a file, and rows are the caller's own objects, unlike
 * Realm, which gives each thread its own instance and stores managed copies.
 */
public class Realm {
    private static Context sContext;
    private static final Map<String, Realm> sRealms = new HashMap<>();
    private static final Gson GSON = new Gson();

    private final File mFile;
    private final RealmConfiguration mConfiguration;
    private final Map<Class<?>, List<RealmObject>> mTables = new LinkedHashMap<>();
    private final ReentrantLock mWriteLock = new ReentrantLock();

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Open references per thread and file: each getInstance counts one, each close gives one back. */
    private static final ThreadLocal<Map<String, Integer>> sLocalCounts = ThreadLocal.withInitial(HashMap::new);

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (sContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        File file = new File(sContext.getFilesDir(), configuration.name);
        Realm realm = sRealms.get(file.getPath());
        if (realm == null) {
            realm = new Realm(file, configuration);
            sRealms.put(file.getPath(), realm);
        }
        sLocalCounts.get().merge(file.getPath(), 1, Integer::sum);
        return realm;
    }

    public static int getLocalInstanceCount(RealmConfiguration configuration) {
        return sLocalCounts.get().getOrDefault(new File(sContext.getFilesDir(), configuration.name).getPath(), 0);
    }

    private Realm(File file, RealmConfiguration configuration) {
        mFile = file;
        mConfiguration = configuration;
        load();
    }

    private synchronized void load() {
        mTables.clear();
        if (!mFile.exists()) {
            return;
        }
        try (Reader reader = new FileReader(mFile)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            long version = root.get("version").getAsLong();
            if (version != mConfiguration.schemaVersion) {
                // Starts with no rows and keeps the file until the next commit overwrites it,
                // where Realm deletes the file.
                if (mConfiguration.deleteRealmIfMigrationNeeded) {
                    return;
                }
                // The migration gets an empty handle and the rows then load unchanged; without a
                // migration they load anyway, where Realm throws RealmMigrationNeededException.
                if (mConfiguration.migration != null) {
                    mConfiguration.migration.migrate(new DynamicRealm(), version, mConfiguration.schemaVersion);
                }
            }
            for (Map.Entry<String, JsonElement> table : root.getAsJsonObject("tables").entrySet()) {
                Class<?> clazz = Class.forName(table.getKey());
                List<RealmObject> rows = new ArrayList<>();
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    rows.add((RealmObject) GSON.fromJson(row, clazz));
                }
                mTables.put(clazz, rows);
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            throw new IllegalStateException("Cannot read " + mFile, e);
        }
    }

    private synchronized void save() {
        JsonObject tables = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> table : mTables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmObject row : table.getValue()) {
                rows.add(GSON.toJsonTree(row));
            }
            tables.add(table.getKey().getName(), rows);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", mConfiguration.schemaVersion);
        root.add("tables", tables);
        try (Writer writer = new FileWriter(mFile)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + mFile, e);
        }
    }

    public void beginTransaction() {
        // The lock is reentrant, so a second call on the same thread succeeds, where Realm throws
        // because a transaction is already open.
        mWriteLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            save();
        } finally {
            mWriteLock.unlock();
        }
    }

    public boolean isInTransaction() {
        return mWriteLock.isHeldByCurrentThread();
    }

    public void cancelTransaction() {
        checkInTransaction();
        load();
        mWriteLock.unlock();
    }

    /**
     * Gives back one reference of this thread. Closing the last one inside an open transaction
     * cancels it, as Realm does.
     */
    public void close() {
        Integer count = sLocalCounts.get().get(mFile.getPath());
        if (count == null) {
            return;
        }
        if (count > 1) {
            sLocalCounts.get().put(mFile.getPath(), count - 1);
            return;
        }
        sLocalCounts.get().remove(mFile.getPath());
        if (isInTransaction()) {
            cancelTransaction();
        }
    }

    private void checkInTransaction() {
        if (!mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        mTables.remove(clazz);
    }

    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field key = null;
        for (Field field : RealmQuery.fields(object.getClass())) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                key = field;
            }
        }
        List<RealmObject> rows = mTables.get(object.getClass());
        if (rows == null) {
            rows = new ArrayList<>();
            mTables.put(object.getClass(), rows);
        }
        // Without a @PrimaryKey field the object is simply appended, where Realm throws
        // IllegalArgumentException.
        if (key != null) {
            Object value = RealmQuery.get(key, object);
            for (Iterator<RealmObject> it = rows.iterator(); it.hasNext(); ) {
                if (Objects.equals(RealmQuery.get(key, it.next()), value)) {
                    it.remove();
                }
            }
        }
        rows.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
        List<RealmObject> rows = mTables.get(clazz);
        return rows == null ? new ArrayList<E>() : new ArrayList<>((List<E>) rows);
    }

    synchronized void remove(Class<?> clazz, List<? extends RealmObject> objects) {
        checkInTransaction();
        List<RealmObject> rows = mTables.get(clazz);
        if (rows != null) {
            for (RealmObject object : objects) {
                for (Iterator<RealmObject> it = rows.iterator(); it.hasNext(); ) {
                    if (it.next() == object) {
                        it.remove();
                    }
                }
            }
        }
    }
}
