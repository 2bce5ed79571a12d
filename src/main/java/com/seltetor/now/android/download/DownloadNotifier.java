/*
 * Shows and removes the system notifications for downloads, all built on the downloads channel
 * whose id is read from string resources. Notifications for one download use the hash code of its
 * download server id as their notification id. Progress, completed, failed and licence-error
 * notifications for the same download therefore replace one another in a single slot. The
 * mobile-data warning instead uses the fixed id 35, so there is at most one of it at a time.
 * buildActiveNotification only builds its notification and leaves posting to the caller.
 */
package com.seltetor.now.android.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.repository.realm.data.Download;

import app.resources.values.ids.Drawables;
import app.resources.values.ids.Strings;

public class DownloadNotifier {

    /**
     * Used both for resource strings and to build the builders; it is kept exactly as the
     * constructor received it.
     */
    private Context context;
    /**
     * Looked up once in the constructor and reused by every show and cancel method.
     */
    private NotificationManager notificationManager;

    public DownloadNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The navigator turns the id into the tap action, and both callers pass the video's media id
     * rather than the download server id used for the notification id.
     */
    private PendingIntent createActionIntent(String downloadServerId) {
        return AppComponents.getAppManager().getNavigator(context).buildShowPagesPendingIntent(downloadServerId);
    }

    /**
     * Any earlier notification for the same download server id is replaced, so a progress
     * notification turns into the completed or failed one in place.
     */
    private void postNotification(Download download, Notification notification) {
        notificationManager.notify(download.getDownloadServerId().hashCode(), notification);
    }

    /**
     * Clears every notification this app posted through the manager, not only the ones for a
     * single download.
     */
    public void cancelAll() {
        notificationManager.cancelAll();
    }

    /**
     * A null download is ignored; the id is derived the same way as in postNotification, so
     * whichever download notification was shown last is removed.
     */
    public void cancelForDownload(Download download) {
        if (download == null)
            return;

        int id = download.getDownloadServerId().hashCode();
        notificationManager.cancel(id);
    }

    // 35 is the id of the mobile-data warning notification
    public DownloadNotifier cancelCellularWarning() {
        notificationManager.cancel(35);
        // Returns this so calls can be chained, for example
        // cancelCellularWarning().cancelForId(id).
        return this;
    }

    /**
     * Only matches a posted notification when given the download server id; a null argument throws
     * from hashCode.
     */
    public DownloadNotifier cancelForId(String downloadId) {
        notificationManager.cancel(downloadId.hashCode());
        return this;
    }

    /**
     * Unlike cancelForId, a null or empty id is a no-op.
     */
    public void cancelIfIdPresent(String id) {
        if (!TextUtils.isEmpty(id))
            notificationManager.cancel(id.hashCode());
    }

    /**
     * The notification is returned unposted and has no id here; being ongoing, the user cannot
     * swipe it away once shown.
     */
    public Notification buildActiveNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(Strings.channel_downloads_id));
        builder.setOngoing(true);
        builder.setContentTitle(context.getString(Strings.channel_downloads_name));
        builder.setContentText(context.getString(Strings.download_notification_service_active));
        builder.setSmallIcon(Drawables.ic_action_download);
        return builder.build();
    }

    public void showCellularWarning() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(Strings.channel_downloads_id));
        builder.setContentTitle(context.getString(Strings.download_service_on3g_title));
        builder.setContentText(context.getString(Strings.download_service_on3g));
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(context.getString(Strings.download_service_on3g));
        builder.setStyle(style);
        // Zero max and zero progress with indeterminate false removes any progress bar.
        builder.setProgress(0, 0, false);
        builder.setOngoing(false);
        builder.setSmallIcon(Drawables.ic_action_pause);
        builder.setAutoCancel(true);
        // The fixed id 35 is also the one cancelCellularWarning removes.
        notificationManager.notify(35, builder.build());
    }

    public void showDownloadCompleted(Download download, String videoTitle) {
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(Strings.channel_downloads_id));
        builder.setContentIntent(createActionIntent(download.getVideoMetadata().getMediaId()));
        // A null style gives the plain layout, with no expandable text.
        builder.setStyle(null);
        builder.setContentTitle(context.getString(Strings.download_completed_title));
        builder.setContentText(String.format(context.getString(Strings.download_completed_message), videoTitle));
        builder.setAutoCancel(true);
        builder.setProgress(0, 0, false);
        builder.setOngoing(false);
        builder.setSmallIcon(Drawables.ic_notification);
        // The group key bundles all completed-download notifications together.
        builder.setGroup("DOWNLOAD_FINISHED_NOTIFICATION");
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        notification = builder.build();
        postNotification(download, notification);
    }

    public void showDownloadProgress(Download download, String videoTitle) {
        String downloadIdString = download.getVideoMetadata().getMediaId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(Strings.channel_downloads_id));
        builder.setContentIntent(createActionIntent(downloadIdString));
        builder.setContentTitle(String.format(context.getString(Strings.download_ongoing), videoTitle));
        builder.setContentText(download.getProgressText());
        builder.setStyle(new NotificationCompat.BigTextStyle());
        // Progress is scaled to a maximum of 100 and truncated by the cast, so 42.9 shows as 42.
        builder.setProgress(100, (int) download.getProgress(), false);
        // Ongoing keeps the progress notification from being dismissed until it is replaced or
        // cancelled.
        builder.setOngoing(true);
        builder.setSmallIcon(Drawables.ic_action_download);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        Notification notification = builder.build();
        postNotification(download, notification);
    }

    /**
     * The error text fills both the collapsed line and the expanded view; there is no content
     * intent, so tapping only dismisses it through auto-cancel.
     */
    public void showDownloadFailed(Download download, String error) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(Strings.channel_downloads_id));
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(error);
        builder.setStyle(style);
        builder.setContentTitle(context.getString(Strings.download_notification_error_title));
        builder.setContentText(error);
        builder.setProgress(0, 0, false);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setSmallIcon(Drawables.ic_action_error);
        postNotification(download, builder.build());
    }
    public void showLicenceError(String error, Download download) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(Strings.channel_downloads_id));
        builder.setContentTitle(context.getString(Strings.download_notification_license_error_title));
        // The collapsed text prefixes the error with the video title, for example "Title: error".
        String message =  VideoTextFormatter.videoTitle(download) + ": " + error;
        builder.setContentText(message);
        builder.setSmallIcon(Drawables.ic_action_error);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // The expanded text adds an extra explanatory line beneath the collapsed message.
        String messageExpanded =
                message + "\n" + context.getString(Strings.download_notification_license_error_info);
        style.bigText(messageExpanded);
        style.setBigContentTitle(context.getString(Strings.download_notification_license_error_title));
        builder.setStyle(style);
        builder.setPriority(Notification.PRIORITY_HIGH);

        // Same id derivation as postNotification, so this replaces any progress notification; it
        // is neither ongoing nor auto-cancelled, so it stays until cancelled.
        final int downloadNotificationId = download.getDownloadServerId().hashCode();
        notificationManager.notify(downloadNotificationId, builder.build());
    }

}
