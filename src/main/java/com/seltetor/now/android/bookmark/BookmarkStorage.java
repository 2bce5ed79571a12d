/*
 * Keeps bookmark times in a private preferences file named "bookmark", keyed directly by genRef. A
 * key that was never saved reads as 0.
 */
package com.seltetor.now.android.bookmark;

import android.content.Context;
import android.content.SharedPreferences;

import timber.log.Timber;

public class BookmarkStorage {

    SharedPreferences preferences;
    private static volatile BookmarkStorage instance;

    private BookmarkStorage(Context context) {
        preferences = context.getSharedPreferences("bookmark", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field creates a single instance. The context from the
     * first call is used, and contexts passed on later calls are ignored.
     */
    public static BookmarkStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (BookmarkStorage.class) {
                if (instance == null) {
                    instance = new BookmarkStorage(context);
                }
            }
        }
        return instance;
    }

    public void clear() {
        preferences
                .edit()
                .clear()
                .apply();
    }

    public void remove(String key) {
        preferences
                .edit()
                .remove(key)
                .apply();
    }

    public long getTimestamp(String genRef) {
        String key = genRef;
        return preferences.getLong(key, 0);
    }

    /**
     * Returns the same value as getTimestamp; callers treat only values above zero as a bookmark.
     */
    public long getBookmarkTime(String genRef) {
        return getTimestamp(genRef);
    }

    /**
     * apply commits asynchronously, so nothing waits for the disk write. Any exception raised
     * while editing is logged and swallowed.
     */
    public void saveTimestamp(String genRef, long timestamp) {
        String key = genRef;
        try {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong(key, timestamp);
            edit.apply();
        } catch (Exception exception) {
            Timber.e(exception);
        }
    }
}
