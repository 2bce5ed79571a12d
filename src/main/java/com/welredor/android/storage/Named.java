/*
 * Contract for objects that report a name as a String.
 */
package com.welredor.android.storage;

public interface Named {
    String getName();
}
