/*
 * Declares the callbacks through which the app reports analytics. Every on* method has an empty
 * default body, so an implementation overrides only the events it reports, and every other call
 * does nothing. Most track* methods are a second calling surface whose defaults forward to one on*
 * method, sometimes reordering or renaming the arguments. Overriding an on* method therefore also
 * covers every track* call routed to it, while overriding a track* method replaces that routing.
 * The nested ParamMap subclasses fill fixed keys for onSettingsChanged, and RequestParamsBuilder
 * carries four strings about where a selection came from, passed alongside the selection events.
 * Apart from each RequestParamsBuilder's own fields, the interface keeps no state.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridItem;
import com.seltetor.now.android.model.flagr.FlagrConfigItem;
import com.seltetor.now.android.model.pageBuilder.CardItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.utils.Pair;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.HttpException;

public interface AnalyticsListener {

    /**
     * Deprecated but still empty by default, so an implementation that leaves it out compiles and
     * reports nothing; state is a bare int, and no constants for it are defined here.
     */
    @Deprecated
    default void onPlaybackStateChanged(VideoMetadata metadata, int state) {
    }

    default void onStarted() {
    }

    default void onMetadataLoaded(VideoMetadata videoMetadata, org.threeten.bp.Duration time, String details, boolean isPreview, RequestParamsBuilder builder) {
    }

    default void onChannelSelected(ChannelItem channelItem, RequestParamsBuilder builder) {
    }

    default void onEditorialSelected(EditorialItem item, RequestParamsBuilder builder) {
    }

    default void onPlaybackHeartbeat(VideoMetadata videoMetadata, org.threeten.bp.Duration activePositionIndex, String assetId, org.threeten.bp.Duration windowStartTime,
                                  org.threeten.bp.Duration windowEndTime) {
    }

    default void onUserSettingsUpdated(String settingsName, String action) {
    }

    default void onUserSignedIn(String uuid) {
    }

    default void onDownloadStarted(String title, String buttonText, String assetId, String downloadQuality) {
    }

    default void onPlaybackDelay(VideoMetadata metadata, org.threeten.bp.Duration loadTime, String requestId) {
    }

    default void onPlaybackFailed(VideoMetadata videoMetadata, ExoPlaybackException e, String playerError) {
    }

    /**
     * Receives one of the ParamMap subclasses below, and trackKidsPin forwards its KidsPinParams
     * here. An override tells which setting changed only from the map's keys or its runtime
     * subclass.
     */
    default void onSettingsChanged(ParamMap params) {
    }

    default void onErrorMessageDisplayed(String errorMessage, String errorReason) {
    }

    default void onSettingsScreenViewed(String sourceId) {
    }

    default void onNotificationOverlayButtonClicked(String title, String buttonNames, String screen) {
    }

    default void onChannelsScreenViewed(String sourceId) {
    }

    default void onCardSelected(CardItem item, RequestParamsBuilder builder) {
    }

    default void onBufferingChanged(boolean isBuffering) {
    }

    default void onDownloadCancelled(String title, String buttonText, String assetId) {
    }

    default void onPlayerReleased() {
    }

    default void onPlaybackPaused(VideoMetadata metadata, String playId, org.threeten.bp.Duration position, org.threeten.bp.Duration timeshift) {
    }

    default void onKidsScreenViewed(String sourceId) {
    }

    /**
     * trackEpisodeFocus also lands here, passing its referrer as editorialReferrer.
     */
    default void onVideoDetailScreenViewed(ProgramItem programItem, VideoItem videoItem, String editorialReferrer) {
    }

    default void onDownloadsScreenViewed(String sourceId) {
    }

    default void onDownloadCompleted(String assetId) {
    }

    default void onPlaybackMilestone(VideoMetadata videoMetadata, int playWhenReady) {
    }

    default void onDownloadExpired(String assetId) {
    }

    default void onTrackSelectionChanged(VideoMetadata videoMetadata, Pair<Format, Format> details, String reason) {
    }

    default void onCatchUpScreenViewed(String sourceId) {
    }

    default void onHttpError(HttpException error) {
    }

    default void onLogIntoTvScreenViewed() {
    }

    default void onMobileTvOtp() {
    }

    default void onDownloadError(String sessionId, Download download, Throwable error) {
    }

    default void onError(Throwable error) {
    }

    default void onChannelCardClicked(ChannelItem channelItem, RequestParamsBuilder builder) {
    }

    default void onFatalError(Throwable error) {
    }

    default void onProfileScreenViewed(String sourceId) {
    }

    default void onLiveTvScreenViewed(String viewName) {
    }

    /**
     * LegacyAnalyticsListener redeclares this without a body, so its implementers must supply it
     * even though the default here is empty.
     */
    default void onLoginRequiredAfterRefresh(String jwt, String accessToken, String errorMsg) {
    }

    default void onNotificationOverlayDisplayed(String title, String name) {
    }

    default void onFlagsUpdated(List<FlagrConfigItem> configItems) {
    }

    default void onButtonClickEvent(String title, String buttonText, String screen, String eventName) {
    }

    default void onHomeScreenViewed(String sourceId) {
    }

    default void onSearchPerformed(String query) {
    }

    default void onSearch(String details) {
    }

    default void onDownloadDeleted(String title, String buttonText, String assetId, boolean watched) {
    }

    default void onMyListScreenViewed(String referrer) {
    }

    default void onMenuButtonTapped(String buttonName) {
    }

    /**
     * Five defaults forward here: trackEvent, trackClick, trackPlayerEvent, trackDownloadCancel
     * and trackDownloadDelete. Overriding this one method therefore reports all of them, and an
     * override cannot tell which caller it came from.
     */
    default void onButtonClicked(String title, String buttonText, String screen) {
    }

    /**
     * The parameter is the channelGroup model's ChannelItem, written out in full because the
     * imported ChannelItem is the pojos class used by onChannelSelected.
     */
    default void onGroupChannelSelected(com.seltetor.now.android.model.channelGroup.ChannelItem item, RequestParamsBuilder builder) {
    }

    /**
     * Five defaults forward here: trackVideoSelected, trackVideoDetails, trackCatchupClicked,
     * trackCardClick and trackEpisodeClick. Each passes the video first and the program last,
     * whatever order it takes them in.
     */
    default void onVideoSelected(VideoItem item, RequestParamsBuilder builder, ProgramItem programItem) {
    }

    default void onTvGuideScreenViewed(String sourceId) {
    }

    default void onShowmaxScreenViewed(String sourceId) {
    }

    /**
     * trackFastForward reaches this and trackRewind reaches onSkipBackward, both passing the
     * metadata unchanged.
     */
    default void onSkipForward(VideoMetadata metadata) {
    }

    default void onIoError(String details, IOException e) {
    }

    default void onPlaybackResumed(VideoMetadata metadata, String playId, org.threeten.bp.Duration position, org.threeten.bp.Duration timeshift) {
    }

    default void onChannelGridSelected(ChannelGridItem item, RequestParamsBuilder builder) {
    }

    default void onSkipBackward(VideoMetadata metadata) {
    }

    default void onAdCompleted(VideoMetadata videoMetadata) {
    }

    default void onPictureInPicture(VideoMetadata metadata) {
    }

    // The gen-ref id of a download that has just completed; like the events above, trackers
    // override it to report it.
    default void trackGenRefId(String genRefId) {
    }

    // Mobile screens' calls. A button click: title, button text and screen are the
    // three values of onButtonClicked's "Button Clicked" event.
    default void trackEvent(String title, String buttonText, String screen) {
        onButtonClicked(title, buttonText, screen);
    }

    default void onActivityCreated() {
    }

    default void onOtpComplete() {
    }

    /** A screen shown: the "screen viewed" event. */
    default void trackScreen(String screenName) {
        onKidsScreenViewed(screenName);
    }

    default void setCurrentScreen(String screenName) {
        onKidsScreenViewed(screenName);
    }

    default void trackScreenReferrer(String referrer) {
        onKidsScreenViewed(referrer);
    }

    default void trackClick(String title, String buttonText, String screen) {
        onButtonClicked(title, buttonText, screen);
    }

    default void trackMenuClick(String menuName) {
        onDownloadExpired(menuName);
    }

    default void trackItemSelected(EditorialItem item, RequestParamsBuilder builder) {
        // trackEditorialClick forwards to the same method, so one override of onEditorialSelected
        // reports both calls.
        onEditorialSelected(item, builder);
    }

    default void trackVideoSelected(VideoItem item, RequestParamsBuilder builder, ProgramItem programItem) {
        onVideoSelected(item, builder, programItem);
    }

    /**
     * KidsPinParams is a ParamMap, so it passes to onSettingsChanged with no conversion. An
     * override there finds the kids_pin_state, section_name and kids_pin_action keys in the map.
     */
    default void trackKidsPin(KidsPinParams params) {
        onSettingsChanged(params);
    }

    default void trackDownloadCancel(String screen, String buttonText, String genRefId) {
        onButtonClicked(genRefId, buttonText, screen);
    }

    default void trackDownloadDelete(String screen, String buttonText, String genRefId, boolean serverDeleted) {
        onButtonClicked(genRefId, buttonText, screen);
    }

    /** Context values the trackers add to later events; no tracker keeps them here. */
    default void setSection(String section) {
    }

    default void setScreenDetail(String detail) {
    }

    default void setCurrentProfile(String profileId) {
    }

    default void setCurrentContent(String content) {
    }

    /** A title's details page shown: the "video selected" event. */
    default void trackVideoDetails(ProgramItem programItem, VideoItem item, RequestParamsBuilder builder) {
        // The arguments are reordered: programItem comes first here but last in onVideoSelected,
        // and the video moves to the front.
        onVideoSelected(item, builder, programItem);
    }

    // TV screens' calls, each reported through the event the trackers already implement.

    /** An error shown to the user: "Message Displayed to Customer" for the throwable. */
    default void trackException(Throwable error) {
        // Routed to onFatalError rather than onError, so a listener that overrides only onError
        // never sees these calls.
        onFatalError(error);
    }

    /** An error shown to the user as text: "Message Displayed to Customer" (message, reason). */
    default void trackErrorMessage(String message, String reason) {
        onErrorMessageDisplayed(message, reason);
    }

    default void trackWatchlistScreen(String referrer) {
        onKidsScreenViewed(referrer);
    }

    /**
     * trackCatchupClicked, trackCardClick and trackEpisodeClick forward identically, so
     * onVideoSelected cannot tell them apart. A listener that needs the difference must override
     * these methods themselves.
     */
    default void trackCatchupClicked(VideoItem item, RequestParamsBuilder builder, ProgramItem programItem) {
        onVideoSelected(item, builder, programItem);
    }

    default void trackCardClick(VideoItem item, RequestParamsBuilder builder, ProgramItem programItem) {
        onVideoSelected(item, builder, programItem);
    }

    default void trackEpisodeClick(VideoItem item, RequestParamsBuilder builder, ProgramItem programItem) {
        onVideoSelected(item, builder, programItem);
    }

    default void trackEpisodeFocus(ProgramItem programItem, VideoItem item, String referrer) {
        onVideoDetailScreenViewed(programItem, item, referrer);
    }

    default void trackEditorialClick(EditorialItem item, RequestParamsBuilder builder) {
        onEditorialSelected(item, builder);
    }

    /** A channel card chosen: the channel's "Content Card Clicked" event. */
    default void trackChannelSelected(ChannelItem channel, RequestParamsBuilder builder) {
        onChannelCardClicked(channel, builder);
    }

    /**
     * Identical to trackChannelSelected; both go to onChannelCardClicked, and neither default ever
     * calls onChannelSelected.
     */
    default void trackChannelClicked(ChannelItem channel, RequestParamsBuilder builder) {
        onChannelCardClicked(channel, builder);
    }

    /**
     * Like the other set* context methods, the default discards the value, so only an override can
     * keep it for later events.
     */
    default void setCurrentCategory(String category) {
    }

    default void setSelectedSection(String section) {
    }

    default void setCurrentState(String state) {
    }

    /** Player controls: Firebase's backward skip, forward skip and picture-in-picture events. */
    default void trackRewind(VideoMetadata metadata) {
        onSkipBackward(metadata);
    }

    default void trackFastForward(VideoMetadata metadata) {
        onSkipForward(metadata);
    }

    default void trackPictureInPicture(VideoMetadata metadata) {
        onPictureInPicture(metadata);
    }

    /** A player button: the "Button Clicked" event (title, button text, screen). */
    default void trackPlayerEvent(String title, String buttonText, String screen) {
        onButtonClicked(title, buttonText, screen);
    }

    /** The next episode started from the auto-play overlay: a playback start. */
    default void trackAutoPlayNext(VideoMetadata metadata, org.threeten.bp.Duration position, String sessionId, boolean isAd, RequestParamsBuilder builder) {
        // Arguments are renamed on the way: position becomes time, sessionId becomes details and
        // isAd becomes isPreview. An onMetadataLoaded override sees an auto-play start through the
        // same parameters as any other metadata load.
        onMetadataLoaded(metadata, position, sessionId, isAd, builder);
    }

    /** "Notification Overlay Button Clicked". */
    default void trackButtonClick(String title, String buttonText, String overlay) {
        onNotificationOverlayButtonClicked(title, buttonText, overlay);
    }

    /** "Notification Overlay Displayed". */
    default void trackOverlayShown(String title, String overlay) {
        onNotificationOverlayDisplayed(title, overlay);
    }

    /**
     * A named HashMap<String, Object> type for onSettingsChanged. Subclasses put fixed keys in
     * their constructors, and the map stays mutable afterwards, so keys can be added or
     * overwritten before it is passed on.
     */
    class ParamMap extends HashMap<String, Object> {
    }

    class MaxBitrateParams extends ParamMap {
        public MaxBitrateParams(long maxBitrate) {
            // The long is autoboxed to a Long, so a reader must cast the value to Long, not
            // Integer; pref_live_stream_timeout_int below is boxed the same way.
            put("pref_max_bitrate", maxBitrate);
        }
    }

    class LiveTimeoutParams extends ParamMap {
        public LiveTimeoutParams(long liveTimeout) {
            put("pref_live_stream_timeout_int", liveTimeout);
        }

    }

    class KidsPinParams extends ParamMap {
        public KidsPinParams(String eventName, boolean pinState, AppSection section) {
            // pinState is boxed to a Boolean, and eventName is stored as given, null included.
            put("kids_pin_state", pinState);
            // section must not be null, because getValue() is called on it during construction and
            // a null would throw before the map is filled.
            put("section_name", section.getValue());
            put("kids_pin_action", eventName);
        }
    }

    /**
     * A mutable holder of four strings, all null until set. Each setter returns this so calls
     * chain, for example new RequestParamsBuilder().setId("a").setName("b") leaves type and url
     * null.
     */
    class RequestParamsBuilder {
        /**
         * Each field has two getters: url is also read by getAction, type by getCategory, name by
         * getReferrer and id by getSection. Setting name, for instance, changes what getReferrer
         * returns.
         */
        private String url;
        private String type;
        private String name;
        private String id;

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        /** Where the content was found from: the name (as ContentDiscoverIntents stores it). */
        public String getReferrer() {
            return name;
        }

        /** The section it was found in: the id. */
        public String getSection() {
            return id;
        }

        /** The category: the type. */
        public String getCategory() {
            return type;
        }

        /** The action that led to it: the url. */
        public String getAction() {
            return url;
        }

        public String getId() {
            return id;
        }

        public RequestParamsBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestParamsBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public RequestParamsBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public RequestParamsBuilder setId(String id) {
            this.id = id;
            return this;
        }

        /**
         * Copies all four fields into a new instance. A caller can then change the copy, for
         * example with setName, without altering a builder already passed to another event; the
         * strings themselves are immutable, so sharing them is harmless.
         */
        public RequestParamsBuilder copy() {
            RequestParamsBuilder builder = new RequestParamsBuilder();
            builder.setId(this.id);
            builder.setType(this.type);
            builder.setName(this.name);
            builder.setUrl(this.url);
            return builder;
        }
    }

}
