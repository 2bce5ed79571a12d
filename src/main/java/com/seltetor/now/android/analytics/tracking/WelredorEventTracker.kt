/*
 * Sends a VideoPlay event to the Welredor SDK on each metadata load, but only after onStarted has
 * stored the client. The client is created lazily from the app context and two fixed ids. Before
 * onStarted, the welredor field stays null and metadata loads track nothing. Each load first
 * stores the settings repository, and only then does buildEventProperties read trackId from it, so
 * that order must hold.
 */
package com.seltetor.now.android.analytics.tracking

import android.content.Context
import app.network.di.AnalyticsConfigHolder
import com.seltetor.now.android.api.AnalyticsListener
import com.seltetor.now.android.player.text.VideoTextFormatter
import com.seltetor.now.android.presentation.video.exo.VideoMetadata
import com.seltetor.now.settings.repository.AppPreferences
import com.welredor.android.EventProperties
import com.welredor.android.Welredor
import org.threeten.bp.Duration
import java.util.Date
import java.util.UUID

class WelredorEventTracker(
    private val appContext: Context
) : AnalyticsListener {

    /**
     * Null until onStarted runs; this null check is what gates tracking.
     */
    private var welredor: Welredor? = null
    private var settingsRepository: AppPreferences? = null

    /**
     * Because it is lazy, repeated onStarted calls get the same client instance.
     */
    private val welredorLazy = lazy {
        Welredor(
            appContext,
            UUID.fromString("00000000-0000-0000-0000-000000000000"),
            UUID.fromString("00000000-0000-0000-0000-000000000001")
        )
    }

    override fun onMetadataLoaded(videoMetadata: VideoMetadata,
                                  position: Duration,
                                  playId: String,
                                  isVplayerUpdate: Boolean,
                                  contentDiscovery: AnalyticsListener.RequestParamsBuilder) {

        settingsRepository = AnalyticsConfigHolder.provideSettingsRepository()

        // With welredor null the safe call skips its arguments, so no properties are built.
        welredor?.eventTracker()?.track(
            "VideoPlay",
            buildEventProperties(videoMetadata, playId)
        )
    }

    override fun onStarted() {
        welredor = getWelredor()
    }

    private fun buildEventProperties(metadata: VideoMetadata, playId: String): EventProperties {
        // settingsRepository!! depends on onMetadataLoaded having set the field just before;
        // calling this first from anywhere else would throw.
        val enrichedData = EventProperties.g(
            "category" to metadata.subtitleUrl,
            "channel" to metadata.durationValue,
            "genre" to metadata.shareUrl,
            "package" to settingsRepository!!.trackId,
            "type" to metadata.shareUrl
        )

        val durationTime = metadata.timestampDate.seconds

        // published_at is the moment the event is built, not a value taken from the metadata.
        val video = EventProperties.g(
            "description" to metadata.descriptionText,
            "duration" to durationTime,
            "name" to VideoTextFormatter.preferredTitle(metadata),
            "published_at" to Date(),
            "video_id" to metadata.mediaId
        )

        // The event has three top-level keys, with the two maps built above nested as values.
        return EventProperties.g(
            "play_id" to playId,
            "enriched_data" to enrichedData,
            "video" to video
        )
    }

    private fun getWelredor(): Welredor {
        return welredorLazy.value
    }
}
