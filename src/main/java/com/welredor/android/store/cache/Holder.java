/*
 * Contract for a mutable single-slot container read with get and replaced with set.
 */
package com.welredor.android.store.cache;

public interface Holder<T> {
    T get();
    void set(T item);
}
