/*
 * Declares putDate and getDate, which pair a String key with a Date value.
 */
package com.welredor.android.database;

import java.util.Date;

public interface DateStore {

    void putDate(String key, Date date);

    Date getDate(String key);

}
