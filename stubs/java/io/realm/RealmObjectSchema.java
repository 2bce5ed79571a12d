// Stands in for Realm Java (io.realm.RealmObjectSchema): one class of a Realm's schema, its fields
// by name and type, as migrations add them and transform the stored objects.
package io.realm;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {
    /**
     * Fewer types are accepted than in Realm Java, which also takes types such as ObjectId,
     * Decimal128 and UUID.
     */
    private static final List<Class<?>> FIELD_TYPES = Arrays.asList(String.class, Short.class, short.class, Integer.class,
            int.class, Long.class, long.class, Byte.class, byte.class, Boolean.class, boolean.class, Float.class, float.class,
            Double.class, double.class, byte[].class, java.util.Date.class);

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    static final class FieldInfo {
        final Class<?> type;
        final RealmObjectSchema link;
        final boolean list;
        final Set<FieldAttribute> attributes;

        FieldInfo(Class<?> type, RealmObjectSchema link, boolean list, Set<FieldAttribute> attributes) {
            this.type = type;
            this.link = link;
            this.list = list;
            this.attributes = attributes;
        }

        Object initialValue() {
            if (list) {
                return new RealmList<DynamicRealmObject>();
            }
            if (link != null || !(type.isPrimitive() || attributes.contains(FieldAttribute.REQUIRED))) {
                return null;
            }
            if (type == Boolean.class || type == boolean.class) {
                return false;
            }
            if (type == String.class) {
                return "";
            }
            if (type == byte[].class) {
                return new byte[0];
            }
            if (type == Float.class || type == float.class) {
                return 0f;
            }
            if (type == Double.class || type == double.class) {
                return 0d;
            }
            return type == Long.class || type == long.class ? (Object) 0L : (Object) 0;
        }
    }

    private final RealmStore store;
    private final String className;
    final Map<String, FieldInfo> fields = new LinkedHashMap<>();

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!FIELD_TYPES.contains(fieldType)) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        Set<FieldAttribute> attributeSet = new LinkedHashSet<>(Arrays.asList(attributes));
        if (attributeSet.contains(FieldAttribute.PRIMARY_KEY) && hasPrimaryKey()) {
            throw new IllegalStateException("A primary key is already defined");
        }
        return put(fieldName, new FieldInfo(fieldType, null, false, attributeSet));
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return put(fieldName, new FieldInfo(DynamicRealmObject.class, objectSchema, false, new LinkedHashSet<>()));
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return put(fieldName, new FieldInfo(RealmList.class, objectSchema, true, new LinkedHashSet<>()));
    }

    private RealmObjectSchema put(String fieldName, FieldInfo info) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        synchronized (store) {
            if (fields.containsKey(fieldName)) {
                throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
            }
            fields.put(fieldName, info);
            for (DynamicRealmObject object : store.allDynamic(className)) {
                object.values.put(fieldName, info.initialValue());
            }
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(fields.keySet());
    }

    public boolean isRequired(String fieldName) {
        FieldInfo info = fields.get(fieldName);
        return info != null && (info.type.isPrimitive() || info.attributes.contains(FieldAttribute.REQUIRED));
    }

    public boolean hasPrimaryKey() {
        return getPrimaryKey() != null;
    }

    public String getPrimaryKey() {
        for (Map.Entry<String, FieldInfo> field : fields.entrySet()) {
            if (field.getValue().attributes.contains(FieldAttribute.PRIMARY_KEY)) {
                return field.getKey();
            }
        }
        return null;
    }

    public RealmObjectSchema transform(Function function) {
        if (function != null) {
            for (DynamicRealmObject object : store.allDynamic(className)) {
                function.apply(object);
            }
        }
        return this;
    }
}
