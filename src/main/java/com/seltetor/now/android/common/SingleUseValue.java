/*
 * Wraps a value that is handed out once: the first take returns it and marks it consumed, and
 * every later take returns null.
 */
package com.seltetor.now.android.common;

public class SingleUseValue<T> {

    private final T value;

    private boolean consumed;

    public SingleUseValue(T value) {
        this.value = value;
    }

    public final T take() {
        if (consumed) {
            return null;
        } else {
            consumed = true;
            return value;
        }
    }

    public final boolean isConsumed() {
        return consumed;
    }

}
