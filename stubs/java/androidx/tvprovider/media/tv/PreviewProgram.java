/*
 * Unlike the library's class, this stub has no getters, and its builder sets only these seven
 * columns, not description, duration or the others.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stand-in for androidx.tvprovider's PreviewProgram (see TvContractCompat): a preview program row
 * with the columns the app writes.
 */
public final class PreviewProgram {

    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {

        private final ContentValues values = new ContentValues();

        public Builder setChannelId(long channelId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setContentId(String contentId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CONTENT_ID, contentId);
            return this;
        }

        public Builder setTitle(String title) {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setType(int type) {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setIntent(Intent intent) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public Builder setPosterArtUri(Uri uri) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setPosterArtAspectRatio(int ratio) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
