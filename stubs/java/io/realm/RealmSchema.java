// Stands in for Realm Java (io.realm.RealmSchema): the classes of a Realm by name, as migrations
// create, read and remove them.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmSchema {
    private final RealmStore store;
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        synchronized (store) {
            return classes.get(className);
        }
    }

    public Set<RealmObjectSchema> getAll() {
        synchronized (store) {
            return new java.util.LinkedHashSet<>(classes.values());
        }
    }

    public boolean contains(String className) {
        synchronized (store) {
            return classes.containsKey(className);
        }
    }

    public RealmObjectSchema create(String className) {
        // Only null and empty names are refused here, while Realm Java also refuses class names
        // longer than 57 characters.
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
        synchronized (store) {
            if (classes.containsKey(className)) {
                throw new IllegalArgumentException("Class already exists: " + className);
            }
            RealmObjectSchema objectSchema = new RealmObjectSchema(store, className);
            classes.put(className, objectSchema);
            store.dynamicTables.put(className, new ArrayList<>());
            return objectSchema;
        }
    }

    public void remove(String className) {
        synchronized (store) {
            if (classes.remove(className) == null) {
                throw new IllegalArgumentException("Cannot remove class because it is not in this Realm: " + className);
            }
            store.dynamicTables.remove(className);
        }
    }

    RealmObjectSchema checkHasClass(String className) {
        RealmObjectSchema objectSchema = get(className);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        }
        return objectSchema;
    }

    DynamicRealmObject newObject(RealmObjectSchema objectSchema) {
        synchronized (store) {
            DynamicRealmObject object = new DynamicRealmObject(objectSchema);
            object.realmStore = store;
            store.dynamicTables.get(objectSchema.getClassName()).add(object);
            return object;
        }
    }
}
