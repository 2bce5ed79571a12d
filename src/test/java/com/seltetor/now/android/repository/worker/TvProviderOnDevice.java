/*
 * Backs the TV content URIs with two in-memory tables, channels and programs, keyed by ids from
 * one shared counter, so a channel and a program never get the same id. The maps keep insertion
 * order, so query returns rows in the order they were inserted, and tests read the maps through
 * the package-private fields. The nested InputFramework replaces TvContract's browsable request
 * with a record of the channel ids asked for.
 */
package com.seltetor.now.android.repository.worker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's TV provider (channels and preview programs of the Android TV home screen), which
 * Robolectric has none of: rows kept in memory, as the provider keeps them per table.
 */
public class TvProviderOnDevice extends ContentProvider {

    final Map<Long, ContentValues> channels = new LinkedHashMap<>();
    final Map<Long, ContentValues> programs = new LinkedHashMap<>();
    private long nextId = 1;

    /**
     * Chooses by the URI's first path segment: a path starting with channel goes to channels, and
     * any other path, such as a preview-program one, goes to programs.
     */
    private Map<Long, ContentValues> table(Uri uri) {
        return uri.getPathSegments().get(0).equals("channel") ? channels : programs;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Long, ContentValues> row : table(uri).entrySet()) {
            List<Object> values = new ArrayList<>();
            for (String column : projection) {
                // _id is not kept inside the row, so it comes from the map key; a projected column
                // the row lacks yields null.
                values.add(column.equals("_id") ? row.getKey() : row.getValue().get(column));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        // Stores a copy, so changes the caller later makes to its ContentValues leave the row
        // alone.
        table(uri).put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String channel = uri.getQueryParameter("channel");
        int before = programs.size();
        // Only programs are ever deleted. With no channel query parameter every program goes;
        // otherwise only those whose channel_id matches, e.g. channel=3 removes rows with
        // channel_id 3. The return value is the number removed.
        programs.values().removeIf(program -> channel == null || channel.equals(program.getAsString("channel_id")));
        return before - programs.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The id is the URI's last segment. An unknown id changes nothing and returns 0; a known
        // one has the given columns overwritten while its other columns stay.
        ContentValues row = table(uri).get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The device's TV input framework, which takes the requests to show a channel on the home screen. */
    @Implements(TvContract.class)
    public static class InputFramework {

        /**
         * Static, so ids from an earlier test stay in the list until a test clears it.
         */
        static final List<Long> browsable = new ArrayList<>();

        @Implementation
        protected static void requestChannelBrowsable(Context context, long channelId) {
            browsable.add(channelId);
        }
    }
}
