// Stands in for Realm Java (io.realm.DynamicRealm): the schema-level view of a Realm's store that
// migrations work on: classes and fields by name (RealmSchema) and their objects as
// DynamicRealmObjects.
package io.realm;

import java.io.Closeable;

public class DynamicRealm implements Closeable {
    private final RealmConfiguration configuration;
    private final RealmStore store;
    private boolean closed;

    DynamicRealm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new DynamicRealm(configuration, RealmStore.open(configuration, false));
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }

    public long getVersion() {
        return store.schemaVersion;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        store.schema.checkHasClass(className);
        return new RealmQuery<>(store, className);
    }

    public DynamicRealmObject createObject(String className) {
        RealmObjectSchema objectSchema = store.schema.checkHasClass(className);
        if (objectSchema.hasPrimaryKey()) {
            throw new IllegalArgumentException("'" + className + "' has a primary key, use 'createObject(className, primaryKeyValue)' instead.");
        }
        return store.schema.newObject(objectSchema);
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        RealmObjectSchema objectSchema = store.schema.checkHasClass(className);
        String primaryKey = objectSchema.getPrimaryKey();
        for (DynamicRealmObject object : store.allDynamic(className)) {
            if (RealmStore.sameValue(object.get(primaryKey), primaryKeyValue)) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue + " .");
            }
        }
        DynamicRealmObject object = store.schema.newObject(objectSchema);
        object.set(primaryKey, primaryKeyValue);
        return object;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
