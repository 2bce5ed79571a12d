// Stands in for Realm Java's storage engine: the in-memory store behind one RealmConfiguration
// path, shared by every Realm and DynamicRealm opened on it. Model objects are stored as
// instances of their own classes (fields read by reflection); one writer at a time, with a
// snapshot taken at the start of a write so that a cancelled transaction is rolled back.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    final RealmSchema schema = new RealmSchema(this);
    /**
     * Dynamic tables are kept apart from the typed tables, so objects written through a
     * DynamicRealm are not seen by typed reads and the reverse; in Realm Java both APIs read and
     * write the same tables of one file.
     */
    final Map<String, List<DynamicRealmObject>> dynamicTables = new LinkedHashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private Snapshot snapshot;
    long schemaVersion;

    static synchronized RealmStore open(RealmConfiguration configuration, boolean migrate) {
        RealmStore store = STORES.get(configuration.getPath());
        if (store == null) {
            store = new RealmStore();
            store.schemaVersion = configuration.getSchemaVersion();
            STORES.put(configuration.getPath(), store);
            return store;
        }
        if (store.schemaVersion > configuration.getSchemaVersion()) {
            throw new IllegalArgumentException(String.format("Provided schema version %d is less than last set version %d.",
                    configuration.getSchemaVersion(), store.schemaVersion));
        }
        // Only version numbers are compared here: a changed model class under an unchanged schema
        // version opens without any migration, whereas Realm Java also detects schema differences
        // and requires a migration for them.
        if (migrate && store.schemaVersion < configuration.getSchemaVersion()) {
            if (configuration.shouldDeleteRealmIfMigrationNeeded()) {
                store = new RealmStore();
                STORES.put(configuration.getPath(), store);
            } else if (configuration.getMigration() != null) {
                DynamicRealm dynamicRealm = new DynamicRealm(configuration, store);
                configuration.getMigration().migrate(dynamicRealm, store.schemaVersion, configuration.getSchemaVersion());
                dynamicRealm.close();
            } else {
                // Realm Java reports this case with RealmMigrationNeededException, not
                // IllegalStateException.
                throw new IllegalStateException("Migration is required due to the following errors:\n- Schema version changed from "
                        + store.schemaVersion + " to " + configuration.getSchemaVersion() + " with no migration.");
            }
            store.schemaVersion = configuration.getSchemaVersion();
        }
        return store;
    }

    static synchronized boolean delete(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.getPath());
        if (store != null && !store.registrations.isEmpty()) {
            throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: "
                    + configuration.getPath());
        }
        return STORES.remove(configuration.getPath()) != null;
    }

    // ---- model reflection

    static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, c -> {
            List<Field> result = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    result.add(f);
                }
            }
            return result;
        });
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    /** Reads a field path such as "videoMetadata.id"; null when a link on the way is null. */
    static Object read(Object object, String path) {
        Object value = object;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            if (value instanceof DynamicRealmObject) {
                value = ((DynamicRealmObject) value).get(name);
            } else {
                Field f = field(value.getClass(), name);
                if (f == null) {
                    throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + value.getClass().getSimpleName() + "'.");
                }
                try {
                    value = f.get(value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return value;
    }

    /** Checks a query path against the model classes, as Realm does when the query is built. */
    static void checkPath(Class<?> type, String path) {
        Class<?> current = type;
        for (String name : path.split("\\.")) {
            if (current == null) {
                return;
            }
            Field f = field(current, name);
            if (f == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + current.getSimpleName() + "'.");
            }
            current = RealmModel.class.isAssignableFrom(f.getType()) ? f.getType() : null;
        }
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static <E> E newInstance(Class<E> type) {
        try {
            Constructor<E> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + type.getName() + " needs a constructor without arguments", e);
        }
    }

    // ---- reads

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> type) {
        List<RealmModel> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) (List<?>) table);
    }

    synchronized List<DynamicRealmObject> allDynamic(String className) {
        List<DynamicRealmObject> table = dynamicTables.get(className);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized boolean contains(RealmModel object) {
        List<RealmModel> table = tables.get(object.getClass());
        if (table != null) {
            for (RealmModel stored : table) {
                if (stored == object) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- writes (the caller holds the write lock)

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** Copies an unmanaged object graph into the store; returns the managed object. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyIn(E object, boolean update, Map<Object, Object> copied) {
        checkInTransaction();
        if (object instanceof RealmObject && ((RealmObject) object).realmStore == this) {
            return object;
        }
        Object done = copied.get(object);
        if (done != null) {
            return (E) done;
        }
        Class<E> type = (Class<E>) object.getClass();
        Field key = primaryKey(type);
        E target = null;
        try {
            if (key != null) {
                Object keyValue = key.get(object);
                for (E stored : all(type)) {
                    if (sameValue(key.get(stored), keyValue)) {
                        target = stored;
                        break;
                    }
                }
                if (target != null && !update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + keyValue + " .");
                }
            } else if (update && copied.isEmpty()) {
                throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + type);
            }
            if (target == null) {
                target = newInstance(type);
                tables.computeIfAbsent(type, t -> new ArrayList<>()).add((RealmModel) target);
                ((RealmObject) target).realmStore = this;
            }
            copied.put(object, target);
            for (Field f : fields(type)) {
                f.set(target, managedValue(f.get(object), update, copied));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return target;
    }

    private Object managedValue(Object value, boolean update, Map<Object, Object> copied) {
        if (value instanceof RealmModel) {
            return copyIn(value, update, copied);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            list.realmStore = this;
            for (Object element : (RealmList<?>) value) {
                list.add(element instanceof RealmModel ? copyIn(element, update, copied) : element);
            }
            return list;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    /** Detached deep copy of a managed object graph. */
    @SuppressWarnings("unchecked")
    static <E> E copyOut(E object, Map<Object, Object> copied) {
        Object done = copied.get(object);
        if (done != null) {
            return (E) done;
        }
        E copy = newInstance((Class<E>) object.getClass());
        copied.put(object, copy);
        try {
            for (Field f : fields(object.getClass())) {
                Object value = f.get(object);
                if (value instanceof RealmModel) {
                    value = copyOut(value, copied);
                } else if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (RealmList<?>) value) {
                        list.add(element instanceof RealmModel ? copyOut(element, copied) : element);
                    }
                    value = list;
                } else if (value instanceof byte[]) {
                    value = ((byte[]) value).clone();
                }
                f.set(copy, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    /** Removes an object and every link to it, as Realm nullifies links to deleted objects. */
    synchronized void remove(RealmModel object) {
        checkInTransaction();
        List<? extends RealmModel> table = object instanceof DynamicRealmObject
                ? dynamicTables.get(((DynamicRealmObject) object).getType()) : tables.get(object.getClass());
        if (table != null) {
            table.removeIf(stored -> stored == object);
        }
        ((RealmObject) object).realmDeleted = true;
        try {
            for (List<RealmModel> other : tables.values()) {
                for (RealmModel stored : other) {
                    for (Field f : fields(stored.getClass())) {
                        Object value = f.get(stored);
                        if (value == object) {
                            f.set(stored, null);
                        } else if (value instanceof RealmList) {
                            ((RealmList<?>) value).removeIf(element -> element == object);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void removeAll(Class<?> type) {
        checkInTransaction();
        for (Object object : all(type)) {
            remove((RealmModel) object);
        }
    }

    /**
     * Only the typed tables are emptied and dynamic tables keep their objects, unlike Realm Java's
     * deleteAll, which empties every table of the file.
     */
    synchronized void clear() {
        checkInTransaction();
        for (List<RealmModel> table : tables.values()) {
            for (RealmModel object : table) {
                ((RealmObject) object).realmDeleted = true;
            }
        }
        tables.clear();
    }

    // ---- transactions

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction. Transactions cannot be nested.");
        }
        writeLock.lock();
        synchronized (this) {
            snapshot = new Snapshot();
        }
    }

    void commit() {
        checkInTransaction();
        synchronized (this) {
            snapshot = null;
        }
        writeLock.unlock();
        notifyListeners();
    }

    void cancel() {
        checkInTransaction();
        synchronized (this) {
            snapshot.restore();
            snapshot = null;
        }
        writeLock.unlock();
    }

    /** Field values and table contents at the start of a write, restored by cancel. */
    private final class Snapshot {
        private final Map<Class<?>, List<RealmModel>> tableContents = new LinkedHashMap<>();
        private final Map<RealmModel, Map<Field, Object>> values = new IdentityHashMap<>();
        private final Map<RealmList<?>, List<Object>> lists = new IdentityHashMap<>();

        Snapshot() {
            try {
                for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
                    tableContents.put(table.getKey(), new ArrayList<>(table.getValue()));
                    for (RealmModel object : table.getValue()) {
                        Map<Field, Object> fieldValues = new HashMap<>();
                        for (Field f : fields(object.getClass())) {
                            Object value = f.get(object);
                            fieldValues.put(f, value);
                            if (value instanceof RealmList) {
                                lists.put((RealmList<?>) value, new ArrayList<>((RealmList<?>) value));
                            }
                        }
                        values.put(object, fieldValues);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        void restore() {
            for (List<RealmModel> table : tables.values()) {
                for (RealmModel object : table) {
                    ((RealmObject) object).realmDeleted = true;
                }
            }
            tables.clear();
            tables.putAll(tableContents);
            try {
                for (Map.Entry<RealmModel, Map<Field, Object>> entry : values.entrySet()) {
                    ((RealmObject) entry.getKey()).realmDeleted = false;
                    for (Map.Entry<Field, Object> field : entry.getValue().entrySet()) {
                        field.getKey().set(entry.getKey(), field.getValue());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            for (Map.Entry<RealmList<?>, List<Object>> list : lists.entrySet()) {
                RealmList<Object> target = (RealmList<Object>) list.getKey();
                target.clear();
                target.addAll(list.getValue());
            }
        }
    }

    // ---- change listeners

    private static final class Registration {
        final Object owner;
        final Object target;
        final RealmChangeListener<Object> listener;
        final Handler handler;

        Registration(Object owner, Object target, RealmChangeListener<Object> listener) {
            this.owner = owner;
            this.target = target;
            this.listener = listener;
            Looper looper = Looper.myLooper();
            // With no Looper the registration is still kept and is later called on the committing
            // thread, whereas Realm Java refuses to add a change listener on a thread without a
            // Looper and throws IllegalStateException.
            this.handler = looper != null ? new Handler(looper) : null;
        }
    }

    @SuppressWarnings("unchecked")
    void addListener(Object owner, Object target, RealmChangeListener<?> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        registrations.add(new Registration(owner, target, (RealmChangeListener<Object>) listener));
    }

    void removeListener(Object target, RealmChangeListener<?> listener) {
        registrations.removeIf(r -> r.target == target && r.listener == listener);
    }

    void removeListeners(Object target) {
        registrations.removeIf(r -> r.target == target);
    }

    void removeOwner(Object owner) {
        registrations.removeIf(r -> r.owner == owner);
    }

    /**
     * Every registration is called after every commit, whether or not its target changed, and a
     * cancelled transaction calls none; Realm Java calls object and result listeners only when
     * their data changed.
     */
    private void notifyListeners() {
        for (Registration registration : registrations) {
            Runnable delivery = () -> {
                if (registrations.contains(registration)) {
                    registration.listener.onChange(registration.target);
                }
            };
            if (registration.handler == null || registration.handler.getLooper() == Looper.myLooper()) {
                delivery.run();
            } else {
                registration.handler.post(delivery);
            }
        }
    }
}
