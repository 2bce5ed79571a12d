package com.seltetor.now.android.presentation.base;

/**
 * Implemented by components whose operations must wait until isAvailable returns true.
 */
public interface Availability {

    /**
     * Only perform operations when it is set to true
     *
     * @return whether it is available
     */
    boolean isAvailable();
}
