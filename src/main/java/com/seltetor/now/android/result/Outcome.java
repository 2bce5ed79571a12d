package com.seltetor.now.android.result;

/**
 * Starts as not succeeded with a null error until a subclass or package class sets them.
 */
public class Outcome {
    protected boolean succeeded = false;
    protected Throwable error = null;

    public Throwable getError() {
        return this.error;
    }

    public boolean isSucceeded() {
        return this.succeeded;
    }

    /** The subclasses mark loading with the succeeded flag (see their loading factories). */
    public boolean isLoading() {
        return this.succeeded;
    }
}
