/*
 * Contract with one no-argument release method; each implementation defines what releasing does.
 */
package com.welredor.android.lifecycle;

public interface Releasable {
    void release();
}
