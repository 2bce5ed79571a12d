package com.velmenix.pulse;

/**
 * Handle to an ad that is ready to be displayed.
 */
public interface AdHandle {
}
