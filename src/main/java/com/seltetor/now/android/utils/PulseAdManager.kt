/*
 * Plays ad breaks from an ad session library around content on one shared ExoPlayer, swapping that
 * player between ad media and content. The session is built in init from the request model; its
 * callbacks (onAdLoaded, onProgress, onPlaybackStarted, onAdFinished, onError, onAdSkipped) set
 * the adInProgress and contentInProgress flags that startPlayback reads to choose what to load.
 * Player.Listener callbacks then turn READY and ENDED into showing ad UI, resuming content or
 * tearing the ad down. A 200 ms poll on the shared contentProgressHandler tracks both positions,
 * and a timeout runnable on mainHandler reports a timed-out ad until READY arrives. Callers end
 * with releaseAds or releasePlayer.
 */
package com.seltetor.now.android.utils

import android.app.Activity
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import app.network.di.NetworkModule
import app.ui.resources.strings.AppStrings
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.common.Constants
import com.seltetor.now.android.model.adsModel.AdRequestModel
import com.seltetor.now.android.presentation.video.exo.ExoVideoPlayer
import com.seltetor.now.android.presentation.widgets.DisplayUtils
import com.seltetor.now.android.repository.common.DrmInitialisationException
import com.seltetor.now.settings.repository.AppPreferences
import com.seltetor.now.settings.repository.DeviceInfoServiceApi
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlin.math.abs

/**
 * Drives ad and content playback on dStvPlayer and draws the skip button, countdown, status text
 * and leanback seek bar into the views passed in. Every view and the activity may be null, and
 * each use of them is null-safe.
 */
class PulseAdManager(
    private var activity: Activity?,
    private val dStvPlayer: ExoVideoPlayer, private var skipButton: TextView?,
    private var skipCountdownView: TextView?, private var adStatusView: TextView?,
    private var adInfoView: TextView?, private val adRequest: AdRequestModel,
    private var seekBar: DiscreteSeekBar?, private var timeView: TextView?
) : com.velmenix.pulse.AdEventListener, Player.Listener {

    /**
     * contentProgressHandler sits on the companion, so all instances share it; each initPulse call
     * replaces it with a new main-looper handler. Reading it before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    companion object HandlerHolder {
        lateinit var contentProgressHandler: Handler
    }

    private val logTag = "PulseManager"
    private val preRollTag = "p"
    private val midRollTag = "m"
    private val postRollTag = "po"
    private val adTagPrefix = "PA:"
    private val packageKey = "package"
    private val productKey = "product"
    private val packagesKey = "packages"
    private val pcodeKey = "pcode"
    private val embedValue = "embed"
    private val unknownPlaybackErrorMessage = "unknown media playback error"
    private val serverErrorMessage = "server connection died"
    private val audioErrorMessage = "generic audio playback error"
    private val adTimeoutMs = 5000

    /**
     * Carries only requestTimeoutRunnable, so removeCallbacks on it cancels just the ad timeout.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var adManager: com.velmenix.pulse.AdPlayer? = null
    private var exoPlayer: ExoPlayer? = dStvPlayer.player
    private var adImageView: ImageView? = null
    private var pendingMediaItem: MediaItem? = null
    private var preloadedMediaItem: MediaItem? = null

    /**
     * contentPlaying and adPlaying pick which branch of the progress poll runs. contentPaused
     * blocks onAdResumed and stops onAdFinished from setting pendingContentStart.
     */
    private var contentPlaying = false
    private var adPlaying = false
    private var contentPaused = false

    /**
     * These two flags decide what startPlayback loads and how player events are read; when both
     * are true, the ad branch wins in startPlayback, reportError and onPlayerError. hasPreloadedAd
     * is set by onPlaybackStarted, used by playAdMedia and cleared when an ad ends or is skipped.
     */
    private var adInProgress = false
    private var contentInProgress = false
    private var hasPreloadedAd = false
    private var pendingContentStart = false
    private var adPaused = false
    private var adFinished = false

    private var currentAd: com.velmenix.pulse.ContentPlayer? = null

    private var sessionExtended = false
    /**
     * Milliseconds. startPlayback uses it as the ad start position, and ad end and skip reset it
     * to 0.
     */
    private var adPlaybackPosition: Long = 0
    /**
     * adNumber and adCount fill the "n of m" status text; onAdLoaded sets both and onProgress
     * advances adNumber.
     */
    private var adNumber = 0
    private var adCount = 0
    private var skipEnabled = false
    /**
     * Milliseconds of content. It starts from startPositionMs, is refreshed by the poll, is passed
     * to prepareAtPosition and is reset to 0 by onAdSkipped.
     */
    private var contentPosition: Long = 0

    private val isLeanback: Boolean =
            NetworkModule.provideDeviceInfoService().isAndroidTv

    val isLeanbackMode: Boolean get() = isLeanback

    private val settings: com.seltetor.now.settings.repository.SettingsRepository = NetworkModule.provideSettingsRepository()

    var adClickListener: AdClickListener? = null
    var playbackListener: PlaybackListener? = null

    interface PlaybackListener {
        fun onPlaybackStart()

        fun onPlaybackStop()
    }

    interface AdClickListener {
        fun onAdClicked(ad: com.velmenix.pulse.ContentPlayer?)
    }

    // True while an ad plays or the player is set to autoplay
    val isPlaybackActive get() = adPlaying || dStvPlayer.isAutoplay

    /**
     * startPositionMs!! throws if the player has no start position. The views are hidden and
     * playWhenReady is off, so nothing plays until the session asks for a break or for content.
     */
    init {
        contentPosition = dStvPlayer.startPositionMs!!
        setViewsVisible(false)
        dStvPlayer.setPlayWhenReady(false)
        initPulse()
    }

    /**
     * Used on ad end and skip so a stale click or focus handler cannot act on the next ad.
     */
    private fun clearSkipListeners() {
        skipButton?.setOnClickListener(null)
        skipButton?.onFocusChangeListener = null
    }

    /**
     * Restarts the poll, then resumes both the player and the ad. If the ad reports playing, the
     * skip button comes back and its countdown is redrawn from the player position in whole
     * seconds: 4300 ms gives 4.
     */
    private fun resumeAd() {
        contentProgressHandler.post(progressRunnable)
        if (currentAd != null) {
            dStvPlayer.play()
            currentAd?.resume()
            adPlaying = true
            dStvPlayer.isAutoplay = true
            adPaused = false
            if (currentAd?.isPlaying() == true) {
                skipButton?.visibility = VISIBLE
                ensurePlayer() ?: return
                exoPlayer?.let {
                    updateSkipButton((it.getCurrentPosition() / 1000).toInt())
                }
            }
        }
    }

    //Request timeout
    private val requestTimeoutRunnable = Runnable {
        // Reports the timeout to the current ad through addListener and does nothing if no ad is
        // set. playAdMedia schedules it; READY, a missing media file, a player error during an ad
        // and fallbackToContent cancel it.
        timber.log.Timber.i("%s Time out for ad playback is reached", logTag)
        currentAd?.addListener(com.velmenix.pulse.AdErrorReason.REQUEST_TIMED_OUT)
    }

    /**
     * Picks the file with the largest getBitrate(), and ties keep the earlier file. Files whose bitrate
     * is zero or less are never picked, so an empty list or all-zero values return null.
     */
    private fun selectMediaFile(list: List<com.velmenix.pulse.MediaFile2>): com.velmenix.pulse.MediaFile2? {
        var selectedMediaFile: com.velmenix.pulse.MediaFile2? = null
        var selectedBitrate = 0
        for (mediaFile in list) {
            if (mediaFile.getBitrate() > selectedBitrate) {
                selectedBitrate = mediaFile.getBitrate()
                selectedMediaFile = mediaFile
            }
        }
        return selectedMediaFile
    }

    /**
     * Handlers are compared with equals, and a handler that matches neither field posts nothing.
     */
    private fun postRunnableFor(handler: Handler) {
        when (handler) {
            mainHandler -> mainHandler.post(requestTimeoutRunnable)
            contentProgressHandler -> contentProgressHandler.post(progressRunnable)
        }
    }

    /**
     * Enables debug logging, initializes the library, builds the session and starts the progress
     * poll. The poll starts even when building the session failed and content was started instead.
     */
    private fun initPulse() {
        com.velmenix.pulse.Pulse.setDebugEnabled(true)
        com.velmenix.pulse.Pulse.setListener { logItem ->
            timber.log.Timber.i("PulseManager %s", logItem.toString())
        }
        // The library receives a different device type string on leanback devices.
        val deviceType = if (isLeanback) "leanback_android" else "android"
        val idfa: String? = AppComponents.appManager.deviceInfoService.drmDeviceId
        // The DRM device id goes to initialize only when the consent constant is true; otherwise
        // null is passed.
        if (Constants.CONSENT_FOR_STRICTLY_NECESSARY) {
            com.velmenix.pulse.Pulse.initialize(adRequest.pulseHost, deviceType, idfa)
        } else {
            com.velmenix.pulse.Pulse.initialize(adRequest.pulseHost, deviceType, null)
        }
        // If the manager or its request cannot be built, the catch calls onAdFinished(), so content starts
        // without ads. buildAdOptions reads deviceIdentifier, so its DrmInitialisationException
        // also lands here.
        try {
            adManager = com.velmenix.pulse.Pulse.createSession(buildAdRequest(), buildAdOptions())
            adManager?.setEventListener(this)
        } catch (ex: Exception) {
            timber.log.Timber.e("There is something wrong with AdRequest. Please check your AdRequest response")
            onAdFinished()
        }
        // The poll keeps rescheduling itself every 200 ms from here until removeRunnablesFrom
        // removes it or ensurePlayer finds no player.
        contentProgressHandler = Handler(Looper.getMainLooper())
        contentProgressHandler.post(progressRunnable)
    }

    /**
     * Turns all five ad overlay views on or off together. The seek bar and time view are left
     * alone; hideAdViews covers those.
     */
    private fun setViewsVisible(visible: Boolean) {
        skipButton?.visibility = if (visible) VISIBLE else GONE
        skipCountdownView?.visibility = if (visible) VISIBLE else GONE
        adStatusView?.visibility = if (visible) VISIBLE else GONE
        adInfoView?.visibility = if (visible) VISIBLE else GONE
        adImageView?.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Shows total minutes and leftover seconds. For example, 125 gives " 02 : 05", and 3700 gives
     * " 61 : 40" because minutes are not wrapped into hours.
     */
    private fun formatTime(seconds: Int) {
        val localTime = org.threeten.bp.Duration.ofSeconds(seconds.toLong())
        val formattedTime =
                String.format(Locale.ENGLISH, " %02d : %02d", localTime.toMinutes(), localTime.toMillis() / 1000 % 60)
        timeView?.text = formattedTime
    }

    /**
     * Turns the two device-id failures into DrmInitialisationException; any other exception passes
     * through unchanged.
     */
    val deviceIdentifier: String
        get() {
            try {
                return AppComponents.appManager.deviceInfoService.deviceId
            } catch (ex: DeviceInfoServiceApi.DrmDeviceIdException) {
                throw DrmInitialisationException()
            } catch (ex: NoSuchAlgorithmException) {
                throw DrmInitialisationException()
            }
        }

    private fun buildAdRequest(): com.velmenix.pulse.ContentMetadata {
        // This is a cast, not a copy, so tags appended below go into adRequest.tags itself, and
        // each is appended only when not already present. A non-null list that is not an
        // ArrayList throws ClassCastException.
        val tags = adRequest.tags as ArrayList<String>?
        val trackId = NetworkModule.provideSettingsRepository().trackId
        // Adds the prefix before the track id: a track id of "42" adds "PA:42". Nothing is added
        // when the id is empty or the list is null.
        if (!TextUtils.isEmpty(trackId) && tags != null && !tags.contains(adTagPrefix + trackId)) {
            tags.add(adTagPrefix + trackId)
        }
        val locale = NetworkModule.provideSettingsRepository().deviceLocale
        if (!TextUtils.isEmpty(locale)) {
            // The locale tag is added only for live playback.
            if (dStvPlayer.isLive && tags != null && !tags.contains("AO:$locale")) {
                tags.add("AO:$locale")
            }
        }
        val contentMetadata = com.velmenix.pulse.ContentMetadata()
        contentMetadata.addCustomData(pcodeKey, embedValue)
        contentMetadata.setKeywords(tags)
        // The title is the shares joined by commas, so ["a","b"] gives "a,b". When shares is null,
        // the title is null.
        contentMetadata.setTitle(adRequest.shares?.joinToString(","))
        val acp = adRequest.accountCustomParameters
        if (acp != null) {
            // Jackson converts the parameters object into a string map through MapTypeReference.
            val mapper = ObjectMapper()
            val extMap: MutableMap<String, String?> = mapper.convertValue<Map<String, String>>(acp,
                    MapTypeReference()) as MutableMap<String, String?>
            // Moving packages to package and then removing package and product means all three
            // keys end up gone. For example, {packages: a, product: b, x: c} becomes {x: c}.
            if (extMap.containsKey(packagesKey)) {
                extMap[packageKey] = extMap.remove(packagesKey)
            }
            if (extMap.containsKey(packageKey)) {
                extMap.remove(packageKey)
            }
            if (extMap.containsKey(productKey)) {
                extMap.remove(productKey)
            }
            contentMetadata.setMetadata(extMap)
        }
        // Duration is set only when the request carries one; the duration type is always UNKNOWN.
        val contentDuration = adRequest.contentDuration?.toFloat()
        if (contentDuration != null) {
            contentMetadata.setDuration(contentDuration)
        }
        contentMetadata.setContentId(adRequest.contentId)
        contentMetadata.setCategories(adRequest.flags)
        contentMetadata.setDurationType(com.velmenix.pulse.ContentMetadata.DurationType.UNKNOWN)

        return contentMetadata
    }

    // Polls the player every 200 ms to track content and ad progress
    private fun progressRunnable(): Runnable {
        // Returns a new anonymous Runnable, so it has to be built only once (see the
        // progressRunnable field) for removeCallbacks to match it.
        return object : Runnable {
            override fun run() {
                ensurePlayer() ?: return
                // Rescheduling happens before the work, so an exception later in the content
                // branch does not stop the loop. Only a missing player does, through the early
                // return.
                contentProgressHandler.postDelayed(this, 200)
                if (contentPlaying) {
                    // A reading of exactly 0 is skipped, so the last non-zero position stays in
                    // contentPosition. The position in seconds is handed to adManager.setVolume.
                    if (exoPlayer != null && !exoPlayer!!.getCurrentPosition().equals(0L)) {
                        contentPosition = exoPlayer!!.getCurrentPosition()
                        adManager?.setVolume(contentPosition.toFloat() / 1000f)
                    }
                    val acp = adRequest.accountCustomParameters
                    if (acp?.title == "Session extension" && !sessionExtended) {
                        // Fires once, when the position lands within 100 ms of 10 s. For example,
                        // 9950 gives |−50| < 100 and sends the extension request, and
                        // sessionExtended stops it from firing again.
                        if (abs(contentPosition - 10000) < 100) {
                            sessionExtended = true
                            requestSessionExtension()
                        }
                    }
                } else if (adPlaying) {
                    try {
                        // Exceptions in the ad branch are only logged, so one bad read does not
                        // end the poll.
                        if (exoPlayer != null && !exoPlayer!!.getCurrentPosition().equals(0L)) {
                            adPlaybackPosition = if (exoPlayer != null) exoPlayer!!.getCurrentPosition() else 0
                            updateSkipButton((adPlaybackPosition / 1000).toInt())
                            if (isLeanbackMode) {
                                seekBar?.progress = (adPlaybackPosition / 1000).toInt()
                                // Seek bar values are in seconds. The time shown is what is left:
                                // duration 30000 at position 12000 gives 30 − 12 = 18, shown as "
                                // 00 : 18".
                                seekBar?.max = (exoPlayer?.getDuration()!! / 1000).toInt()
                                val time = if (exoPlayer != null)
                                    ((exoPlayer!!.getDuration() / 1000 - adPlaybackPosition / 1000).toInt())
                                else null
                                if (time != null) {
                                    formatTime(time)
                                }
                            }
                            // The ad is told the player position in seconds: 12000 ms gives 12.0.
                            currentAd?.seek(adPlaybackPosition.toFloat() / 1000f)
                        }
                    } catch (ex: Exception) {
                        timber.log.Timber.wtf(ex)
                    }
                }
            }
        }
    }

    /**
     * A single shared instance, so posts and removeCallbacks in postRunnableFor,
     * removeRunnablesFrom and resumeAd all refer to the same runnable.
     */
    private val progressRunnable: Runnable = progressRunnable()

    /**
     * The subclass keeps the generic Map<String, String> type at runtime so Jackson's convertValue
     * can build the map.
     */
    private class MapTypeReference internal constructor() : TypeReference<Map<String, String>>()

    /**
     * Reads dStvPlayer.player again if the cached player was cleared, for example by
     * releasePlayer. Callers return early when it is still null.
     */
    private fun ensurePlayer(): ExoPlayer? {
        if (exoPlayer == null) {
            exoPlayer = dStvPlayer.player
        }

        return exoPlayer
    }

    /**
     * Reads deviceIdentifier, so it can throw DrmInitialisationException; initPulse catches that.
     * Breakpoints become float linear positions: [30, 60] gives [30.0, 60.0]. A null or empty list
     * sets none.
     */
    private fun buildAdOptions(): com.velmenix.pulse.AdRequestSettings {
        val adRequestSettings = com.velmenix.pulse.AdRequestSettings()
        val breakpoints = adRequest.breakpoints
        if (breakpoints != null && breakpoints.isNotEmpty()) {
            val list = ArrayList<Float>()
            for (breakpoint in breakpoints) {
                list.add(breakpoint.toFloat())
            }
            adRequestSettings.setLinearPositions(list)
        }
        adRequestSettings.setBitrate(adTimeoutMs)
        adRequestSettings.setAdvertiser(deviceIdentifier)
        adRequestSettings.setAdTitle(activity?.getString(AppStrings.app_name))
        adRequestSettings.setAdSystem("3.0.0")
        adRequestSettings.setCreativeId(activity?.packageName)
        adRequestSettings.setDescription(activity?.packageName)
        adRequestSettings.setAdServer("https://play.google.com/store/apps/details?id=" +
                activity?.packageName)
        // GDPR is enabled for any stored email other than the string "0".
        adRequestSettings.setGdprEnabled(settings.email != "0")
        adRequestSettings.setPlayPolicy(com.velmenix.pulse.AdRequestSettings.PlayPolicy.IGNORE)
        adRequestSettings.setNonLinearPositions(ArrayList())
        adRequestSettings.setWidth(DisplayUtils.getScreenWidth(activity))
        adRequestSettings.setHeight(DisplayUtils.getScreenHeight(activity))

        // Each ticket value maps to one trigger by exact match, so "po" does not match "p".
        // Unknown values are skipped, and repeated values add repeated triggers.
        val triggers: MutableList<com.velmenix.pulse.AdRequestSettings.PlaybackTrigger> = ArrayList()
        val tickets = adRequest.ticketType
        if (tickets != null && tickets.isNotEmpty()) {
            for (ticket in tickets) {
                when (ticket) {
                    preRollTag -> {
                        triggers.add(com.velmenix.pulse.AdRequestSettings.PlaybackTrigger.ON_BEFORE_CONTENT)
                    }
                    midRollTag -> {
                        triggers.add(com.velmenix.pulse.AdRequestSettings.PlaybackTrigger.PLAYBACK_POSITION)
                    }
                    postRollTag -> {
                        triggers.add(com.velmenix.pulse.AdRequestSettings.PlaybackTrigger.ON_CONTENT_END)
                    }
                }
            }
        }

        adRequestSettings.setPlaybackTriggers(triggers)

        return adRequestSettings
    }

    override fun onAdLoaded(adBreak: com.velmenix.pulse.PlayerState) {
        timber.log.Timber.i("%s startAdBreak", logTag)
        // For a subscribed viewer resuming at a non-zero position, a preroll break is handed back
        // through adBreak.release() and content starts at once.
        if (settings.isSubscribed && contentPosition > 0 && adBreak.getState() == com.velmenix.pulse.AdRequestSettings.AdBreakType.PREROLL) {
            adBreak.release()
            onAdFinished()
        } else {
            adPlaying = false
            dStvPlayer.isAutoplay = true
            contentPlaying = false
            // Starts one below the first ad of the break, because onProgress() adds one per creative. For
            // example, getDuration() = 3 and getPosition() = 3 give 0, so the first ad shows as 1 of 3.
            adNumber = adBreak.getDuration() - adBreak.getPosition()
            adCount = adBreak.getDuration()
            // A postroll break turns on the player's loading state while the ad media is fetched.
            if (adBreak.getState() == com.velmenix.pulse.AdRequestSettings.AdBreakType.POSTROLL) {
                dStvPlayer.setLoading(true)
            }
            // When the break has ads and dStvPlayer's blocked flag is set, the break is released
            // and content starts without ads.
            if (adCount > 0) {
                if (dStvPlayer.isIrdetoBlocked) {
                    adBreak.release()
                    onAdFinished()
                }
            }
        }
    }

    override fun onAdFinished() {
        timber.log.Timber.i("%s startContentPlayback", logTag)
        // Only a fresh start sets pendingContentStart, so resumeContent calls adManager?.play() once,
        // not again after a pause.
        if (!contentPaused) {
            pendingContentStart = true
        }
        // Autoplay goes off before fallbackToContent switches the flags to content and prepares it
        // at contentPosition.
        dStvPlayer.isAutoplay = false
        fallbackToContent()
    }

    /**
     * Runs on READY with playWhenReady while an ad is in progress. It cancels the ad timeout,
     * restarts the poll and either resumes a paused ad or starts a new one.
     */
    private fun showAdPlayback() {
        adPlaying = true
        dStvPlayer.isAutoplay = true
        playbackListener?.onPlaybackStart()
        skipEnabled = false
        mainHandler.removeCallbacks(requestTimeoutRunnable)
        postRunnableFor(contentProgressHandler)
        if (adPaused) {
            resumeAd()
        } else {
            // adFinished makes currentAd?.play() run once per ad even when READY repeats, e.g. after
            // buffering. It is reset on end, skip and failure.
            if (!adFinished) {
                adFinished = true
                currentAd?.play()
            }
            if (currentAd?.isPlaying() == true) {
                skipButton?.visibility = VISIBLE
                updateSkipButton(0)
            }
        }
        // On leanback, the touch listener consumes every event so the seek bar cannot be dragged,
        // and the seek bar and time view replace the info view. Elsewhere, the info view appears
        // only when the ad has a click URL.
        if (isLeanback) {
            seekBar?.setOnTouchListener { _, _ -> true }
            adInfoView?.visibility = GONE
            seekBar?.visibility = VISIBLE
            timeView?.visibility = VISIBLE
        } else {
            adInfoView?.visibility = if (currentAd?.getUrl() != null) VISIBLE else GONE
            adInfoView?.setOnClickListener { handleAdClick() }
        }
        adStatusView?.visibility = VISIBLE
        // Fills the status string with adNumber and adCount, for example 1 and 3 for the first ad
        // of three.
        adStatusView?.text = String.format(
                activity?.getString(AppStrings.pulse_advertisement_no).toString(),
                adNumber,
                adCount
        )
    }

    /**
     * Posted to the button so the focus request runs after the current message is handled.
     */
    private fun requestSkipFocus() {
        skipButton?.post { skipButton?.requestFocus() }
    }

    /**
     * The countdown is only redrawn while the skip button is visible. For example, getDuration() = 5 at
     * position 3 shows "2", and from position 5 the button becomes enabled.
     */
    private fun updateSkipButton(position: Int) {
        // Does nothing once skipEnabled is true, so the enable step and the click listener are set
        // once per ad.
        if (currentAd?.isPlaying() == true) {
            if (!skipEnabled) {
                val skipVisible = skipButton?.visibility == VISIBLE
                if (skipVisible) {
                    val timeLeft = currentAd?.getDuration()?.minus(position)?.toInt()
                    skipButton?.setText(AppStrings.skip_ad)
                    skipButton?.isEnabled = false
                    skipButton?.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                    skipButton?.setPadding(0, 0, ViewUtils.dpToPx(activity, 12), 0)
                    skipCountdownView?.visibility = VISIBLE
                    skipCountdownView?.text = timeLeft.toString()
                }
                if (currentAd?.getDuration()!! <= position) {
                    skipButton?.setText(AppStrings.skip_ad)
                    skipButton?.isEnabled = true
                    if (isLeanback) {
                        requestSkipFocus()
                        // On leanback, losing focus asks for it back, which keeps D-pad focus on
                        // the skip button.
                        skipButton?.onFocusChangeListener = View.OnFocusChangeListener {
                            _: View?, hasFocus: Boolean ->
                            if (!hasFocus) {
                                requestSkipFocus()
                            }
                        }
                    }
                    skipButton?.gravity = Gravity.CENTER
                    skipButton?.setPadding(0, 0, 0, 0)
                    skipCountdownView?.visibility = GONE
                    skipEnabled = true
                    // The click resets the same state as the ad-ended path in onPlayerStateChanged
                    // and then calls skip on the ad. It does not reload the player itself.
                    skipButton?.setOnClickListener {
                        clearSkipListeners()
                        hideAdViews()
                        adFinished = false
                        adPaused = false
                        adInProgress = false
                        adPlaying = false
                        dStvPlayer.isAutoplay = false
                        adPlaybackPosition = 0
                        currentAd?.skip()
                        if (isLeanback) {
                            seekBar?.progress = adPlaybackPosition.toInt()
                            seekBar?.visibility = GONE
                            timeView?.visibility = GONE
                        }
                        hasPreloadedAd = false
                        adImageView?.visibility = INVISIBLE
                        adImageView?.setImageBitmap(null)
                    }
                }
            }
        }
    }

    /**
     * Only acts while an ad is playing and currentAd?.getUrl() is non-null. The player is paused before
     * the listener is told.
     */
    fun handleAdClick() {
        timber.log.Timber.i("%s onPulseAdClick", logTag)
        ensurePlayer() ?: return
        if (adPlaying) {
            if (currentAd?.getUrl() != null) {
                adPlaying = false
                adInProgress = false
                dStvPlayer.isAutoplay = true
                dStvPlayer.pause()
                currentAd?.pause()
                currentAd?.mute()
                adClickListener?.onAdClicked(currentAd)
                timber.log.Timber.i("%s ClickThrough occurred.", logTag)
            }
        }
    }

    /**
     * Runs on READY with playWhenReady while content is in progress. It tells the listener ad
     * playback stopped, restarts the poll and either starts the session's content play once or
     * clears a content pause.
     */
    private fun resumeContent() {
        playbackListener?.onPlaybackStop()
        postRunnableFor(contentProgressHandler)
        if (pendingContentStart) {
            adManager?.play()
            pendingContentStart = false
            contentPlaying = true
        }
        if (contentPaused) {
            contentPlaying = true
            contentPaused = false
        }
    }

    /**
     * Schedules the timeout first. timeout is in seconds, so 2.5 posts requestTimeoutRunnable
     * after 2500 ms. A preloaded item is used when there is one, whatever the creative carries.
     */
    private fun playAdMedia(timeout: Float, creative: com.velmenix.pulse.ContentPlayer) {
        mainHandler.postDelayed(requestTimeoutRunnable, (1000 * timeout).toLong())
        if (hasPreloadedAd) {
            val metadata = preloadedMediaItem
            if (metadata != null) {
                adInProgress = true
                pendingMediaItem = metadata
                preloadedMediaItem = null
                startPlayback()

                return
            }
        }

        try {
            // A null or empty creative list gives no media, and so does a list whose bitrates are
            // all zero or less.
            val selectedMedia = if (creative.getCreatives() == null || creative.getCreatives().isEmpty()) {
                null
            } else {
                selectMediaFile(creative.getCreatives())
            }

            if (selectedMedia != null) {
                val videoUrl: String = selectedMedia.getUri().toString()
                adInProgress = true
                pendingMediaItem = MediaItem.fromUri(Uri.parse(videoUrl))
                startPlayback()
            } else {
                // With no media, the timeout is cancelled, the ad UI is hidden and REQUEST_FAILED
                // is sent to the ad, which leaves the next step to the session.
                mainHandler.removeCallbacks(requestTimeoutRunnable)
                adPlaying = false
                dStvPlayer.isAutoplay = false
                timber.log.Timber.i("%s Ad media file was not found.", logTag)
                skipButton?.visibility = INVISIBLE
                skipCountdownView?.visibility = INVISIBLE
                seekBar?.visibility = GONE
                timeView?.visibility = GONE
                currentAd?.addListener(com.velmenix.pulse.AdErrorReason.REQUEST_FAILED)
                adFinished = false
                adPaused = false
            }
        } catch (ex: Exception) {
            timber.log.Timber.wtf(ex)
        }
    }

    /**
     * Cancels the ad timeout, hides the overlays and switches the flags so that startPlayback
     * prepares content at contentPosition.
     */
    private fun fallbackToContent() {
        mainHandler.removeCallbacks(requestTimeoutRunnable)
        setViewsVisible(false)
        contentInProgress = true
        adInProgress = false
        startPlayback()
    }

    //Request session extension
    private fun requestSessionExtension() {
        // Builds a request from the same inputs as the first one, with an extra custom key, one
        // linear position at 20 s and the position trigger. The callback only logs.
        timber.log.Timber.i("%s Request a session extension for two midrolls at 20th second.", logTag)
        val contentMetadata = buildAdRequest()
        // Since buildAdRequest casts rather than copies, adRequest.tags is already the list built
        // there, including any appended tags.
        contentMetadata.setKeywords(adRequest.tags)
        contentMetadata.addCustomData("pcode1", "embed1")
        val adRequestSettings = buildAdOptions()
        adRequestSettings.setLinearPositions(listOf(20.0f))
        adRequestSettings.setPlaybackTriggers(listOf(com.velmenix.pulse.AdRequestSettings.PlaybackTrigger.PLAYBACK_POSITION))
        adManager?.load(contentMetadata, adRequestSettings) {
            timber.log.Timber.i("%s Session was successfully extended. There are now midroll ads at 20th second.",
                    logTag)
        }
    }

    /**
     * Hides every ad control, including the leanback seek bar and time view that setViewsVisible
     * leaves alone.
     */
    private fun hideAdViews() {
        skipButton?.visibility = GONE
        skipCountdownView?.visibility = GONE
        adStatusView?.visibility = GONE
        adInfoView?.visibility = GONE
        seekBar?.visibility = GONE
        timeView?.visibility = GONE
    }

    /**
     * During an ad, the error goes to the ad through addListener. During content, it is only
     * logged. In neither state, nothing happens.
     */
    private fun reportError(adErrorReason: com.velmenix.pulse.AdErrorReason, error: String) {
        when {
            adInProgress -> {
                currentAd?.addListener(adErrorReason)
            }
            contentInProgress -> {
                timber.log.Timber.i("%s %s", logTag, error)
            }
        }
    }

    override fun onPlayerError(ex: PlaybackException) {
        if (ex is ExoPlaybackException) {
            // Only these three types are reported, but the state reset below runs for every
            // error.
            when (ex.type) {
                ExoPlaybackException.TYPE_UNEXPECTED -> {
                    reportError(com.velmenix.pulse.AdErrorReason.COULD_NOT_PLAY, audioErrorMessage)
                }
                ExoPlaybackException.TYPE_RENDERER -> {
                    reportError(com.velmenix.pulse.AdErrorReason.REQUEST_TIMED_OUT, serverErrorMessage)
                }
                ExoPlaybackException.TYPE_SOURCE -> {
                    reportError(com.velmenix.pulse.AdErrorReason.REQUEST_FAILED, unknownPlaybackErrorMessage)
                }
            }
        }

        // An ad error clears ad playing and the timeout but leaves adInProgress set; a content
        // error clears both content flags.
        if (adInProgress) {
            adPlaying = false
            dStvPlayer.isAutoplay = false
            mainHandler.removeCallbacks(requestTimeoutRunnable)
        } else if (contentInProgress) {
            contentInProgress = false
            contentPlaying = false
        }
    }

    /**
     * The counterpart of postRunnableFor: it removes the runnable that belongs to the given
     * handler and ignores any other handler.
     */
    fun removeRunnablesFrom(handler: Handler) {
        when (handler) {
            mainHandler -> mainHandler.removeCallbacks(requestTimeoutRunnable)
            contentProgressHandler -> contentProgressHandler.removeCallbacks(progressRunnable)
        }
    }

    /**
     * The user agent is built from the app name and stays null when there is no activity. The
     * factory itself is null without an activity. Connect and read timeouts are 8 s, and redirects
     * between http and https are allowed.
     */
    private fun createDataSourceFactory(): com.google.android.exoplayer2.upstream.DefaultDataSource.Factory? {
        var userAgent: String? = null
        val context = activity?.applicationContext
        val appName = activity?.getString(AppStrings.app_name)
        if (context != null && appName != null) {
            userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(context, appName)
        }
        return activity?.let {
            com.google.android.exoplayer2.upstream.DefaultDataSource.Factory(
                    it, com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory()
                    .setUserAgent(userAgent)
                    .setTransferListener(null)
                    .setConnectTimeoutMs(8000)
                    .setReadTimeoutMs(8000)
                    .setAllowCrossProtocolRedirects(true)
            )
        }
    }

    /**
     * Turns on playWhenReady and registers this listener on every call. An ad loads
     * pendingMediaItem from adPlaybackPosition; otherwise content is prepared at contentPosition.
     * If neither flag is set, nothing is loaded.
     */
    fun startPlayback() {
        ensurePlayer() ?: return
        dStvPlayer.setPlayWhenReady(true)
        exoPlayer?.addListener(this)
        if (adInProgress) {
            dStvPlayer.loadMediaSource(
                    pendingMediaItem,
                    adPlaybackPosition,
                    createDataSourceFactory())
        } else if (contentInProgress) {
            dStvPlayer.prepareAtPosition(contentPosition)
        }
    }

    /**
     * Stops and drops the session, removes both runnables and clears both listeners. A second call
     * finds adManager null and only repeats the removals.
     */
    fun releaseAds() {
        adManager?.run {
            stop()
            adManager = null
        }
        removeRunnablesFrom(mainHandler)
        removeRunnablesFrom(contentProgressHandler)
        adClickListener = null
        playbackListener = null
    }

    /**
     * Releases the ads first, then saves the current position into adPlaybackPosition or
     * contentPosition, depending on which was playing. Only after that does it detach and release
     * the player. exoPlayer is nulled so ensurePlayer fetches a fresh one later.
     */
    fun releasePlayer() {
        releaseAds()
        exoPlayer?.run {
            val position: Long? = getCurrentPosition()
            if (adPlaying) {
                if (position != null) {
                    adPlaybackPosition = position
                }
            } else if (contentPlaying) {
                if (position != null) {
                    this@PulseAdManager.contentPosition = position
                }
            }
            exoPlayer?.removeListener(this@PulseAdManager)
            dStvPlayer.release()
            this@PulseAdManager.exoPlayer = null
        }
    }

    /**
     * Ignored while content is paused. Otherwise it marks the ad as playing and in progress and
     * then resumes it through resumeAd.
     */
    fun onAdResumed() {
        if (contentPaused) {
            return
        }

        adPlaying = true
        dStvPlayer.isAutoplay = true
        adInProgress = true

        resumeAd()
    }

    /**
     * Only READY and ENDED change state; IDLE, BUFFERING and other states are only logged.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        val stateString: String = when (playbackState) {
            Player.STATE_IDLE -> "ExoPlayer.STATE_IDLE      -"
            Player.STATE_BUFFERING -> "ExoPlayer.STATE_BUFFERING -"
            Player.STATE_READY -> {
                // READY without playWhenReady is read as a pause. If both progress flags are set,
                // both the ad and the session are paused.
                if (!playWhenReady) {
                    if (adInProgress) {
                        timber.log.Timber.i("%s Ad Paused", logTag)
                        adPlaying = false
                        dStvPlayer.isAutoplay = false
                        adPaused = true
                        currentAd?.pause()
                    }
                    if (contentInProgress) {
                        contentPlaying = false
                        timber.log.Timber.i("%s Content Paused", logTag)
                        adPlaying = false
                        dStvPlayer.isAutoplay = false
                        contentPaused = true
                        adManager?.pause()
                    }
                } else {
                    if (adInProgress) {
                        showAdPlayback()
                    } else if (contentInProgress) {
                        resumeContent()
                        timber.log.Timber.i("%s Content Started", logTag)
                    }
                }
                "ExoPlayer.STATE_READY     -"
            }
            // When the ad ends, this resets the per-ad state so the next creative starts clean,
            // and it stops the poll until the next READY.
            Player.STATE_ENDED -> {
                if (adInProgress) {
                    try {
                        adInProgress = false
                        adPlaying = false
                        dStvPlayer.isAutoplay = false
                        clearSkipListeners()
                        hideAdViews()
                        adFinished = false
                        adPaused = false
                        currentAd?.stop()
                        hasPreloadedAd = false
                        adImageView?.visibility = INVISIBLE
                        adImageView?.setImageBitmap(null)
                        removeRunnablesFrom(contentProgressHandler)
                        adPlaybackPosition = 0
                    } catch (ex: Exception) {
                        timber.log.Timber.e(ex, "Ad playback exception")
                        // Any failure while tearing down the ad ends the session through onAdSkipped().
                        onAdSkipped()
                    }
                    timber.log.Timber.i("%s Ad playback completed.", logTag)
                } else if (contentInProgress) {
                    timber.log.Timber.i("%s Content playback completed.", logTag)
                    // When content ends, the screen stays on, the session is told to resume and
                    // the content flags are cleared.
                    dStvPlayer.keepScreenOn=true
                    adManager?.resume()
                    contentPlaying = false
                    contentInProgress = false
                }
                "ExoPlayer.STATE_ENDED     -"
            }
            else -> "UNKNOWN_STATE             -"
        }
        timber.log.Timber.i("%s changed state to %s playWhenReady: %s", logTag, stateString, playWhenReady)
    }

    /**
     * Ends the session: playback flags are cleared, contentPosition goes back to 0, the player is
     * marked ready and the poll stops. The activity closes when settings report offline.
     */
    override fun onAdSkipped() {
        timber.log.Timber.i("%s Session ended", logTag)
        contentPlaying = false
        adPlaying = false
        dStvPlayer.isAutoplay = false
        contentPosition = 0
        dStvPlayer.setReady(true)
        removeRunnablesFrom(contentProgressHandler)
        if (!settings.isOnline) {
            activity?.finish()
        }
    }

    /**
     * Fetches the frame synchronously on the calling thread, passing an empty header map. Any
     * failure is rethrown as a Throwable carrying the message, and the retriever is released
     * either way.
     */
    fun extractFrame(url: String?): Bitmap? {
        var mMMR: MediaMetadataRetriever? = null
        try {
            mMMR = MediaMetadataRetriever()
            mMMR.setDataSource(url, HashMap())
            return mMMR.frameAtTime
        } catch (m_e: java.lang.Exception) {
            m_e.printStackTrace()
            throw kotlin.Throwable("Exception in retriveVideoFrameFromVideo" + m_e.message)
        } finally {
            mMMR?.release()
        }
    }

    /**
     * Called per creative. It stores the ad, starts its media and advances adNumber up to adCount.
     * With adCount 3 starting from 0, it shows 1, 2 and 3, then stays at 3.
     */
    override fun onProgress(creative: com.velmenix.pulse.ContentPlayer, timeout: Float) {
        timber.log.Timber.i("%s startAdPlayback", logTag)
        currentAd = creative
        playAdMedia(timeout, creative)
        if (adNumber < adCount) {
            adNumber++
        }
    }

    /**
     * Picks the highest-bitrate file of the next ad, shows its first frame as a thumbnail when
     * extraction works and keeps it as preloadedMediaItem for the next playAdMedia. A failed
     * thumbnail does not stop the preload.
     */
    override fun onPlaybackStarted(ad: com.velmenix.pulse.ContentPlayer) {
        timber.log.Timber.i("%s preloadNextAd", logTag)
        var selectedMediaFile: com.velmenix.pulse.MediaFile2? = null

        val mediaFiles = ad.getCreatives()

        val selectedFile = selectMediaFile(mediaFiles)
        if (selectedFile != null) {
            selectedMediaFile = selectedFile
        }

        if (selectedMediaFile != null) {
            val videoUrl: String = selectedMediaFile.getUri().toString()

            try {
                val thumb = extractFrame(videoUrl)
                if (thumb != null) {
                    if (adImageView != null) {
                        adImageView?.setImageBitmap(thumb)
                        adImageView?.visibility = VISIBLE
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            preloadedMediaItem = MediaItem.fromUri(Uri.parse(videoUrl))
            hasPreloadedAd = true
            timber.log.Timber.i("%s Test preloadNextAd", logTag)
        } else {
            timber.log.Timber.i("%s Ad media file was not found.", logTag)
        }
    }

    /**
     * Only logs; no state changes.
     */
    override fun onAdEvent(adHandle: com.velmenix.pulse.AdHandle?) {
        timber.log.Timber.i("%s showPauseAd", logTag)
    }

    /**
     * A session error stops and drops the session and then starts content without ads through
     * onAdFinished.
     */
    override fun onError(error: com.velmenix.pulse.AdError) {
        timber.log.Timber.i("%s %s", logTag, error.getMessage())
        adManager?.stop()
        adManager = null
        onAdFinished()
    }
}
