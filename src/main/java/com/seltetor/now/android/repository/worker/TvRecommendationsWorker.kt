/*
 * Refreshes the app's Android TV recommendations from the editorial catalogue as a WorkManager
 * job. doWork checks login, fetches the editorial group with a blocking call, then takes one of
 * two paths by OS level. Below Android O it posts up to ten recommendation notifications; from O
 * on it keeps one preview channel in the TV provider and replaces that channel's programs. The
 * notification manager field is set in doWork before either path reads it. The channel logo is
 * stored only once, tracked by a state flag in the settings repository.
 */
package com.seltetor.now.android.repository.worker

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.recommendation.app.ContentRecommendation
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.bumptech.glide.request.target.Target
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.config.GlideAccessor
import com.seltetor.now.android.repository.realm.data.EditorialGroup
import com.seltetor.now.android.repository.realm.data.EditorialItem
import com.seltetor.now.ui.R

import java.net.URISyntaxException
import java.util.concurrent.ExecutionException

import retrofit2.HttpException

import rx.schedulers.Schedulers

import timber.log.Timber

/**
 * doWork runs on a WorkManager background thread, which is why the blocking Rx call and the
 * synchronous Glide load below are allowed here.
 */
class TvRecommendationsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Set in doWork and read by postNotifications and cancelNotifications; it stays null until the
     * first logged-in run.
     */
    private var notificationManager: NotificationManager? = null

    override fun doWork(): Result {
        val app = AppComponents.getInstance()
        val requestFactory = app.loginRepository
        // A logged-out user gets success rather than failure, so the periodic work stays scheduled
        // and does nothing until login.
        if (!requestFactory.isLoggedIn) {
            Timber.w("Not logged in, cancelling this work run")
            return Result.success()
        }
        val context = applicationContext
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val catalogueRepository = app.catalogueRepository
        var editorialGroup: EditorialGroup? = EditorialGroup()
        try {
            // toBlocking().first() waits on this worker thread for the first emitted group; a
            // stream that completes empty throws and lands in the generic catch.
            editorialGroup = catalogueRepository.getEditorialGroupStream()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toBlocking()
                .first()
        } catch (e: HttpException) {
            // A 401 means the session is no longer valid. Logout is fired without waiting, and the
            // periodic work is cancelled by the same unique name WorkScheduler enqueues it under,
            // so polling stops until it is scheduled again.
            if (e.code() == 401) { //401 unauthorised
                Timber.e(e, "Http exception 401 unauthorised")
                requestFactory.logout()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe()
                WorkManager.getInstance(applicationContext).cancelUniqueWork("tv_recommendation_work")
                return Result.success()
            }
            Timber.e(e, "Http exception%s", e.message())
        } catch (e: Exception) {
            // Any other failure ends the run before anything is deleted or cancelled, so the
            // recommendations from the last good run stay in place.
            Timber.e(e, "Could not get editorials")
            return Result.success()
        }

        if (editorialGroup == null) {
            Timber.d("no editorials found")
            return Result.success()
        }
        if (editorialGroup.items != null) {
            // Both paths start at offset 1, so ids and counts run from 1 to
            // MAX_TV_RECOMMENDATIONS.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                postNotifications(context, editorialGroup, 1)
            } else {
                insertRecommendations(context, editorialGroup, 1)
            }
        }

        return Result.success()
    }

    @SuppressLint("RestrictedApi")
    private fun insertRecommendations(context: Context, editorialGroup: EditorialGroup, idOffset: Int) {
        // offset counts inserted programs from idOffset, and the check at the loop top stops once
        // it passes MAX_TV_RECOMMENDATIONS; with idOffset 1 at most ten programs are inserted, at
        // offsets 1 to 10.
        var offset = idOffset
        val channelId = findOrCreateChannel(context)
        val settingsRepository = app.network.di.NetworkModule.provideSettingsRepository()
        // The logo is written only while the stored state is not 1. setChannelLogo sets it to 1,
        // so later runs skip the bitmap work, and a newly created channel already gets its logo in
        // createChannel.
        if (settingsRepository.getTvChannelLogoState() != 1) {
            setChannelLogo(context, channelId)
        }
        // All programs of the channel are deleted first, so each run replaces the previous set
        // instead of adding to it, and items dropped from the editorial group disappear.
        deletePrograms(context, channelId)


        for (editorialItem in editorialGroup.items) {
            if (offset > MAX_TV_RECOMMENDATIONS) break
            val programBuilder = PreviewProgram.Builder()
            // Content id, title and image come straight from the editorial item; the intent opens
            // the same detail screen the notifications use.
            programBuilder.setChannelId(channelId)
                .setContentId(editorialItem.contentId)
                .setTitle(editorialItem.title)
                .setType(if (editorialItem.isProgram) 1 else 0)
                .setIntent(buildIntent(editorialItem))
                .setPosterArtUri(Uri.parse(editorialItem.imageUrl))
                .setPosterArtAspectRatio(5)

            // insert returns the new program's row URI; a null result makes the !! below throw,
            // which ends the run with an exception.
            val programUri = context.contentResolver.insert(TvContractCompat.PreviewPrograms.CONTENT_URI, programBuilder.build().toContentValues())
            Timber.d("Inserted item: %s recommendations, program id: %s", editorialItem.title, ContentUris.parseId(programUri!!))
            offset++
        }
    }

    private fun postNotifications(context: Context, editorialGroup: EditorialGroup, idOffset: Int) {
        var offset = idOffset
        // Clears notification ids 1 to MAX_TV_RECOMMENDATIONS under this tag, the whole range this
        // method can post into, so no notification from an older run survives.
        cancelNotifications()

        // One builder is reused for every item; id, title and intent are overwritten per item, but
        // the content image is only replaced when a bitmap loads.
        val builder = ContentRecommendation.Builder()
        builder.setBadgeIcon(R.drawable.ic_dstv_logo_mobile)
        Timber.d("Editorial group %s", editorialGroup)
        for (editorialItem in editorialGroup.items) {
            // The limit is on offset, which only grows when a notification is posted, so items
            // whose image fails do not use up an id and up to ten notifications still go out.
            if (offset > MAX_TV_RECOMMENDATIONS) break
            Timber.d("Recommendations begin suggesting %s, id: %s", editorialItem.title, editorialItem.contentId)
            builder.setIdTag(editorialItem.contentId)
                .setTitle(editorialItem.title)
                .setContentIntentData(
                    1,
                    buildIntent(editorialItem),
                    0,
                    null
                )
            var bitmap: Bitmap? = null
            try {
                // Glide loads the full-size image synchronously with get(), blocking this worker
                // thread until it arrives or fails.
                bitmap = GlideAccessor.getForContext(context)
                    .asBitmap()
                    .load(editorialItem.imageUrl)
                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get()
                builder.setContentImage(bitmap)
            } catch (e: InterruptedException) {
                Timber.e(e, "Error loading bitmap")
            } catch (e: ExecutionException) {
                Timber.e(e, "Error loading bitmap")
            } catch (e: Exception) {
                Timber.e(e, "Something went wrong")
            }

            // An item without an image is skipped rather than posted with the previous item's
            // bitmap still set in the builder.
            if (bitmap == null)
                continue

            val notification = builder.build().getNotificationObject(context)
            // Tag plus offset form the notification id, so the same offset on the next run
            // replaces that entry in place; the post-increment moves to the next id only after a
            // post.
            notificationManager!!.notify(NOTIFICATION_TAG, offset++, notification)
        }
    }

    private fun buildIntent(editorialItem: EditorialItem): Intent {
        // The content id goes into the video slot or the program slot according to the item's
        // flags; an item with neither flag passes both as null and is identified only by its image
        // URL and editorial id.
        val videoId = if (editorialItem.isVideo) editorialItem.contentId else null
        val programId = if (editorialItem.isProgram) editorialItem.contentId else null
        val imageUrl = editorialItem.imageUrl
        val editorialItemId = editorialItem.contentId
        return AppComponents.getInstance().getNavigator(applicationContext).createVideoDetailIntent(videoId, programId, imageUrl, editorialItemId)
    }

    private fun cancelNotifications() {
        if (notificationManager != null) {
            // The range matches every id postNotifications can use when it starts at offset 1.
            for (i in 1..MAX_TV_RECOMMENDATIONS) {
                notificationManager!!.cancel(NOTIFICATION_TAG, i)
            }
        }
    }

    private fun findOrCreateChannel(context: Context): Long {
        // Lists channels with id, name and app link; the loop stops at the first one whose display
        // name equals the app name.
        val channelCursor = context.contentResolver.query(
            TvContractCompat.Channels.CONTENT_URI,
            arrayOf(
                "_id",
                "display_name",
                "app_link_intent_uri"
            ),
            null,
            null,
            null
        )
        var channel: Channel? = null
        var channelId: Long = -1
        // channelChanged is not reset between rows, so a missing or mismatched app link on any row
        // read before the match also marks the matched channel for update.
        var channelChanged = false
        if (channelCursor != null && channelCursor.moveToFirst()) {
            do {
                channel = Channel.fromCursor(channelCursor)
                try {
                    // appLinkIntent parses the stored URI, hence the URISyntaxException catch; a
                    // link that is missing, unparsable or aimed at a component other than the
                    // current launcher class counts as changed.
                    val intent = channel.appLinkIntent
                    if (intent != null) {
                        val existingComponent = intent.component
                        val currentComponent = getLauncherIntent(context).component!!
                        if (currentComponent != existingComponent) {
                            channelChanged = true
                        }
                    } else {
                        channelChanged = true
                    }
                } catch (e: URISyntaxException) {
                    Timber.e(e)
                    channelChanged = true
                }

                if (getAppName() == channel.displayName) {
                    channelId = channel.id
                    break
                }
            } while (channelCursor.moveToNext())
        }

        if (channelCursor != null) {
            channelCursor.close()
        }
        // Only a matched channel is updated. When no name matched, channel holds just the last row
        // read and channelId stays -1, so a new channel is created instead.
        if (channel != null && channelChanged && channelId != -1L)
            updateChannel(context, channel)

        return if (channelId == -1L) createChannel(context) else channelId
    }

    private fun createChannel(context: Context): Long {
        val builder = Channel.Builder()
        // The channel is named after the app so that findOrCreateChannel can find it again on the
        // next run.
        builder.setType("TYPE_PREVIEW")
            .setDisplayName(getAppName())
            .setAppLinkIntent(getLauncherIntent(context))
        val uri = context.contentResolver.insert(
            TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues()
        )
        val channelId = ContentUris.parseId(uri!!)
        setChannelLogo(context, channelId)
        // Asks the system to make the new channel visible to the user; only newly created channels
        // get this request.
        TvContractCompat.requestChannelBrowsable(
            context,
            channelId
        )
        return channelId
    }

    private fun updateChannel(context: Context, channel: Channel) {
        val builder = Channel.Builder()
        builder.setType("TYPE_PREVIEW")
            .setDisplayName(getAppName())
            .setAppLinkIntent(getLauncherIntent(context))
        // Overwrites type, name and app link of the existing row so its app link points at the
        // current splash class again.
        val updated = context.contentResolver.update(
            TvContractCompat.buildChannelUri(channel.id), builder.build().toContentValues(), null, null
        )
        Timber.i("updated recommendation channel %s - %s rows", channel.id, updated)
    }

    private fun getAppName(): String = AppComponents.getInstance().getString(R.string.app_name)

    private fun getLauncherIntent(context: Context): Intent {
        return Intent(context, AppComponents.getInstance().getNavigator(context).getSplashClass())
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is. Any other drawable is drawn into a new
     * ARGB_8888 bitmap of its intrinsic size, so a drawable reporting 96 by 96 pixels becomes a 96
     * by 96 bitmap.
     */
    private fun toBitmap(drawable: Drawable?): Bitmap {
        if (drawable is BitmapDrawable) {
            val bitmapDrawable = drawable as BitmapDrawable?
            if (bitmapDrawable!!.bitmap != null) {
                return bitmapDrawable.bitmap
            }
        }
        val bitmap = Bitmap.createBitmap(
            drawable!!.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Bounds must be set before draw, since a drawable's default bounds are empty and it would
        // paint nothing.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun deletePrograms(context: Context, channelId: Long) {
        val channelUri = TvContractCompat.buildPreviewProgramsUriForChannel(channelId)
        context.contentResolver.delete(
            channelUri, null, null
        )
    }

    /**
     * Stores the launcher channel icon for this channel and records state 1, which
     * insertRecommendations checks to skip this step on later runs.
     */
    private fun setChannelLogo(context: Context, channelId: Long) {
        ChannelLogoUtils.storeChannelLogo(context, channelId, toBitmap(ContextCompat.getDrawable(context, R.drawable.ic_tv_launcher_channel_icon)))
        app.network.di.NetworkModule.provideSettingsRepository().setTvChannelLogoState(1)
    }

    companion object {
        private const val NOTIFICATION_TAG = "tv_recommendations"
        /**
         * Caps both the number of recommendations per run and the id range that
         * cancelNotifications clears.
         */
        private const val MAX_TV_RECOMMENDATIONS = 10
    }
}
