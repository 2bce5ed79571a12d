package com.seltetor.now.settings.repository;

import com.seltetor.now.android.model.flagr.FlagrResponseItem;

import io.reactivex.Single;

/**
 * The settings store as the network module hands it out: every caller reads it as its
 * {@link AppPreferences}, and the members below that only the settings store has.
 */
public interface SettingsRepository extends AppPreferences {

    String getCurrentChannel();

    boolean isDeveloperMode();

    String getAppToken();

    String getDeviceToken();

    void setAppMode(String appMode);

    boolean isAdultContent();

    boolean isAdsFree();

    long getLastCleanupTime();

    boolean isOfflineMode();

    Single<FlagrResponseItem> fetchFlagrResponse(String flagName, boolean renew);

    long getMaxBitrateSetting();

    String getThumbnailUrl();

    io.reactivex.Completable fetchFeatureFlag(String flagName, boolean isEnabled);

    String getProfileAvatarUri();

    String getOperatingSystem();

    void clearRecents();

    String getNoInternetMessage();

    boolean isEulaAccepted();

    void setBouquetProductCode(String productCode);

    String getGenericMessageMessage();

    boolean isSelfServiceAlertEnabled();

    int getTvGuideDisplay();

    boolean isSubscribed();

    String getRegionId();

    String getMaxDeviceLimitMessage();

    boolean isEnabledByDefault();

    String getNoInternetTitle();

    long getRetentionDays();

    void setUserCountry(String value);

    boolean isPinValid();

    boolean isOnline();

    String getGenericMessageTitle();

    String getSubtitleSize();

    String getStoreUrl();

    boolean hasPermission(String permissionTag);

    boolean isCastConnected();

    long getNetworkType();

    String getCountry();

    void setManual(boolean enabled);

    boolean isKidsModeNotFirstAccessed();

    boolean isTablet();

    String getMobileDataMessage();

    boolean isTutorialShown();

    boolean isPinEnabled();

    String getVersionName();

    String getSessionKey();

    String getProfileId();

    String getDeviceId() throws DeviceInfoServiceApi.DrmDeviceIdException;

    boolean isAutoplayPreferred();

    void setUserPackages(String packages);

    boolean isLowMemory();

    boolean isKidsProfile();

    String getMobileDataTitle();

    String getVersionStatusTitle();

    String getVersionNameAndCode();

    long getOffsetMillis();

    String getApiVersion();

    String getAudioLanguage();

    boolean isLoggedOut();

    String getPopupButtonLabel();

    long getBuildTime();

    String getMobilePopupBody();

    String getConfigVersion();

    String getDeviceType();

    String getPlatformName();

    /** True when the user turned the TV home-screen recommendations off. */
    boolean isTvRecommendationsDisabled();

    /** How often the TV home-screen recommendations are refreshed. */
    org.threeten.bp.Duration getTvRecommendationInterval();

    /** The server's connection timeout (flag connection_timeout_seconds), 30 s until it is fetched. */
    long getConnectionTimeoutSeconds();

    /** Remote flag "alternative_audio_enabled", read as the app config reads it. */
    default boolean isAudioLanguageSelectionEnabled() {
        return isAlternativeAudioEnabled();
    }

    /** 1 once the TV recommendations channel has its logo. */
    int getTvChannelLogoState();

    void setTvChannelLogoState(int state);

    /** The screens' background: the application theme's window background. */
    default android.graphics.drawable.Drawable getBackgroundDrawable() {
        return design.system.theme.core.base.ThemeProvider.INSTANCE.getTheme().getBackground();
    }

    /** The stored download quality choice (2 = high); 0 until one is stored. */
    int getDownloadQuality();
}
