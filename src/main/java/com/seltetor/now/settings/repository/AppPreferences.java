/*
 * Declares the settings store's reads and writes for stored texts, flags, timings and session
 * values, plus Rx calls that fetch flags. Most members are abstract. Most of the default methods
 * near the end keep no state and forward to another member, so a value an implementer returns from
 * getTimestamp also becomes getMinLiveOffsetMs. Two defaults return fixed values instead:
 * isSubtitlesEnabled gives false, and fetchFlagrConfigs gives an empty response. The warning texts
 * forward twice, from getWarningTitle to getMeteredNetworkWarningTitle to getMobileDataTitle.
 */
package com.seltetor.now.settings.repository;

import android.graphics.drawable.Drawable;

import com.seltetor.now.android.model.flagr.FlagrResponseItem;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.videoquality.VideoQuality;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Duration;

public interface AppPreferences {

    boolean isPinRequired();

    String getQualityPreset();

    void setVersionStatusTitle(String title);

    long getUpdateInterval();

    void setVersionStatusMessage(String message);

    void setMobileDataTitle(String title);

    boolean isFirstLaunch();

    void resetCache();

    void clearCache();

    String getCountryCode();

    void saveLastCleanupTime();

    Drawable getPlaceholderDrawable();

    String getLocale();

    boolean isHdrEnabled();

    boolean isDolbyEnabled();

    String getSubscriptionTier();

    String getDeviceLocale();

    boolean isCaptionsOn();

    boolean isBetaUser();

    boolean isDownloadsOnWifi();

    void setParentalLock(boolean enabled, String pin);

    boolean isTrialActive();

    void setCountry(String country);

    Completable fetchFlag(String key, boolean userScope);

    String getRefreshToken();

    /**
     * The default getHeartbeatInterval returns this Duration unchanged, so changing it moves the
     * heartbeat too.
     */
    Duration getZoneId();

    String getTimezone();

    String getVersionStatus();

    String getApiVersionSegment();

    String getPhoneNumber();

    int getMaxBitrate();

    void setMobileDataMessage(String message);

    void setFontSize(int size);

    String getStreamingQuality();

    void setNoInternetTitle(String title);

    int getFontScale();

    String getBuildNumber();

    void clearSession();

    void setShowAds(boolean showAds);

    /**
     * Gives false unless an implementation overrides it; no default in this interface reads it.
     */
    default boolean isSubtitlesEnabled() {
        return false;
    }

    String getEmail();

    boolean isAutoplay();

    String getChannelLabel();

    int getPlayerMode();

    boolean isNotificationsOn();

    /**
     * The default getMinLiveOffsetMs returns this value as is.
     */
    long getTimestamp();

    boolean isWifiConnected();

    boolean isDrmAvailable();

    String getEnvironmentName();

    void setMaxBitrateSetting(long bitrate);

    String getSessionToken();

    String getApiKey();

    boolean isOverrideEnabled();

    String getLanguage();

    boolean isOnboarded();

    String getGeoBlockingMessage();

    String getGeoBlockingTitle();

    boolean isFeatureEnabled(String key);

    String getMaxDeviceLimitTitle();

    long getSystemTime();

    boolean isAlternativeAudioEnabled();

    void setNoInternetMessage(String message);

    boolean isReady();

    boolean isMobileTvOtpEnabled();

    boolean isDevBuild();

    void setAutoplayEnabled(boolean enabled);

    String getClientId();

    void setSessionSampleRate(long sampleRate);

    void clearProfile();

    String getBaseUrl();

    boolean isChromecastAvailable();

    String getAuthToken();

    void setLanguage(String language);

    boolean isBitmovinLoggingEnabled();

    String getLeanbackPopupBody();

    String getDrmLicenseUrl();

    String getBouquetProductCode();

    boolean isPlayable(String videoId);

    String getImageBaseUrl();

    void setDefaultLanguage(String language);

    boolean isTvDevice();

    boolean isOfflineEnabled();

    void setMsisdn(String msisdn);

    List<VideoQuality> getVideoQualities();

    boolean isParentalLock();

    long getLastSeen();

    boolean isDebugBuild();

    long getCacheTimeout();

    String getHomeUrl();

    boolean isDebugMode();

    boolean isMuted();

    String getMobilePopupTitle();

    String getTrackId();

    long getCacheAge();

    boolean isAllowedRegion(String regionId);

    void setNotifications(boolean enabled);

    boolean isSegmentErrorLoggingEnabled();

    boolean isSignedIn();

    String getUserCountry();

    long getStartTime();

    int getVolumeLevel();

    VideoQuality getCurrentQuality();

    String getDrmProvider();

    void setOverride(boolean override);

    String getNetworkName();

    long getBandwidthLimit();

    String getVersionStatusMessage();

    void logout();

    String getProfileName();

    String getSelectedQuality();

    void setCaching(boolean caching);

    /**
     * The default getInactivityTimeout passes this Duration through untouched.
     */
    Duration getZoneInfo();

    long getConnectTimeout();

    void setSelfServiceAlertEnabled(boolean enabled);

    void setPlayerMode(int playerMode);

    String getFaqUrl();

    void setMaxDeviceLimitMessage(String message);

    void setProfile(Profile profile);

    String getBrandName();

    void setCurrentChannel(String currentChannel);

    void setMaxDeviceLimitTitle(String title);

    boolean isCastReady();

    long getLaunchCount();

    boolean isFirstRun();

    boolean isChromecastEnabled();

    boolean isUpdateRequired();

    void clearUserData();

    /**
     * Returns at once an item wrapping a new empty list, with no fetch. Both key and userScoping
     * are ignored, so callers see zero configs unless an implementation overrides this.
     */
    default Single<FlagrResponseItem> fetchFlagrConfigs(String key, boolean userScoping) {
        return Single.just(new FlagrResponseItem(new ArrayList<>()));
    }

    int getSortOrder();

    long getInstallTime();

    String getModelName();

    void setDeviceLocale(String locale);

    long getMaxStreams();

    long getRefreshInterval();

    void setSystemTime(long timeInMillis);

    boolean isSplashShown();

    boolean isKidsModeOn();

    void setMobileDataAutoplay(boolean enabled);

    void setPhoneNumber(String phoneNumber);

    String getOsName();

    void setSubtitleSize(int size);

    String getCachedVideo();

    boolean isPictureInPictureEnabled();

    boolean isSecure();

    boolean isBannerShown();

    String getUserAgent();

    String getStartupScreen();

    void setApiVersion(int apiVersion);

    String getAppVersion();

    Duration getExpiryDate();

    void setAutoplayPreferred(boolean preferred);

    String getDeviceName();

    void setDebugMode(boolean debug);

    /**
     * The default getSeekStep returns this same Duration.
     */
    Duration getZoneOffset();

    /** The version prompt's second text (payload_version_status_title). */
    String getSupportUrl();

    /** Whether the selected profile is a kids profile (also on SettingsRepository). */
    boolean isKidsProfile();
    // Declared by SettingsRepository too; screens holding the store as AppPreferences read them.
    boolean isEulaAccepted();

    boolean isCastConnected();

    boolean isTablet();

    String getCountry();

    String getStoreUrl();

    String getVersionNameAndCode();

    boolean isOnline();

    boolean isAutoplayPreferred();

    String getPopupButtonLabel();

    String getMobilePopupBody();

    String getAudioLanguage();

    boolean isTutorialShown();

    long getMaxBitrateSetting();

    io.reactivex.Completable fetchFeatureFlag(String flagName, boolean isEnabled);

    // Members of the settings store that the data layer reads through this type.

    boolean isAdultContent();

    void clearRecents();

    void setUserCountry(String value);

    String getSubtitleSize();

    io.reactivex.Single<com.seltetor.now.android.model.flagr.FlagrResponseItem> fetchFlagrResponse(String flagName, boolean renew);

    // Members the TV screens read through this type.

    /** The stored OTP login state (2 = logged in through the web login). */
    int getLoginState();

    // Declared by SettingsRepository too; the TV screens read them through this type.

    String getGenericMessageTitle();

    String getGenericMessageMessage();

    String getRegionId();

    /**
     * The default getUserType also reads this, so both give the same text.
     */
    String getMaxDeviceLimitMessage();

    String getNoInternetMessage();

    String getProfileId();

    boolean isDeveloperMode();

    /** The device-limit message (payload_max_device_limit_msg). */
    default String getUserType() {
        // Forwards to getMaxDeviceLimitMessage, so the two can differ only if this default is
        // overridden.
        return getMaxDeviceLimitMessage();
    }

    /** The player's seek step (flag player_skip_time_seconds). */
    default Duration getSeekStep() {
        // The Duration from getZoneOffset reaches the caller as is, including a null if that
        // method returns one.
        return getZoneOffset();
    }

    /** The Segment analytics flag (or its local override), which also gates licence-error reports. */
    default boolean isFeatureEnabled() {
        // This no-argument overload has no link to isFeatureEnabled(String): it returns
        // isTvDevice, so it is true exactly when that is.
        return isTvDevice();
    }

    // The player's names for flag-backed settings; each reads the member that holds the flag.

    String getPlatformName();

    String getMobileDataTitle();

    String getMobileDataMessage();

    /** Stored flag hdnts_enabled: the HDNTS token goes into the manifest URL. */
    boolean isHdntsEnabled();

    /** Stored flag recommendations_enabled: Try This recommendations in the player. */
    boolean isRecommendationsEnabled();

    /** The app locale the device reported (device_locale). */
    String getAppLocale();

    /** Flag exoplayer_dvr_config. */
    default boolean isDvrConfigEnabled() {
        // Reads isFirstLaunch, so an override of that method changes this result as well.
        return isFirstLaunch();
    }

    /** Flag ssai_enabled. */
    default boolean isSsaiEnabled() {
        // Takes its value from isTrialActive; nothing else feeds it here.
        return isTrialActive();
    }

    default String getAnalyticsPlatform() {
        // Both getAnalyticsPlatform and getPlatform return getPlatformName, so the three agree
        // unless one of them is overridden.
        return getPlatformName();
    }

    default String getPlatform() {
        return getPlatformName();
    }

    /** Flag product. */
    default String getProduct() {
        // Text comes straight from getTimezone, with no change or fallback.
        return getTimezone();
    }

    /** Flag variant. */
    default String getSite() {
        // Returns getUserAgent's text unchanged; a null there becomes a null site.
        return getUserAgent();
    }

    /** Flag gdpr. */
    default String getGdpr() {
        // Returns getApiKey's value as the gdpr text.
        return getApiKey();
    }

    /** Flags minOffsetMs, maxOffsetMs, targetOffsetMs. */
    default long getMinLiveOffsetMs() {
        // The three live offsets come from three separate getters (getTimestamp, getCacheTimeout,
        // getConnectTimeout), and nothing here checks that min ≤ target ≤ max; that order rests on
        // the stored values.
        return getTimestamp();
    }

    default long getMaxLiveOffsetMs() {
        return getCacheTimeout();
    }

    default long getTargetLiveOffsetMs() {
        return getConnectTimeout();
    }

    /** Flags minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs. */
    default long getMinBufferMs() {
        // The four buffer values are plain longs with no range check here: a zero or negative
        // stored value is handed on as it is.
        return getBandwidthLimit();
    }

    default long getMaxBufferMs() {
        return getCacheAge();
    }

    default long getBufferForPlaybackMs() {
        // Returns getUpdateInterval, so that setting and this buffer threshold always move
        // together.
        return getUpdateInterval();
    }

    default long getBufferForPlaybackAfterRebufferMs() {
        // Returns getMaxStreams, a long, as a millisecond count.
        return getMaxStreams();
    }

    /** Flag exoplayer_prioritize_time. */
    default boolean prioritizeTimeOverSizeThresholds() {
        // Reads isOverrideEnabled, so setOverride indirectly controls this player choice.
        return isOverrideEnabled();
    }

    /** Flag countdown (seconds). */
    default long getUpNextOffsetSeconds() {
        // Returns getStartTime as a count of seconds; the caller does any conversion.
        return getStartTime();
    }

    /** Flag overlay_display_percentage (text such as "98.6"). */
    default String getUpNextPercentage() {
        // Returned as text from getAudioLanguage. A caller needing the number must parse it
        // itself, "98.6" to 98.6, and handle a null or unparsable value.
        return getAudioLanguage();
    }

    /** Flag player_leanback_popup_title. */
    default String getLeanbackPopupTitle() {
        return getChannelLabel();
    }

    /** Setting pref_live_stream_timeout_int (minutes). */
    default Duration getInactivityTimeout() {
        // The Duration from getZoneInfo is returned untouched, so any minutes-to-Duration
        // conversion happens in that implementation.
        return getZoneInfo();
    }

    /** Flag player_heartbeat_seconds. */
    default Duration getHeartbeatInterval() {
        // The heartbeat interval is exactly getZoneId's Duration.
        return getZoneId();
    }

    /** Flag enable_leanback_streama: the TV web app hosts the player, which reports to it. */
    default boolean shouldReportPlayerEvents() {
        // True whenever isAdultContent is true.
        return isAdultContent();
    }

    /** Flag player_popup_channels lists the channel. */
    default boolean shouldShowChannelNotification(String channelId) {
        // Hands channelId straight to isFeatureEnabled(String), so the matching rule and any null
        // handling belong to that implementation.
        return isFeatureEnabled(channelId);
    }

    /** payload_mobile_data_title / payload_mobile_data_message. */
    default String getMeteredNetworkWarningTitle() {
        // The metered-network texts read the mobile-data title and message; setMobileDataTitle and
        // setMobileDataMessage are the matching writers.
        return getMobileDataTitle();
    }

    default String getMeteredNetworkWarningMessage() {
        return getMobileDataMessage();
    }

    /** The mobile player's names for the same texts. */
    default String getWarningTitle() {
        // Goes through getMeteredNetworkWarningTitle, so overriding that method, or
        // getMobileDataTitle beneath it, changes this title too.
        return getMeteredNetworkWarningTitle();
    }

    default String getWarningMessage() {
        // Same chain for the message: this method, then getMeteredNetworkWarningMessage, then
        // getMobileDataMessage.
        return getMeteredNetworkWarningMessage();
    }

    /** Flag autoplay_enabled. */
    default boolean isAutoPlayNextEpisodeEnabled() {
        // The result is whatever isOnline returns; this default does no check of its own.
        return isOnline();
    }

    /** Flag dai_preroll_linear. */
    default boolean isLiveAdsEnabled() {
        // Follows isChromecastEnabled.
        return isChromecastEnabled();
    }

    /** Flag alternative_audio_enabled. */
    default boolean isAudioLanguageSelectionEnabled() {
        // Follows isAlternativeAudioEnabled, so the flag and this check never disagree.
        return isAlternativeAudioEnabled();
    }

    /** Flag delay: milliseconds (as text, "1000") before the continue-watching row is fetched again. */
    default String getContinueWatchingDelay() {
        // Text from getBuildNumber, not a number: the caller parses "1000" into 1000 ms and must
        // cope with a null or unparsable value.
        return getBuildNumber();
    }
}
