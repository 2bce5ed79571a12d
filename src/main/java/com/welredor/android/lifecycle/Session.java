/*
 * A Closeable contract that also takes an integer priority through setPriority.
 */
package com.welredor.android.lifecycle;

import java.io.Closeable;

public interface Session extends Closeable {

    void setPriority(int priority);
}
