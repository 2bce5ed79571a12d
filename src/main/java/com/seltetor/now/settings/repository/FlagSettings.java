package com.seltetor.now.settings.repository;

import com.seltetor.now.android.model.flagr.FlagrResponseItem;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Interface representing the app's features / flags
 */
public interface FlagSettings {

    /**
     * This interface declares no setters. Values here are only read, and change through whatever
     * store implements it.
     */
    String getCountryCode();

    String getLocale();

    String getSubscriptionTier();

    String getRefreshToken();

    String getVersionStatus();

    String getStreamingQuality();

    int getMaxBitrate();

    String getBuildNumber();

    String getChannelLabel();

    String getEnvironmentName();

    long getUpdateInterval();

    boolean isPinRequired();

    String getApiKey();

    String getClientId();

    boolean isFirstLaunch();

    /**
     * Fetches a feature flag for a given key.
     *
     * @param key       the key of the feature flag
     * @param userScope the boolean option passed along with the key
     * @return a {@link Completable} that completes when the flag is fetched
     */
    Completable fetchFlag(String key, boolean userScope);

    boolean isBetaUser();

    long getTimestamp();

    /**
     * Boxed Long, unlike the long getters, so this may be null. Check it before unboxing, or a
     * NullPointerException is thrown.
     */
    Long getLastUpdated();

    boolean isTrialActive();

    long getCacheTimeout();

    long getCacheAge();

    /**
     * Boxed Long, so this may be null, the same as getLastUpdated.
     */
    Long getExpiryTime();

    boolean isSubtitlesEnabled();

    String getBaseUrl();

    boolean isOnboarded();

    boolean isAlternativeAudioEnabled();

    String getAuthToken();

    String getDrmLicenseUrl();

    String getAccountId();

    boolean isMobileTvOtpEnabled();

    boolean isBitmovinLoggingEnabled();

    boolean isOfflineEnabled();

    /**
     * Boxed Long, so this may be null. Check before unboxing.
     */
    Long getMaxAge();

    String getImageBaseUrl();

    String getPlatformId();

    boolean isParentalLock();

    long getStartTime();

    boolean isMuted();

    String getRegionCode();

    boolean isSegmentErrorLoggingEnabled();

    long getBandwidthLimit();

    String getEpgUrl();

    boolean isUhdSupported();

    boolean isHdSupported();

    /**
     * Fetches the feature flag configurations for a given key.
     *
     * @param key         the key of the feature flag
     * @param userScoping the boolean option passed along with the key
     * @return a {@link Single} that emits a {@link FlagrResponseItem} containing flag configurations
     */
    Single<FlagrResponseItem> getFlagrResponse(String key, boolean userScoping);

    boolean isNotificationsEnabled();

    String getDrmProvider();

    String getProfileName();

    long getConnectTimeout();

    boolean isCastReady();

    boolean isChromecastEnabled();

    boolean isKidsModeOn();

    String getFaqUrl();

    String getBrandName();

    String getModelName();

    String getOsName();

    String getUserAgent();

    boolean isFeatureEnabled(String key);

    String getAppVersion();

    String getDeviceName();

    long getRefreshInterval();

    boolean isPictureInPictureEnabled();

    String getTermsUrl();

    boolean isDebugMode();

    String getAppLanguage();

    long getPollInterval();

    String getVideoQualityConfig();

    long getOffsetTime();

    String getSessionKey();

    String getConfigVersion();

    String getDeviceType();

    String getPlatformName();
}
