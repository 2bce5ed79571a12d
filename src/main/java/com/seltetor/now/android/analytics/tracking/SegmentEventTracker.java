/*
 * Turns app and player callbacks into Segment analytics calls. Each listener method builds a fresh
 * Properties map and fills it with event-specific keys. It then appends the shared device and
 * profile keys through addDeviceInfo and addProfileId, and sends the map with track or screen.
 * onStarted must run before any send, because it creates the Analytics singleton and stores it in
 * analyticsClient. Sends, identify and reset happen only while Constants.debugFlagOverride is
 * true, and the playback, fatal and displayed-message error events also need segment error logging
 * enabled in settings. User identifiers are sent as the SHA-256 hex digest of the access token
 * rather than the token itself.
 */
package com.seltetor.now.android.analytics.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.common.Constants;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridItem;
import com.seltetor.now.android.model.flagr.FlagrConfigItem;
import com.seltetor.now.android.model.pageBuilder.CardItem;
import com.seltetor.now.android.model.videoquality.VideoQuality;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.EditorialMetaItem;
import com.seltetor.now.android.pojos.EditorialTrackingInfoItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoCategorisationItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.stats.VideoErrorMapper;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.realm.data.DownloadRepresentationKey;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.utils.VideoMetadataUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.segment.analytics.Analytics;
import com.segment.analytics.AnalyticsContext;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import app.network.di.AnalyticsConfigHolder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.format.TextStyle;
import org.threeten.bp.ZonedDateTime;

/**
 * all the events sent to Segment
 */
public class SegmentEventTracker implements AnalyticsListener {

    /**
     * Kept for building the Analytics client in onStarted and for resolving error labels in
     * onPlaybackFailed and onFatalError.
     */
    private final Context appContext;
    /**
     * Null until onStarted assigns it. Every send and the identify and reset calls go through this
     * field, so they need onStarted to have run first.
     */
    private Analytics analyticsClient;
    /**
     * Set once in the constructor and then only read, by addDeviceInfo, for the "device" key on
     * every event.
     */
    String deviceType;
    /**
     * Set once in the constructor. addDeviceInfo sends it on every event, and onFatalError and
     * onErrorMessageDisplayed also put it themselves.
     */
    String devicePortfolio;

    /**
     * Fixes the device labels for the lifetime of the tracker. The Android TV check is made first,
     * so a TV counts as "Set-top" even if settings also report a tablet.
     */
    public SegmentEventTracker(Context context) {
        appContext = context;
        //Segment details
        boolean isLeanBack = AnalyticsConfigHolder.Companion.getDeviceInfo().isAndroidTv();
        // Two portfolio values only: a TV gives "Leanback", and both phones and tablets give
        // "Mobile".
        devicePortfolio = isLeanBack ? "Leanback" : "Mobile";
        // Nested ternary: TV gives "Set-top", otherwise the tablet setting picks "Tablet" or
        // "Phone".
        deviceType = isLeanBack ? "Set-top" : AnalyticsConfigHolder.Companion.getSettings().isTablet() ? "Tablet" : "Phone";
    }


    /**
     * Title and type come from the program when one is given and from the video otherwise. For
     * example, an episode passed with its series gets the series title and "series", while a lone
     * video gets its own title and "movie".
     */
    @Override
    public void onVideoSelected(VideoItem videoItem, RequestParamsBuilder builder, ProgramItem programItem) {
        // addContentDiscovery reads builder immediately, so builder has to be non-null here even
        // though the send itself may be skipped.
        Properties properties = new Properties();
        properties.put("asset_title", programItem != null ? programItem.getTitle() : videoItem.getTitle());
        properties.put("asset_type", programItem == null ? "movie" : "series");
        addContentDiscovery(builder, properties);
        addDeviceInfo(properties);
        addProfileId(properties);

        timber.log.Timber.d("trackVideoContentItemSelected: %s", properties);
        // The properties are logged to Timber even when the debug flag blocks the send, so the log
        // shows what would have been tracked.
        if (Constants.debugFlagOverride) analyticsClient.track("Content Card Clicked", properties);
    }

    /**
     * Sent as a screen call rather than a track call. The video keys are added only when videoItem
     * is present, so a null video still yields an event with just the section, login, referrer,
     * device and profile keys.
     */
    @Override
    public void onVideoDetailScreenViewed(ProgramItem programItem, VideoItem videoItem, String editorialReferrer) {
        Properties properties = new Properties();
        properties.put("section", "Default");
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");
        //Content discovery
        properties.put("content_discovery_referrer", editorialReferrer);
        // With a program, the program title goes in asset_title and the video title becomes the
        // episode title. Without one, the video title alone fills asset_title.
        if (videoItem != null) {
            properties.put("video_id", videoItem.getGenRefId());
            //asset_title
            if (programItem != null) {
                properties.put("asset_title", programItem.getTitle());
                properties.put("asset_episode_title", videoItem.getTitle()); //asset_episode_title
            } else {
                properties.put("asset_title", videoItem.getTitle());
            }
        }
        addDeviceInfo(properties);
        addProfileId(properties);
        if (Constants.debugFlagOverride) analyticsClient.screen("Video Detail", properties);
    }

    /**
     * Three cases pick the asset keys: channel or live TV items, items with continue-watching
     * metadata, and all other items. addContentDiscovery runs first, so this method needs builder
     * non-null even when editorialItem is null.
     */
    @Override
    public void onEditorialSelected(EditorialItem editorialItem, RequestParamsBuilder builder) {
        Properties properties = new Properties();
        addContentDiscovery(builder, properties);

        if (editorialItem != null) {
            // For channels, channel_name takes the content id and channel_number takes the
            // summary. The category becomes asset_title only when it is non-empty.
            if (editorialItem.isChannel() || editorialItem.isLiveTv()) {
                properties.put("channel_name", editorialItem.getContentId());
                properties.put("channel_number", editorialItem.getSummary());
                String category = editorialItem.getCategory();
                if (!StringUtils.isNullOrEmpty(category)) properties.put("asset_title", category);
            } else {
                if (editorialItem.getContinueWatchingMetaData() != null) {
                    properties.put("asset_title", editorialItem.getContentId());
                    // Only an exact "Movie" type maps to "movie", so any other type string,
                    // including "movie" in lower case, is reported as "series".
                    properties.put("asset_type", editorialItem.getContinueWatchingMetaData().getType().equals("Movie") ? "movie" : "series");
                } else {
                    properties.put("asset_title", editorialItem.getContentId());
                    // Here builder.getReferrer() is read a second time to decide asset_type. An
                    // empty referrer or the "Channels" referrer leaves asset_type out.
                    String value = builder.getReferrer();
                    if (!TextUtils.isEmpty(value)) {
                        if (!value.equals("Channels")) {
                            // Decided by isVideo, not by a type string. A video item gives "movie"
                            // and any other item gives "series".
                            properties.put("asset_type", editorialItem.isVideo() ? "movie" : "series");
                        }
                    }
                }
            }
            EditorialMetaItem editorialMetaItem = editorialItem.getMetaItem();
            if (editorialMetaItem != null) {
                EditorialTrackingInfoItem trackingInfoItem = editorialMetaItem.getTrackingInfo();
                if (trackingInfoItem != null) {
                    // The tracking info object is put into the map as is, only when both the meta
                    // item and its tracking info are present.
                    properties.put("trackingInfo", trackingInfoItem);
                }
            }
        }
        properties.put("app_version", "3.0.0");

        addDeviceInfo(properties);
        addProfileId(properties);

        timber.log.Timber.d("trackEditorialContentItemSelected: %s", properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Content Card Clicked", properties);
    }

    /**
     * asset_type is copied from the program type when a program is present and falls back to the
     * video type. With neither, the key is not set.
     */
    @Override
    public void onChannelGridSelected(ChannelGridItem channelGridItem, RequestParamsBuilder builder) {
        Properties properties = new Properties();
        addContentDiscovery(builder, properties);

        properties.put("app_version", "3.0.0");
        properties.put("asset_title", channelGridItem.getCatalogueName());

        if (channelGridItem.getProgram() != null) {
            properties.put("asset_type", channelGridItem.getProgram().getType());
        } else if (channelGridItem.getVideo() != null) {
            properties.put("asset_type", channelGridItem.getVideo().getType());
        }

        addDeviceInfo(properties);
        addProfileId(properties);

        timber.log.Timber.d("trackChannelGroupItemSelected: %s", properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Content Card Clicked", properties);
    }

    /**
     * The parameter is the channelGroup model's ChannelItem, not the pojos ChannelItem used by
     * onChannelCardClicked, so the two channel events read different getters.
     */
    @Override
    public void onGroupChannelSelected(com.seltetor.now.android.model.channelGroup.ChannelItem channelItem, RequestParamsBuilder builder) {
        Properties properties = new Properties();
        addContentDiscovery(builder, properties);

        properties.put("app_version", "3.0.0");
        properties.put("asset_title", channelItem.getTitle());

        addDeviceInfo(properties);
        addProfileId(properties);

        timber.log.Timber.d("trackChannelSelected: %s", properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Content Card Clicked", properties);
    }

    /**
     * Only the channel name and number are added on top of content discovery, device and profile
     * keys, and no asset keys are set.
     */
    @Override
    public void onChannelCardClicked(ChannelItem channelItem, RequestParamsBuilder builder) {
        Properties properties = new Properties();
        addContentDiscovery(builder, properties);

        properties.put("channel_name", channelItem.getName());
        properties.put("channel_number", channelItem.getNumber());

        addDeviceInfo(properties);
        addProfileId(properties);

        timber.log.Timber.d("trackChannelContentItemSelected: %s", properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Content Card Clicked", properties);
    }

    /**
     * itemType picks the branch. For "channels" the channel keys are set and the event title is
     * used only if non-empty. For any other non-null itemType except "SeeAll", asset_type maps
     * "Movie" to "movie" and other types to "series". A null itemType or "SeeAll" takes the last
     * branch.
     */
    @Override
    public void onCardSelected(CardItem cardItem, RequestParamsBuilder builder) {
        Properties properties = new Properties();
        addContentDiscovery(builder, properties);
        if (cardItem != null) {
            if (cardItem.getItemType() != null && cardItem.getItemType().equals("channels")) {
                properties.put("channel_name", cardItem.getTitle());
                properties.put("channel_number", cardItem.getChannelNumber());
                String eventTitle = cardItem.getEventTitle();
                if (!StringUtils.isNullOrEmpty(eventTitle)) {
                    properties.put("asset_title", eventTitle);
                }
            } else {
                // For example, itemType "rail" with type "Movie" gives asset_type "movie", while
                // itemType "SeeAll" with type "Movie" reaches the else branch, where "Movie" is
                // not "Video" and becomes "series".
                if (cardItem.getItemType() != null && !cardItem.getItemType().equals("SeeAll")) {
                    properties.put("asset_title", cardItem.getTitle());
                    if (cardItem.getType() != null)
                        properties.put("asset_type", cardItem.getType().equals("Movie") ? "movie" : "series");
                } else {
                    properties.put("asset_title", cardItem.getTitle());
                    // Unlike onEditorialSelected, this only checks the referrer for null, so an
                    // empty referrer still allows asset_type to be set.
                    String value = builder.getReferrer();
                    if (value != null) {
                        if (!value.equals("Channels")) {
                            if (cardItem.getType() != null)
                                properties.put("asset_type", cardItem.getType().equals("Video") ? "movie" : "series");
                        }
                    }

                }
            }
            // trackingInfo is put whenever cardItem is non-null, without checking whether the card
            // holds any.
            properties.put("trackingInfo", cardItem.getTrackingInfo());
        }
        properties.put("app_version", "3.0.0");

        addDeviceInfo(properties);
        addProfileId(properties);

        timber.log.Timber.d("trackEditorialContentItemSelected: %s", properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Content Card Clicked", properties);
    }

    /**
     * Returns the map instead of sending it, for callers that send it themselves. A null video
     * only logs an error and returns an empty map, without device or profile keys. builder must be
     * non-null for addContentDiscovery.
     */
    public Properties buildVideoEventProperties(VideoItem videoItem, ProgramItem programItem, RequestParamsBuilder builder) {
        Properties properties = new Properties();

        if (videoItem == null) {
            timber.log.Timber.e(new IllegalArgumentException("Invalid Item"));
            return properties;
        }

        //CATEGORIES
        List<String> layouts = new ArrayList<>();
        // asset_genre holds one subcategory name per categorisation, in their order. Duplicates
        // are kept, and no categorisations give an empty list.
        for (VideoCategorisationItem videoCategorisationItem : videoItem.getCategorisations()) {
            layouts.add(videoCategorisationItem.getSubCategoryName());
        }
        properties.put("asset_genre", layouts);
        properties.put("asset_id", videoItem.getGenRefId());
        properties.put("asset_title", programItem != null ? programItem.getTitle() : videoItem.getTitle());
        properties.put("asset_type", programItem == null ? "movie" : "series");
        // The user id is the hashed access token, so it is null when the session has no token.
        properties.put("user_id", analyticsUserId());

        addDeviceInfo(properties);
        addProfileId(properties);
        addContentDiscovery(builder, properties);
        return properties;
    }

    /**
     * Same asset keys as buildVideoEventProperties, plus a fixed removed_reason of "Deleted". No
     * content discovery keys are added, so no request builder is needed.
     */
    public Properties buildRemovedVideoProperties(VideoItem videoItem, ProgramItem programItem) {
        Properties properties = new Properties();
        if (videoItem == null) {
            timber.log.Timber.e(new IllegalArgumentException("Invalid Item"));
            return properties;
        }

        //CATEGORIES
        List<String> layouts = new ArrayList<>();
        for (VideoCategorisationItem videoCategorisationItem : videoItem.getCategorisations()) {
            layouts.add(videoCategorisationItem.getSubCategoryName());
        }
        properties.put("asset_genre", layouts);
        properties.put("asset_id", videoItem.getGenRefId());
        properties.put("asset_title", programItem != null ? programItem.getTitle() : videoItem.getTitle());
        properties.put("asset_type", programItem == null ? "movie" : "series");
        properties.put("removed_reason", "Deleted");
        properties.put("user_id", analyticsUserId());

        addDeviceInfo(properties);
        addProfileId(properties);
        return properties;
    }

    /**
     * sourceId is not used here, because the section is always "Default".
     */
    @Override
    public void onSettingsScreenViewed(String sourceId) {
        Properties properties = new Properties();
        properties.put("section", "Default");
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("Settings", properties);
    }

    /**
     * Reported as a screen call named "User Settings Updated", with settings_section fixed.
     * settings_name and action are taken from the caller unchecked.
     */
    @Override
    public void onUserSettingsUpdated(String settingsName, String action) {
        Properties properties = new Properties();
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        properties.put("settings_name", settingsName);
        properties.put("settings_section", "Playback & Data Usage");
        properties.put("action", action);

        if (Constants.debugFlagOverride)
            analyticsClient.screen("User Settings Updated", properties);
    }

    /**
     * Carries only the device and profile keys.
     */
    @Override
    public void onMobileTvOtp() {
        Properties properties = new Properties();

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.track("mobile_tv_otp", properties);
    }

    /**
     * The flag check comes first, so with the flag off neither identify nor reset ever runs.
     */
    @Override
    public void onBufferingChanged(boolean isBuffering) {
        if (!Constants.debugFlagOverride) {
            return;
        }
        //report user id to segment then first
        SessionManager sessionManager = AppComponents.getAppManager().getSessionManager();
        if (sessionManager.isLoggedIn()) {
            // The identity sent to Segment is the SHA-256 hex of the access token, the same value
            // analyticsUserId produces, so user_id in event properties and the identified user
            // match.
            String uuid = hashIdentifier(sessionManager.getAccessToken());
            boolean identify = true;
            AnalyticsContext segmentContext = analyticsClient.getAnalyticsContext();

            if (segmentContext != null) {
                Traits segmentTraits = segmentContext.traits();

                // Skips the identify call when the stored value already equals the hash of the current
                // token. If the context or traits are null, identify stays true and identify runs.
                if (segmentTraits != null && StringUtils.equalsNullSafe(uuid, segmentTraits.userId())) {
                    identify = false;
                }
            }
            if (identify) analyticsClient.identify(uuid);
        } else {
            // Logged-out users only reach reset when buffering starts. A change to not-buffering while
            // logged out does nothing.
            if (isBuffering)
                analyticsClient.reset();
        }
    }

    /**
     * Home, TV Guide, Downloads, Kids and the other "Default" screens share this shape: section,
     * login status, product, device and profile keys, sent with a fixed screen name.
     */
    @Override
    public void onHomeScreenViewed(String sourceId) {
        Properties properties = new Properties();

        properties.put("section", "Default");
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("Home", properties);
    }

    @Override
    public void onTvGuideScreenViewed(String sourceId) {
        Properties properties = new Properties();
        properties.put("section", "Default");
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("TV Guide", properties);
    }

    /**
     * The referrer is put only when non-empty, and it is added after the device and profile keys,
     * so it is the one optional key in this screen event.
     */
    @Override
    public void onMyListScreenViewed(String referrer) {
        Properties properties = new Properties();
        properties.put("section", "Default");
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);
        if (!StringUtils.isNullOrEmpty(referrer))
            properties.put("content_discovery_referrer", referrer);

        if (Constants.debugFlagOverride) analyticsClient.screen("My List", properties);
    }

    @Override
    public void onDownloadsScreenViewed(String sourceId) {
        Properties properties = new Properties();
        properties.put("section", "Default");
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("Downloads", properties);
    }

    /**
     * Takes the section straight from sourceId, which onCatchUpScreenViewed, onLiveTvScreenViewed
     * and onProfileScreenViewed replace with "Default" when it is null or empty.
     */
    @Override
    public void onChannelsScreenViewed(String sourceId) {
        Properties properties = new Properties();
        properties.put("section", sourceId);
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("Channels", properties);
    }

    @Override
    public void onCatchUpScreenViewed(String sourceId) {
        Properties properties = new Properties();
        // A null or empty sourceId falls back to "Default". onChannelsScreenViewed passes its sourceId
        // through without this fallback.
        properties.put("section", StringUtils.isNullOrEmpty(sourceId) ? "Default" : sourceId);
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("Catch Up", properties);
    }

    /**
     * The uuid parameter is not used. The event is identified through the Segment identity set in
     * onBufferingChanged.
     */
    @Override
    public void onUserSignedIn(String uuid) {
        Properties properties = new Properties();
        properties.put("platform", "Android");
        properties.put("device", AnalyticsConfigHolder.Companion.getDeviceInfo().isAndroidTv() ? "Leanback" : AnalyticsConfigHolder.Companion.getSettings().isTablet() ? "Tablet" : "Mobile");

        // addDeviceInfo writes "device" again with deviceType, so the sent "device" is "Set-top",
        // "Tablet" or "Phone" rather than the value put on the line above.
        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.track("User Signed In", properties);
    }

    @Override
    public void onLogIntoTvScreenViewed() {
        Properties properties = new Properties();
        properties.put("section", "Default");
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("Log into TV", properties);
    }

    /**
     * viewName becomes the section, with "Default" used when it is null or empty.
     */
    @Override
    public void onLiveTvScreenViewed(String viewName) {
        Properties properties = new Properties();

        properties.put("section", StringUtils.isNullOrEmpty(viewName) ? "Default" : viewName);
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("Live TV", properties);
    }

    @Override
    public void onMenuButtonTapped(String buttonName) {
        Properties properties = new Properties();
        properties.put("button_name", buttonName);

        addDeviceInfo(properties);
        addProfileId(properties);

        timber.log.Timber.d("trackMenuButtonName: %s", properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Menu Button Tapped", properties);
    }

    /**
     * title is added only when non-empty, while overlay_name is always put, even when name is
     * null.
     */
    @Override
    public void onNotificationOverlayDisplayed(String title, String name) {
        Properties properties = new Properties();

        if (!TextUtils.isEmpty(title)) {
            properties.put("title", title);
        }
        properties.put("overlay_name", name);

        addProfileId(properties);
        addDeviceInfo(properties);

        if (Constants.debugFlagOverride) analyticsClient.track("Notification Overlay Displayed", properties);
    }

    /**
     * sourceId is ignored and section is fixed to "Default", like the other plain screen events.
     */
    @Override
    public void onShowmaxScreenViewed(String sourceId) {
        Properties properties = new Properties();
        properties.put("section", "Default");
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("Showmax", properties);
    }

    /**
     * onDownloadCompleted and onDownloadExpired differ only in event name. Both carry the asset id
     * with the device and profile keys.
     */
    @Override
    public void onDownloadCompleted(String assetId) {
        Properties properties = new Properties();
        properties.put("asset_id", assetId);

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.track("Download Completed", properties);
    }

    @Override
    public void onDownloadExpired(String assetId) {
        Properties properties = new Properties();
        properties.put("asset_id", assetId);

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.track("Download Expired", properties);
    }

    /**
     * The generic button event. onNotificationOverlayButtonClicked sends the screen argument under
     * overlay_name instead of screen.
     */
    @Override
    public void onButtonClicked(String title, String buttonText, String screen) {
        Properties properties = new Properties();
        properties.put("title", title);
        properties.put("button_text", buttonText);
        properties.put("screen", screen);

        addProfileId(properties);
        addDeviceInfo(properties);

        if (Constants.debugFlagOverride) analyticsClient.track("Button Clicked", properties);
    }

    @Override
    public void onNotificationOverlayButtonClicked(String title, String buttonNames, String screen) {
        Properties properties = new Properties();
        properties.put("title", title);
        properties.put("button_text", buttonNames);
        properties.put("overlay_name", screen);

        addProfileId(properties);
        addDeviceInfo(properties);

        if (Constants.debugFlagOverride) analyticsClient.track("Notification Overlay Button Clicked", properties);
    }

    /**
     * Same properties as onButtonClicked, but the caller chooses the event name passed to track.
     */
    @Override
    public void onButtonClickEvent(String title, String buttonText, String screen, String eventName) {
        Properties properties = new Properties();
        properties.put("title", title);
        properties.put("button_text", buttonText);
        properties.put("screen", screen);

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.track(eventName, properties);
    }

    @Override
    public void onProfileScreenViewed(String sourceId) {
        Properties properties = new Properties();
        properties.put("section", StringUtils.isNullOrEmpty(sourceId) ? "Default" : sourceId);
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("Profile", properties);
    }

    /**
     * The raw query goes into the event and into the verbose Timber log.
     */
    @Override
    public void onSearchPerformed(String query) {
        Properties properties = new Properties();
        //search_query_term
        properties.put("search_query_term", query);

        addDeviceInfo(properties);
        addProfileId(properties);

        timber.log.Timber.v("trackSearch: %s", properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Searched", properties);
    }

    @Override
    public void onKidsScreenViewed(String sourceId) {
        Properties properties = new Properties();

        properties.put("section", "Default");
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.screen("Kids", properties);
    }

    /**
     * Builds the client once from the app token, with application lifecycle events enabled and the
     * SegmentHosts connection factory. setSingletonInstance installs it, and Analytics.with then
     * returns that singleton for analyticsClient.
     */
    @Override
    public void onStarted() {
        //Initialise segment analytic
        Analytics.Builder builder = new Analytics.Builder(appContext, AnalyticsConfigHolder.Companion.getSettings().getAppToken());
        builder.trackApplicationLifecycleEvents();
        builder.connectionFactory(new SegmentHosts());
        Analytics segment = builder.build();
        Analytics.setSingletonInstance(segment);
        analyticsClient = Analytics.with(appContext.getApplicationContext());
        // optOut receives the inverse of Constants.debugFlagOverride.
        if (Constants.debugFlagOverride) {
            segment.optOut(false);
        } else {
            segment.optOut(true);
        }
    }

    /**
     * position is 0 for live streams and the whole seconds of playerPosition otherwise. For
     * example, 95.7 s is sent as 95. The session id comes from the shared analytics session, so
     * the resume, pause and error events of the same session can be joined to this start event.
     */
    @Override
    public void onMetadataLoaded(VideoMetadata metadata, org.threeten.bp.Duration playerPosition, String playId, boolean isCasting, RequestParamsBuilder requestParams) {
        Properties properties = new Properties();
        properties.put("position", metadata.isLive() ? 0L : playerPosition.getSeconds());
        properties.put("session_id", AppComponents.getAppManager().getAnalyticsSession().getSessionId());
        properties.put("login_status", AppComponents.getAppManager().getSessionManager().isLoggedIn());
        properties.put("product", "Acme Play");

        // Content discovery keys are added before the playback details. addPlaybackDetails sets no
        // content_discovery_* key, so nothing is overwritten.
        addContentDiscovery(requestParams, properties);
        addPlaybackDetails(metadata, properties, playId, isCasting);
        addDeviceInfo(properties);
        addProfileId(properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Video Playback Started", properties);
    }

    /**
     * Resume and pause build the same map and differ only in event name. addPlaybackPosition
     * supplies play id, live flag, channel or asset id, timeshift and position.
     */
    @Override
    public void onPlaybackResumed(VideoMetadata metadata, String playId, org.threeten.bp.Duration position, org.threeten.bp.Duration timeshift) {
        Properties properties = new Properties();
        properties.put("session_id", AppComponents.getAppManager().getAnalyticsSession().getSessionId());
        addPlaybackPosition(metadata, properties, playId, position, timeshift);
        addDeviceInfo(properties);
        addProfileId(properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Video Playback Resumed", properties);
    }

    @Override
    public void onPlaybackPaused(VideoMetadata metadata, String playId, org.threeten.bp.Duration position, org.threeten.bp.Duration timeshift) {
        Properties properties = new Properties();
        properties.put("session_id", AppComponents.getAppManager().getAnalyticsSession().getSessionId());
        addPlaybackPosition(metadata, properties, playId, position, timeshift);
        addDeviceInfo(properties);
        addProfileId(properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Video Playback Paused", properties);
    }

    /**
     * Checked before the debug flag, so with error logging off not even the Timber wtf log below
     * is written.
     */
    @Override
    public void onPlaybackFailed(VideoMetadata metadata, ExoPlaybackException error, String playId) {
        if (!AnalyticsConfigHolder.Companion.getSettings().isSegmentErrorLoggingEnabled()) {
            return;
        }

        timber.log.Timber.wtf(error, "tracking playback error");

        Properties properties = new Properties();
        properties.put("session_id", AppComponents.getAppManager().getAnalyticsSession().getSessionId());

        //error message
        CharSequence msg = VideoErrorMapper.toErrorDialogState(error, appContext).getLabel();

        //build the reason
        StringBuilder sb = new StringBuilder();
        sb.append(msg);
        // error_reason is the label alone when error is null. Otherwise it is the label, a line
        // separator and error.toString(), for example "Playback failed\n<exception text>".
        if (error != null) {
            sb.append(System.lineSeparator());
            sb.append(error.toString());
        }

        properties.put("user_id", analyticsUserId());
        properties.put("error_message", msg);
        properties.put("error_reason", sb.toString());

        // Null position and timeshift mean a VOD error event carries no position, a live one gets
        // position 0, and no event gets timeshift.
        addPlaybackPosition(metadata, properties, playId, null, null);
        addDeviceInfo(properties);
        addProfileId(properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Video Playback Error", properties);
    }

    /**
     * Sent only with error logging enabled. error_message takes the key of the mapped ActionItem
     * and error_reason its label.
     */
    @Override
    public void onFatalError(Throwable error) {
        if (!AnalyticsConfigHolder.Companion.getSettings().isSegmentErrorLoggingEnabled()) {
            return;
        }

        Properties properties = new Properties();
        ActionItem item = VideoErrorMapper.toErrorState(appContext, error);
        properties.put("error_message", item.getKey());
        properties.put("error_reason", item.getLabel());
        properties.put("user_id", analyticsUserId());
        // addDeviceInfo below puts device_portfolio again with the same field value, so the order
        // of these two puts has no effect.
        properties.put("device_portfolio", devicePortfolio);

        addDeviceInfo(properties);
        addProfileId(properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Message Displayed to Customer", properties);
    }

    /**
     * The JWT and access token are sent only as SHA-256 hex digests, and a null argument stays
     * null. errorMsg is passed through as is.
     */
    @Override
    public void onLoginRequiredAfterRefresh(String jwt, String accessToken, String errorMsg) {
        Properties properties = new Properties();

        properties.put("jwt", hashIdentifier(jwt));
        properties.put("access_token", hashIdentifier(accessToken));
        properties.put("user_id", analyticsUserId());
        properties.put("error_msg", errorMsg);
        properties.put("refresh_url", "https://auth.example/connect/connect-authtoken/v2/accesstoken/refresh");
        addProfileId(properties);
        addDeviceInfo(properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Login Required After Refresh", properties);
    }

    /**
     * Gives callers a map that already holds the device and profile keys, for events built outside
     * this class.
     */
    public Properties createBaseEvent() {
        Properties properties = new Properties();
        addDeviceInfo(properties);
        addProfileId(properties);
        return properties;
    }

    /**
     * Each flag key becomes its own property name. A repeated key keeps the last value, and a null
     * list sends only the common keys.
     */
    @Override
    public void onFlagsUpdated(List<FlagrConfigItem> flagrConfigResponses) {
        Properties properties = new Properties();
        if (flagrConfigResponses != null) {
            for (FlagrConfigItem item : flagrConfigResponses) {
                properties.put(item.getFlagKey(), item.getFlagValue());
            }
        }
        // The common keys are put after the flags, so a flag named "device", "device_detail",
        // "device_portfolio", "profile_id" or "user_id" is replaced by the standard value.
        addDeviceInfo(properties);
        addProfileId(properties);
        properties.put("user_id", analyticsUserId());
        if (Constants.debugFlagOverride) analyticsClient.track("Remote Config Loaded", properties);
    }

    @Override
    public void onDownloadDeleted(String title, String buttonText, String assetId, boolean watched) {
        Properties properties = new Properties();
        properties.put("asset_id", assetId);
        properties.put("button_text", buttonText);
        properties.put("title", title);
        properties.put("watched", watched);

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.track("Download Deleted", properties);
    }

    /**
     * download must be non-null, and so must its video metadata, because its keys, metadata and
     * URL are read without checks.
     */
    @Override
    public void onDownloadError(String title, Download download, Throwable throwable) {
        Properties properties = new Properties();
        String videoTitle = VideoTextFormatter.videoTitle(download);

        // This is the sum of getFileSize over every representation key, and it
        // is sent as video_bitrate. For example, keys of 1000 and 2500 give 3500. It stays 0 when
        // the download has no keys.
        long totalFileSize = 0;
        // The loop needs getKeys() to return a collection, since a null one would throw before any
        // property is built.
        for (DownloadRepresentationKey rpKey : download.getKeys()) {
            totalFileSize += rpKey.getFileSize();
        }

        addDeviceInfo(properties);
        addProfileId(properties);

        properties.put("asset_id", download.getVideoMetadata().getGenRefId());
        properties.put("assetsName", videoTitle);
        properties.put("downloadUrl", download.getDownloadUrl());
        properties.put("video_bitrate", totalFileSize);
        properties.put("user_id", analyticsUserId());

        // The branches depend on which of title and throwable are set. Title only gives
        // error_message = title. Both give errorTitle = title and error_message =
        // throwable.toString(). Throwable only gives errorTitle = throwable.toString() and
        // error_message = its stack trace. Neither sets an error key.
        if (title != null && throwable == null) {
            properties.put("error_message", title);
        } else if (title != null && throwable != null) {
            properties.put("errorTitle", title);
            properties.put("error_message", throwable.toString());
        } else if (throwable != null && title == null) {
            properties.put("errorTitle", throwable.toString());
            properties.put("error_message", StringUtils.getStackTrace(throwable));
        }

        if (Constants.debugFlagOverride) analyticsClient.track("Download Failed", properties);
    }

    /**
     * Same keys as onDownloadDeleted without the watched flag.
     */
    @Override
    public void onDownloadCancelled(String title, String buttonText, String assetId) {
        Properties properties = new Properties();
        properties.put("asset_id", assetId);
        properties.put("button_text", buttonText);
        properties.put("title", title);

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.track("Download Cancelled", properties);
    }

    /**
     * Adds the chosen download quality to the asset, button and title keys.
     */
    @Override
    public void onDownloadStarted(String title, String buttonText, String assetId, String downloadQuality) {
        Properties properties = new Properties();
        properties.put("asset_id", assetId);
        properties.put("button_text", buttonText);
        properties.put("title", title);
        properties.put("download_quality", downloadQuality);

        addDeviceInfo(properties);
        addProfileId(properties);

        if (Constants.debugFlagOverride) analyticsClient.track("Download Started", properties);
    }

    /**
     * Also reached through trackError. Both error-logging gates apply: the settings flag first,
     * then the debug flag at the send.
     */
    @Override
    public void onErrorMessageDisplayed(String errorMessage, String errorReason) {
        if (!AnalyticsConfigHolder.Companion.getSettings().isSegmentErrorLoggingEnabled()) {
            return;
        }

        Properties properties = new Properties();
        properties.put("error_message", errorMessage);
        properties.put("error_reason", errorReason);
        properties.put("user_id", analyticsUserId());
        properties.put("device_portfolio", devicePortfolio);

        addDeviceInfo(properties);
        addProfileId(properties);
        if (Constants.debugFlagOverride) analyticsClient.track("Message Displayed to Customer", properties);
    }

    /**
     * Read from settings on every call, so a profile switch shows up in the next event without
     * rebuilding the tracker.
     */
    private void addProfileId(Properties properties) {
        properties.put("profile_id", AnalyticsConfigHolder.Companion.getSettings().getProfileId());
    }

    /**
     * Each of the four discovery fields is put only when non-empty. requestParams itself must be
     * non-null, because its getters are called directly.
     */
    private void addContentDiscovery(RequestParamsBuilder requestParams, Properties properties) {
        String referrer = requestParams.getReferrer();
        if (!StringUtils.isNullOrEmpty(referrer)) properties.put("content_discovery_referrer", referrer);

        String section = requestParams.getSection();
        if (!StringUtils.isNullOrEmpty(section)) properties.put("content_discovery_section", section);

        String category = requestParams.getCategory();
        if (!StringUtils.isNullOrEmpty(category)) properties.put("content_discovery_category", category);

        String action = requestParams.getAction();
        if (!StringUtils.isNullOrEmpty(action)) properties.put("content_discovery_action", action);
    }

    /**
     * device_detail is always "Android". The other two values are the fields fixed in the
     * constructor.
     */
    private void addDeviceInfo(Properties properties) {
        properties.put("device", deviceType);
        properties.put("device_detail", "Android");
        properties.put("device_portfolio", devicePortfolio);
    }

    /**
     * Fills the playback start details. Live streams get channel and current-programme keys, while
     * VOD gets asset type, license and length keys. Both get the calendar keys at the end.
     */
    private void addPlaybackDetails(VideoMetadata metadata, Properties properties, String playId, boolean isCasting) {
        properties.put("play_id", playId);

        boolean isLive = metadata.isLive();
        properties.put("livestream", isLive);
        // The player name and version, trailer and full_screen are fixed values, not read from the
        // player.
        properties.put("video_player", "ExoPlayerLib/2.18.7");
        properties.put("usage", isLive ? "Live" : "SVOD");
        properties.put("trailer", false);
        properties.put("quality", currentQuality());
        properties.put("full_screen", true);
        properties.put("downloaded", metadata.isDownloaded());
        properties.put("cast", isCasting);
        if (isCasting) {
            // cast_device is the fixed string "Cast" and is present only while casting.
            properties.put("cast_device", "Cast");
        }

        if (isLive) {
            properties.put("channel_name", VideoMetadataUtils.getCleanTitle(metadata));
            properties.put("channel_number", metadata.getDurationValue());
            properties.put("channel_category", metadata.getShareUrl());
            properties.put("channel_tag", metadata.getPreviewImageUrl());
            properties.put("channel_id", metadata.getPreviewImageUrl());
            properties.put("asset_id", metadata.getMediaId());
            String seriesName = metadata.getSeriesTitle();

            // The series title is preferred, and an empty or null one falls back to the plain
            // title.
            properties.put("asset_title", TextUtils.isEmpty(seriesName) ? metadata.getTitle() : seriesName);
            properties.put("asset_age_restriction", metadata.getSubtitle());
            properties.put("asset_genre", metadata.getShareUrl());
            properties.put("asset_season_number", metadata.getSeasonNumber());
            properties.put("asset_episode_number", metadata.getEpisodeNumber());
        } else {
            //series/movie
            boolean isMovie = metadata.getSeasonNumber() == 0 && metadata.getEpisodeNumber() == 0;
            properties.put("asset_type", isMovie ? "movie" : "series");
            properties.put("asset_id", metadata.getGenRefId());
            properties.put("asset_age_restriction", metadata.getSubtitle());
            properties.put("asset_genre", metadata.getShareUrl());
            properties.put("asset_license_expiry", metadata.getGenreName());
            properties.put("asset_license_start", metadata.getRatingCode());

            if (isMovie) {
                properties.put("asset_title", metadata.getTitle());
            } else {
                properties.put("asset_season_number", metadata.getSeasonNumber());
                properties.put("asset_episode_number", metadata.getEpisodeNumber());
                properties.put("asset_episode_title", metadata.getTitle());
                properties.put("asset_title", metadata.getSeriesTitle());
            }

            properties.put("video_id", metadata.getMediaId());
            // Only whole seconds are sent, so a duration of 1h 30m 20.9s becomes 5420.
            properties.put("total_length", metadata.getTimestampDate().getSeconds());
        }

        // One now() value feeds all three keys so they describe the same instant, in the device's
        // default zone.
        ZonedDateTime now = ZonedDateTime.now();
        // Locale.US fixes English day names such as "Monday" whatever the device language is.
        properties.put("day_of_week", now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
        // The hour is 0 to 23, so 14:45 local time is sent as 14.
        properties.put("time_of_day", now.toLocalTime().getHour());
        // ZoneOffset.toString gives strings like "+02:00", and "Z" for UTC.
        properties.put("timeoffset", now.getOffset().toString());
    }

    /**
     * Shared by resume, pause and error events. Live streams use channel_id and an optional
     * timeshift in seconds, while VOD uses asset_id.
     */
    private void addPlaybackPosition(VideoMetadata metadata, Properties properties, String playId, org.threeten.bp.Duration position, org.threeten.bp.Duration timeshift) {
        properties.put("play_id", playId);

        boolean isLive = metadata.isLive();
        properties.put("livestream", isLive);
        if (isLive) {
            properties.put("channel_id", metadata.getChannelId());
            if (timeshift != null) {
                properties.put("timeshift", timeshift.getSeconds());
            }
        } else {
            properties.put("asset_id", metadata.getGenRefId());
        }
        // Live position is always 0. VOD position is whole seconds and is left out when position
        // is null.
        if (isLive) {
            properties.put("position", 0);
        } else if (position != null) {
            properties.put("position", position.getSeconds());
        }
    }

    /**
     * Returns "" when no quality is set, so the quality key is always a string.
     */
    private String currentQuality() {
        VideoQuality videoQuality = AnalyticsConfigHolder.Companion.getSettings().getCurrentQuality();
        return videoQuality != null ? videoQuality.getTitle() : "";
    }

    /**
     * Reads the current access token at call time. This gives null when no token is present, and
     * the same digest for the same token.
     */
    private String analyticsUserId() {
        return hashIdentifier(AppComponents.getAppManager().getSessionManager().getAccessToken());
    }

    /**
     * SHA-256 over the UTF-8 bytes, written as lower-case hex with two characters per byte, so the
     * result is always 64 characters. %02x on a byte prints its unsigned value, so -1 becomes "ff"
     * and 10 becomes "0a". SHA-256 is a required JDK algorithm, so the catch turns a missing
     * algorithm into an unchecked error.
     */
    private static String hashIdentifier(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An error shown in a section: "Message Displayed to Customer" with the section as reason. */
    public void trackError(String message, AppSection section) {
        // section must be non-null. Its value becomes error_reason, and the event goes through
        // both error-logging gates of onErrorMessageDisplayed.
        onErrorMessageDisplayed(message, section.getValue());
    }
}
