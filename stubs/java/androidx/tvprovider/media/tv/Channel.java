package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;

import java.net.URISyntaxException;

/**
 * Stand-in for androidx.tvprovider's Channel (see TvContractCompat): a TV provider channel row
 * with the columns the app reads and writes.
 */
public final class Channel {

    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    /**
     * Only _ID, the display name and the app-link intent uri are read in this stub; the library's
     * fromCursor reads every channel column it knows.
     */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        int index = cursor.getColumnIndex(TvContract.Channels._ID);
        if (index >= 0 && !cursor.isNull(index)) {
            values.put(TvContract.Channels._ID, cursor.getLong(index));
        }
        index = cursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME);
        if (index >= 0 && !cursor.isNull(index)) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, cursor.getString(index));
        }
        index = cursor.getColumnIndex(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI);
        if (index >= 0 && !cursor.isNull(index)) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, cursor.getString(index));
        }
        return new Channel(values);
    }

    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? -1 : id;
    }

    public String getDisplayName() {
        return values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
    }

    public Intent getAppLinkIntent() throws URISyntaxException {
        String uri = values.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI);
        return uri == null ? null : Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {

        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setAppLinkIntent(Intent intent) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
