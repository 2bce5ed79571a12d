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

/**
 * Store of user, device and app preferences. Only isSubtitlesEnabled and fetchFlagrConfigs have
 * default bodies; every other member must be implemented.
 */
public interface AppPreferences {

    boolean isPinRequired();

    String getQualityPreset();

    void setAudioTrack(String track);

    long getUpdateInterval();

    void setSubtitleLanguage(String language);

    void setLastWatched(String videoId);

    boolean isFirstLaunch();

    void resetCache();

    void clearCache();

    String getCountryCode();

    void resetPreferences();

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

    /**
     * Unlike fetchFlagrConfigs, this has no default, so each implementation supplies its own
     * fetch.
     */
    Completable fetchFlag(String key, boolean userScope);

    String getRefreshToken();

    Duration getZoneId();

    String getTimezone();

    String getRegionName();

    String getBuildFlavor();

    String getPhoneNumber();

    int getMaxBitrate();

    void setEmail(String email);

    void setFontSize(int size);

    String getStreamingQuality();

    void setUserName(String userName);

    int getFontScale();

    String getBuildNumber();

    void clearSession();

    void setShowAds(boolean showAds);

    /**
     * Defaults to false. An implementation that does not override this reports subtitles off,
     * regardless of anything it has stored.
     */
    default boolean isSubtitlesEnabled() {
        return false;
    }

    String getEmail();

    boolean isAutoplay();

    String getChannelLabel();

    int getPlayerMode();

    boolean isNotificationsOn();

    long getTimestamp();

    boolean isWifiConnected();

    boolean isDrmAvailable();

    String getEnvironmentName();

    void setLastSeen(long time);

    String getSessionToken();

    String getApiKey();

    boolean isOverrideEnabled();

    String getLanguage();

    boolean isOnboarded();

    String getThemeName();

    String getLocaleTag();

    boolean isFeatureEnabled(String key);

    String getUserToken();

    long getSystemTime();

    boolean isAdsEnabled();

    void setAccountName(String accountName);

    boolean isReady();

    boolean isSecureStorageAvailable();

    boolean isDevBuild();

    void setAutoplayEnabled(boolean enabled);

    String getClientId();

    void setCacheSize(long cacheSize);

    void clearProfile();

    String getBaseUrl();

    boolean isChromecastAvailable();

    String getAuthToken();

    void setLanguage(String language);

    boolean isLoggedIn();

    String getConfigName();

    String getDrmLicenseUrl();

    String getAppTheme();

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

    String getAvatarUrl();

    String getTrackId();

    long getCacheAge();

    boolean isAllowedRegion(String regionId);

    void setNotifications(boolean enabled);

    boolean isDownloadAllowed();

    boolean isSignedIn();

    String getSeriesId();

    long getStartTime();

    int getVolumeLevel();

    VideoQuality getCurrentQuality();

    String getDrmProvider();

    void setOverride(boolean override);

    String getNetworkName();

    long getBandwidthLimit();

    String getAppStore();

    void logout();

    String getProfileName();

    String getSelectedQuality();

    void setCaching(boolean caching);

    Duration getZoneInfo();

    long getConnectTimeout();

    void setAnalytics(boolean analytics);

    void setPlayerMode(int playerMode);

    String getAppName();

    void setTimezone(String timezone);

    void setProfile(Profile profile);

    String getBrandName();

    void setCurrentChannel(String currentChannel);

    void setUserToken(String token);

    boolean isCastReady();

    long getLaunchCount();

    boolean isFirstRun();

    boolean isChromecastEnabled();

    boolean isUpdateRequired();

    void clearUserData();

    /**
     * The default never contacts a server. It ignores key and userScoping, emits at once, and
     * never signals an error.
     */
    default Single<FlagrResponseItem> fetchFlagrConfigs(String key, boolean userScoping) {
        // A new empty list is built on each call, so a caller that changes it does not affect
        // later results.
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

    void setDarkMode(boolean dark);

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

    void setLoggedIn(boolean isLoggedIn);

    String getDeviceName();

    void setDebugMode(boolean debug);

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

    String getLastWatched();

    boolean isOnline();

    boolean isAutoplayPreferred();

    String getGeoCode();

    String getRatingLevel();

    String getAudioLanguage();

    boolean isTutorialShown();

    long getSyncTime();

    io.reactivex.Completable fetchFeatureFlag(String flagName, boolean isEnabled);

    // Members of the settings store that the data layer reads through this type.

    boolean isAdultContent();

    void clearRecents();

    void setRatingLevel(String value);

    String getSubtitleSize();

    io.reactivex.Single<com.seltetor.now.android.model.flagr.FlagrResponseItem> fetchFlagrResponse(String flagName, boolean renew);
}
