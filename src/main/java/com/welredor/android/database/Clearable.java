/*
 * Declares one operation, clear, which takes no arguments and returns nothing.
 */
package com.welredor.android.database;

public interface Clearable {

    void clear();

}
