// Stands in for Realm Java (io.realm.RealmQuery): conditions on named fields (dotted paths follow
// links, e.g. "videoMetadata.id"), joined by AND, over the objects of one class in the store.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private final Realm realm;
    private final RealmStore store;
    private final Class<?> clazz;
    private final Supplier<List<E>> source;
    private final List<Predicate<E>> conditions = new ArrayList<>();
    private Comparator<E> order;

    @SuppressWarnings("unchecked")
    RealmQuery(Realm realm, Class<?> clazz) {
        this.realm = realm;
        this.store = realm.store;
        this.clazz = clazz;
        this.source = () -> (List<E>) store.all(clazz);
    }

    @SuppressWarnings("unchecked")
    RealmQuery(RealmStore store, String className) {
        this.realm = null;
        this.store = store;
        this.clazz = null;
        this.source = () -> (List<E>) store.allDynamic(className);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        // Dynamic queries skip the path check, unlike Realm Java, which rejects unknown field
        // names on a DynamicRealm too. Nor is the value's type checked against the field's, as
        // Realm Java does when the condition is added, so a mismatch here either never matches or
        // fails while the query is being evaluated.
        if (clazz != null) {
            RealmStore.checkPath(clazz, fieldName);
        }
        conditions.add(object -> test.test(RealmStore.read(object, fieldName)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        if (casing == Case.INSENSITIVE) {
            return add(fieldName, v -> v == null ? value == null : value != null && ((String) v).equalsIgnoreCase(value));
        }
        return equalTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, v -> !RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return add(fieldName, v -> contains(values, v));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return add(fieldName, v -> contains(values, v));
    }

    private static boolean contains(Object[] values, Object value) {
        // The empty-array check runs only while objects are tested, so with no objects to test
        // nothing is thrown, unlike Realm Java, which rejects an empty array when in is called.
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        for (Object candidate : values) {
            if (RealmStore.sameValue(value, candidate)) {
                return true;
            }
        }
        return false;
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, v -> v != null && ((Number) v).doubleValue() > value);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> v != null && ((Number) v).doubleValue() < value);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        if (clazz != null) {
            RealmStore.checkPath(clazz, fieldName);
        }
        Comparator<E> byField = (a, b) -> RealmStore.compareValues(RealmStore.read(a, fieldName), RealmStore.read(b, fieldName));
        order = sortOrder == Sort.DESCENDING ? byField.reversed() : byField;
        return this;
    }

    private List<E> evaluate(List<Predicate<E>> conditions, Comparator<E> order) {
        List<E> result = new ArrayList<>();
        for (E object : source.get()) {
            boolean matches = true;
            for (Predicate<E> condition : conditions) {
                if (!condition.test(object)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                result.add(object);
            }
        }
        if (order != null) {
            result.sort(order);
        }
        return result;
    }

    private void checkOpen() {
        if (realm != null && realm.isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public RealmResults<E> findAll() {
        checkOpen();
        final List<Predicate<E>> fixedConditions = new ArrayList<>(conditions);
        final Comparator<E> fixedOrder = order;
        return new RealmResults<>(realm, store, () -> evaluate(fixedConditions, fixedOrder));
    }

    public E findFirst() {
        checkOpen();
        List<E> result = evaluate(conditions, order);
        return result.isEmpty() ? null : result.get(0);
    }

    public long count() {
        checkOpen();
        return evaluate(conditions, null).size();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "RealmQuery(%s, %d conditions)", clazz != null ? clazz.getSimpleName() : "dynamic", conditions.size());
    }
}
