// Stands in for Realm Java (io.realm.DynamicRealmObject): an object of a schema class read and
// written by field name, as migrations see the stored data.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicRealmObject extends RealmObject {
    private final RealmObjectSchema objectSchema;
    final Map<String, Object> values = new LinkedHashMap<>();

    DynamicRealmObject(RealmObjectSchema objectSchema) {
        this.objectSchema = objectSchema;
        for (Map.Entry<String, RealmObjectSchema.FieldInfo> field : objectSchema.fields.entrySet()) {
            values.put(field.getKey(), field.getValue().initialValue());
        }
    }

    public String getType() {
        return objectSchema.getClassName();
    }

    private RealmObjectSchema.FieldInfo field(String fieldName) {
        RealmObjectSchema.FieldInfo info = objectSchema.fields.get(fieldName);
        if (info == null) {
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName);
        }
        return info;
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        field(fieldName);
        return (E) values.get(fieldName);
    }

    public String getString(String fieldName) {
        return (String) get(fieldName);
    }

    public long getLong(String fieldName) {
        Object value = get(fieldName);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public boolean hasField(String fieldName) {
        return objectSchema.hasField(fieldName);
    }

    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        if (!field(fieldName).list) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a list.");
        }
        return (RealmList<DynamicRealmObject>) values.get(fieldName);
    }

    public void set(String fieldName, Object value) {
        RealmObjectSchema.FieldInfo info = field(fieldName);
        if (value == null && (info.type.isPrimitive() || info.attributes.contains(FieldAttribute.REQUIRED))) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is required and cannot be set to null.");
        }
        // The value is stored as given, with no check against the field's declared type, whereas
        // Realm Java's DynamicRealmObject checks and converts the value for the field's type.
        values.put(fieldName, value);
    }

    @Override
    public String toString() {
        return getType() + " = " + values;
    }
}
