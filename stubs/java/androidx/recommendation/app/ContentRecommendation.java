package androidx.recommendation.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * Stand-in for androidx.recommendation's ContentRecommendation (androidx.recommendation, not
 * served here): a recommendation built into a notification of the recommendation category.
 */
public final class ContentRecommendation {

    public static final int INTENT_TYPE_ACTIVITY = 1;

    private final Builder builder;

    private ContentRecommendation(Builder builder) {
        this.builder = builder;
    }

    public Notification getNotificationObject(Context context) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "recommendations")
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(builder.title)
                .setSmallIcon(builder.badgeIcon)
                .setLargeIcon(builder.contentImage)
                .setLocalOnly(true)
                .setOngoing(true);
        if (builder.intent != null) {
            notification.setContentIntent(PendingIntent.getActivity(context, builder.requestCode, builder.intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, builder.options));
        }
        return notification.build();
    }

    public static final class Builder {

        private int badgeIcon;
        private String idTag;
        private String title;
        private Bitmap contentImage;
        private Intent intent;
        private int requestCode;
        private Bundle options;

        public Builder setBadgeIcon(int iconResourceId) {
            this.badgeIcon = iconResourceId;
            return this;
        }

        public Builder setIdTag(String idTag) {
            this.idTag = idTag;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentImage(Bitmap image) {
            this.contentImage = image;
            return this;
        }

        /**
         * The intentType argument is ignored in this stub, which always wraps the intent with
         * PendingIntent.getActivity; the library picks an activity, broadcast or service pending
         * intent by that type.
         */
        public Builder setContentIntentData(int intentType, Intent intent, int requestCode, Bundle options) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.options = options;
            return this;
        }

        public ContentRecommendation build() {
            return new ContentRecommendation(this);
        }
    }
}
