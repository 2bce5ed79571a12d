/*
 * Wraps one result of a data load: data, an error, or both after merging, plus a stale flag.
 * mergeWith folds a newer state into an older one and keeps the old data when the newer state has
 * none.
 */
package com.seltetor.now.android.datastate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class DataState<T> {

    private Throwable exception;

    private T data;

    /**
     * Set to true only through mergeWith, when older data is kept.
     */
    private boolean stale;

    public DataState(@Nullable T data) {
        this.data = data;
    }

    public DataState(@NonNull Throwable exception) {
        this.exception = exception;
    }

    private void setStale(boolean stale) {
        this.stale = stale;
    }

    // Keeps the current data, marked stale, when the new state carries none
    public DataState<T> mergeWith(DataState<T> newData) {
        // Old data A merged with a new error E returns this same object, now holding A, stale, and
        // exception E. Because this object changes in place, anything already holding it sees the
        // change. If both states are empty, the new one is returned.
        if (newData.getData() != null) {
            return newData;
        } else if (getData() != null) {
            setStale(true);
            this.exception = newData.getException();
            return this;
        } else {
            return newData;
        }
    }


    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public Throwable getException() {
        return exception;
    }

    public void setData(@Nullable T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DataState{" +
                "exception=" + exception +
                ", data=" + data +
                ", stale=" + stale +
                '}';
    }
}
