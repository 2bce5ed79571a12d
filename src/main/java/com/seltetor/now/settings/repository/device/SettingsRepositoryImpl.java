/*
 * Combines two local PreferenceStore instances and a remote FlagSettings source behind the
 * SettingsRepository interface. Most members do one of three things: read one key from the
 * settings store with a fixed default, write that key, or return a remote value unchanged. Several
 * getters and setters share a key under different member names, so a value written through one
 * member is read back through another. The video quality list comes from the remote JSON config
 * when that config is non-empty, and otherwise from four parallel string-array resources. The
 * stored max bitrate is checked against that list on every read. The legacy store holds only the
 * kids-session flag and is emptied by logout and clearUserData.
 */
package com.seltetor.now.settings.repository.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.util.LongSparseArray;

import com.seltetor.now.android.R;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.common.events.ConcurrencyEvent;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.common.events.NetworkEvent;
import com.seltetor.now.android.model.flagr.FlagrResponseItem;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.videoquality.VideoQuality;
import com.seltetor.now.settings.repository.AppPreferences;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.seltetor.now.settings.repository.FlagSettings;
import com.seltetor.now.settings.repository.SettingsRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Single;
import lib.core.android.base.di.locator.ServiceLocator;
import lib.core.android.base.storage.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static timber.log.Timber.d;
import static timber.log.Timber.e;
import static timber.log.Timber.v;
/**
 * Keeps no mutable state of its own: every call reads or writes the injected stores or asks the
 * remote source, so each result reflects what those hold at the time of the call.
 */
public class SettingsRepositoryImpl implements SettingsRepository {

    /**
     * Gives access to resources, the package manager, global system settings and the
     * ActivityManager.
     */
    private final Context context;
    /**
     * Main settings store, the target of nearly every read and write here, and emptied by logout.
     */
    private final PreferenceStore prefs;
    /**
     * Remote flag source: its values are returned as they come, and its video quality JSON feeds
     * getVideoQualities.
     */
    private final FlagSettings remoteSettings;
    /**
     * Second store, passed in as imsPrefs: the only key used here is kids_session_allowed
     * (isPinValid and setAutoplayEnabled), and the store is emptied by logout and clearUserData.
     */
    @Deprecated
    private final PreferenceStore legacyPrefs;
    /**
     * Default for both pref_session_sample_rate (getRetentionDays) and
     * pref_sessionReplaySampleRate (getInstallTime).
     */
    private static final Long DEFAULT_SAMPLE_RATE = 10L;

    /**
     * Both stores have the same type, so swapping imsPrefs and settingsPrefs would still compile
     * but would send every read and write to the wrong store.
     */
    public SettingsRepositoryImpl(Context context, PreferenceStore imsPrefs, PreferenceStore settingsPrefs, FlagSettings remoteSettings) {
        this.legacyPrefs = imsPrefs;
        this.context = context;
        this.prefs = settingsPrefs;
        this.remoteSettings = remoteSettings;
    }

    /**
     * Returns the stored bitrate if some quality in the current list has exactly that value, and
     * otherwise stores and returns the default quality's value. Example: stored "5000" against
     * list values 1000 and 2000 finds no entry, so the default's value is written and returned.
     * When nothing is stored, the default -1 is looked up the same way.
     */
    private long resolveMaxBitrate(PreferenceStore prefs) {
        // The bitrate is kept as a string, matching setMaxBitrateSetting. A stored text that is
        // not a whole number makes Long.parseLong throw NumberFormatException, and that exception
        // is not caught here.
        long currentMaxBitrate = Long.parseLong(prefs.getStringOrDefault("pref_max_bitrate", String.valueOf(-1L)));

        // The map is rebuilt on every call, which reloads the quality list and, when the remote
        // config is set, parses the JSON again.
        LongSparseArray<VideoQuality> qualities = buildBitrateMap();

        // an unknown stored bitrate falls back to the default quality, which is then stored
        VideoQuality defaultVideoQuality = defaultVideoQuality();
        // The default quality is looked up before this check, so each call loads the quality list
        // twice even when the stored value is valid.
        if (qualities.get(currentMaxBitrate) == null) {
            currentMaxBitrate = defaultVideoQuality.getValue();

            // Writing the value back means the next read finds a valid entry and skips this
            // branch.
            prefs.putString("pref_max_bitrate", String.valueOf(currentMaxBitrate), true);
        }

        return currentMaxBitrate;
    }

    /**
     * Keys each quality by its value. When two qualities share a value, put overwrites, so the
     * later one in the list wins.
     */
    private LongSparseArray<VideoQuality> buildBitrateMap() {
        List<VideoQuality> videoQualities = getVideoQualities();
        LongSparseArray<VideoQuality> qualities = new LongSparseArray<>();
        for (VideoQuality quality : videoQualities) {
            qualities.put(quality.getValue(), quality);
        }
        return qualities;
    }

    /**
     * Parses flagrJson as a JSON array of VideoQuality with a new Jackson ObjectMapper on each
     * call. Jackson reports malformed or mismatched JSON as an IOException subtype, so any such
     * failure is logged and replaced by the resource-based list.
     */
    private List<VideoQuality> fetchFlagrVideoQualities() {
        List<VideoQuality> data;
        v("getFlagrVideoQualities");
        ObjectMapper parser = new ObjectMapper();
        try {
            // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries from
            // the parsed result.
            data = Arrays.asList(parser.readValue(flagrJson(), VideoQuality[].class));
        } catch (IOException e) {
            e(e);
            data = hardCodedVideoQualities();
        }
        return data;
    }

    /**
     * Builds one quality per entry of the values array and reads the other three arrays at the
     * same index, so each must be at least as long as values or an ArrayIndexOutOfBoundsException
     * is thrown. Example: with three values, the ids are 0, 1 and 2, and only id 0 is marked
     * default.
     */
    private List<VideoQuality> hardCodedVideoQualities() {
        v("getHardCodedVideoQualities");

        List<VideoQuality> videoQualities = new ArrayList<>();

        String[] qualities = context.getResources().getStringArray(R.array.settings_bitrate);
        String[] classifications = context.getResources().getStringArray(R.array.settings_bitrate_classifications);
        String[] subtitles = context.getResources().getStringArray(R.array.settings_bitrate_subtitles);
        String[] values = context.getResources().getStringArray(R.array.settings_bitrate_values);

        for (int i = 0; i < values.length; i++) {
            // Each value is parsed with Long.valueOf, so a non-numeric resource entry throws
            // NumberFormatException.
            videoQualities.add(new VideoQuality(i, qualities[i], classifications[i], subtitles[i], Long.valueOf(values[i]), (i == 0)));
        }

        return videoQualities;
    }

    /**
     * Raw remote JSON. Its emptiness alone decides which source getVideoQualities uses.
     */
    public String flagrJson() {
        return remoteSettings.getVideoQualityConfig();
    }

    /**
     * Returns the first quality flagged default, or an empty VideoQuality if none is flagged. For
     * the resource-based list, the flagged quality is always the entry at index 0.
     */
    public VideoQuality defaultVideoQuality() {
        VideoQuality defaultQuality = new VideoQuality();
        for (VideoQuality quality : getVideoQualities()) {
            if (quality.isDefault()) {
                return quality;
            }
        }
        return defaultQuality;
    }

    /**
     * True until setManual stores a value under this key.
     */
    public boolean kidsModeNotFirstAccessed() {
        return prefs.getBooleanOrDefault("pref_kids_mode_notfirst_accessed", true);
    }

    /**
     * Returns the remote streaming quality, the same value as getStreamingQuality. A channel id
     * given to setCurrentChannel is stored under pref_current_app_version and comes back through
     * getCachedVideo, not here.
     */
    @Override
    public String getCurrentChannel() {
        return remoteSettings.getStreamingQuality();
    }

    /**
     * The remote expiry time is taken as minutes. Example: 30 gives a Duration of 30 minutes.
     */
    @Override
    public org.threeten.bp.Duration getExpiryDate() {
        return org.threeten.bp.Duration.ofMinutes(remoteSettings.getExpiryTime());
    }

    /**
     * Defaults to false. No member here writes preference_playback_stats.
     */
    @Override
    public boolean isDeveloperMode() {
        return prefs.getBooleanOrDefault("preference_playback_stats", false);
    }

    /**
     * Chooses one of two constant strings from the app config's production flag.
     */
    @Override
    public String getAppToken() {
        return ServiceLocator.getAppConfig().isProduction() ? "YOUR_PRODUCTION_WRITE_KEY" : "YOUR_DEVELOPMENT_WRITE_KEY";
    }

    /**
     * Reads the key that setAppMode writes. No default is given, so the result when unset depends
     * on PreferenceStore.getString.
     */
    @Override
    public String getDeviceToken() {
        return prefs.getString("pref_app_mode");
    }

    @Override
    public void setAppMode(String appMode) {
        prefs.putString("pref_app_mode", appMode);
    }

    /**
     * getMaxBitrateSetting goes through resolveMaxBitrate, so this may store the default bitrate as a side
     * effect. With no matching quality, the empty VideoQuality is returned.
     */
    @Override
    public VideoQuality getCurrentQuality() {
        // Starts as an empty VideoQuality, so the result is never null even when nothing matches.
        VideoQuality currentQuality = new VideoQuality();

        final List<VideoQuality> qualities = getVideoQualities();
        long maxBitrate = getMaxBitrateSetting();
        for (VideoQuality quality : qualities) {
            // Matching is on exact value, against the same list that getMaxBitrateSetting
            // validates against.
            if (quality.getValue() == maxBitrate) {
                currentQuality = quality;
                break;
            }
        }

        return currentQuality;
    }

    /**
     * Returns false on every call, with no network check.
     */
    @Override
    public boolean isWifiConnected() {
        return false;
    }

    /**
     * Reads pref_user_notifications_enabled, defaulting to true. setDebugMode writes this key.
     */
    @Override
    public boolean isChromecastAvailable() {
        return prefs.getBooleanOrDefault("pref_user_notifications_enabled",  true);
    }

    /**
     * Same remote value as isKidsModeOn.
     */
    @Override
    public boolean isAdultContent() {
        return remoteSettings.isKidsModeOn();
    }

    /**
     * Same remote value as isChromecastEnabled.
     */
    @Override
    public boolean isAdsFree() {
        return remoteSettings.isChromecastEnabled();
    }

    /**
     * Holds the millisecond time written by saveLastCleanupTime. 0 means it was never written.
     */
    @Override
    public long getLastCleanupTime() {
        long timestamp = prefs.getLongOrDefault("pref_old_files_timestamp", 0L);
        return timestamp;
    }

    /**
     * Same remote value as getBuildNumber.
     */
    @Override
    public String getQualityPreset() {
        return remoteSettings.getBuildNumber();
    }

    /**
     * Same remote value as isBitmovinLoggingEnabled.
     */
    @Override
    public boolean isDevBuild() {
        return remoteSettings.isBitmovinLoggingEnabled();
    }

    /**
     * Int stored under "_p", defaulting to 0. setSubtitleSize writes it and getFontScale returns
     * it.
     */
    public int playIntegrityStatus() {
        return prefs.getIntOrDefault("_p", 0);
    }

    /**
     * Reads "filter", which setShowAds writes, and defaults to false.
     */
    @Override
    public boolean isOfflineMode() {
        return prefs.getBooleanOrDefault("filter", false);
    }

    @Override
    public String getGeoBlockingTitle() {
        return remoteSettings.getPlatformId();
    }

    /**
     * Stores the value without checking it against the quality list. An unknown value is replaced
     * by the default on the next getMaxBitrateSetting call.
     */
    @Override
    public void setMaxBitrateSetting(long bitrate) {
        v("setMaxBitrateSetting: %d", bitrate);
        prefs.putString("pref_max_bitrate", String.valueOf(bitrate), true);
    }

    /**
     * Pairs with setVersionStatusMessage. No default is given.
     */
    @Override
    public String getVersionStatusMessage() {
        return prefs.getString("payload_version_status_message");
    }

    /**
     * Reads pref_playbacks, which setFontSize writes, and defaults to 0.
     */
    @Override
    public int getVolumeLevel() {
        return prefs.getIntOrDefault("pref_playbacks", 0);
    }

    /**
     * Same remote value as isTrialActive.
     */
    @Override
    public boolean isUpdateRequired() {
        return remoteSettings.isTrialActive();
    }

    /**
     * Passes flagName and renew straight through and returns the remote Single unchanged.
     */
    @Override
    public Single<FlagrResponseItem> fetchFlagrResponse(String flagName, boolean renew) {
        return remoteSettings.getFlagrResponse(flagName, renew);
    }

    /**
     * May write the default bitrate as a side effect (see resolveMaxBitrate).
     */
    @Override
    public long getMaxBitrateSetting() {
        return resolveMaxBitrate(prefs);
    }

    /**
     * Writes stored_channel_icon_version. getPlayerMode reads the same key, defaulting to 0.
     */
    @Override
    public void setPlayerMode(int mode) {
        prefs.putInt("stored_channel_icon_version", mode);
    }

    @Override
    public int getPlayerMode() {
        return prefs.getIntOrDefault("stored_channel_icon_version", 0);
    }

    /**
     * Becomes true once clearSession has run, and stays false until then.
     */
    @Override
    public boolean isBannerShown() {
        return prefs.getBooleanOrDefault("new_hashed_device_id_migrated", false);
    }

    /**
     * Only sets first_sync to false, which makes isPinEnabled return false. The profile keys
     * written by setProfile stay in place.
     */
    @Override
    public void clearProfile() {
        prefs.putBoolean("first_sync", false);
    }

    @Override
    public void setNotifications(boolean notificationsOn) {
        // The write comes before the post, so subscribers that read isReady when they get the
        // NetworkEvent see the new value.
        prefs.putBoolean("pref_use_mobile_data", notificationsOn);
        EventBus.getInstance().post(new NetworkEvent());
    }

    @Override
    public boolean isTvDevice() {
        // A local override takes precedence over the remote value. Example: with
        // override_analytics_remote_config true and no stored override value, the result is false
        // whatever the remote returns. With the override off, the remote isSubtitlesEnabled
        // decides.
        if (prefs.getBooleanOrDefault("override_analytics_remote_config", false)) {
            return prefs.getBooleanOrDefault("analytics_segment_override_value", false);
        }
        return remoteSettings.isSubtitlesEnabled();
    }

    @Override
    public String getThumbnailUrl() {
        return remoteSettings.getUserAgent();
    }

    /**
     * Pairs with getMobileDataTitle, which defaults to "Mobile Data Usage".
     */
    @Override
    public void setMobileDataTitle(String title) {
        prefs.putString("payload_mobile_data_title", title);
    }

    /**
     * Same remote value as getApiKey.
     */
    @Override
    public String getEmail() {
        return remoteSettings.getApiKey();
    }

    /**
     * Same call as fetchFlag.
     */
    @Override
    public io.reactivex.Completable fetchFeatureFlag(String flagName, boolean isEnabled) {
        return remoteSettings.fetchFlag(flagName, isEnabled);
    }

    @Override
    public void setProfile(Profile profile) {
        // Writes the three profile keys before posting ConcurrencyEvent, so subscribers read the
        // new profile. getAvatar() must not return null, or getUri() throws NullPointerException
        // partway through, after id and alias are already stored.
        prefs.putString("profile_id", profile.getId());
        prefs.putString("profile_alias", profile.getAlias());
        prefs.putString("profile_avatar_uri", profile.getAvatar().getUri());
        EventBus.getInstance().post(new ConcurrencyEvent());
    }

    @Override
    public String getProfileAvatarUri() {
        // Null until setProfile has run.
        return prefs.getStringOrDefault("profile_avatar_uri", null);
    }

    /**
     * Same remote value as getImageBaseUrl.
     */
    @Override
    public String getOperatingSystem() {
        return remoteSettings.getImageBaseUrl();
    }

    /**
     * Only sets provisioning_device_id_migrated to true, which isSplashShown then reports.
     */
    @Override
    public void clearRecents() {
        prefs.putBoolean("provisioning_device_id_migrated", true);
    }

    @Override
    public String getNoInternetMessage() {
        return prefs.getStringOrDefault("payload_no_internet_message", "Please check your internet connection and try again.");
    }

    /**
     * Same remote value as isCastReady.
     */
    @Override
    public boolean isOverrideEnabled() {
        return remoteSettings.isCastReady();
    }

    /**
     * The argument is used directly as the remote feature key, as in isFeatureEnabled.
     */
    @Override
    public boolean isAllowedRegion(String allowedRegion) {
        return remoteSettings.isFeatureEnabled(allowedRegion);
    }

    /**
     * Same remote value as getCountryCode.
     */
    @Override
    public String getMobilePopupTitle() {
        return remoteSettings.getCountryCode();
    }

    /**
     * Read with no default, and no member here writes kids_has_pin.
     */
    @Override
    public boolean isEulaAccepted() {
        return prefs.getBoolean("kids_has_pin");
    }

    @Override
    public List<VideoQuality> getVideoQualities() {
        // flagrJson is read here and again inside fetchFlagrVideoQualities. A remote value that is
        // set but unparsable still ends in the resource list through the catch block there.
        if (StringUtils.isEmpty(flagrJson())) {
            return hardCodedVideoQualities();
        } else {
            return fetchFlagrVideoQualities();
        }
    }

    /**
     * Defaults to "prm". setBouquetProductCode writes the same key.
     */
    @Override
    public String getBouquetProductCode() {
        return prefs.getStringOrDefault("pref_bouquet_selection_product_code", "prm");
    }

    @Override
    public void setBouquetProductCode(String productCode) {
        prefs.putString("pref_bouquet_selection_product_code", productCode);
    }

    /**
     * Returns the channel id stored by setCurrentChannel, or empty when unset.
     */
    @Override
    public String getCachedVideo() {
        return prefs.getStringOrDefault("pref_current_app_version", "");
    }

    /**
     * Same remote value as isNotificationsEnabled.
     */
    @Override
    public boolean isSignedIn() {
        return remoteSettings.isNotificationsEnabled();
    }

    /**
     * Same remote value as getAuthToken.
     */
    @Override
    public String getGenericMessageMessage() {
        return remoteSettings.getAuthToken();
    }

    /**
     * Same remote value as isOfflineEnabled.
     */
    @Override
    public boolean isDolbyEnabled() {
        return remoteSettings.isOfflineEnabled();
    }

    /**
     * Shares its key with setSelfServiceAlertEnabled and defaults to true.
     */
    @Override
    public boolean isSelfServiceAlertEnabled() {
        return prefs.getBooleanOrDefault("selfservice_alert_dialog_show",  true);
    }

    /**
     * Adds one to the pref_show_dev_options counter on each call. Example: starting from an empty
     * store, the tenth call stores 10, and isTutorialShown then returns true.
     */
    @Override
    public void clearCache() {
        int tapCount = prefs.getIntOrDefault("pref_show_dev_options", 0);
        prefs.putInt("pref_show_dev_options", tapCount + 1);
    }

    /**
     * Same remote value as isParentalLock.
     */
    @Override
    public boolean isCaptionsOn() {
        return remoteSettings.isParentalLock();
    }

    /**
     * Same remote int as getMaxBitrate.
     */
    @Override
    public int getSortOrder() {
        return remoteSettings.getMaxBitrate();
    }

    /**
     * Reads a boolean resource, so the answer follows whichever resource qualifier the device
     * configuration selects.
     */
    @Override
    public boolean isHdrEnabled() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public int getTvGuideDisplay() {
        // The default depends on isHdrEnabled: 1 when the resource is false, 0 when it is true.
        // setApiVersion writes this key.
        return prefs.getIntOrDefault("preferences.tvguide.display", !isHdrEnabled() ? 1 : 0);
    }

    @Override
    public void setSelfServiceAlertEnabled(boolean isOn) {
        prefs.putBoolean("selfservice_alert_dialog_show", isOn);
    }

    /**
     * Reads the key that setCountry writes. No default is given.
     */
    @Override
    public String getSessionToken() {
        return prefs.getString("pref_tv_guide_filtered_channel_groups");
    }

    @Override
    public void logout() {
        // Empties both stores, then the local token. Afterwards every store-backed getter returns
        // its default; for example, getUserCountry gives "ZA", and the next getMaxBitrateSetting
        // stores the default bitrate again.
        this.legacyPrefs.clearAll();
        this.prefs.clearAll();
        ServiceLocator.getLocalStore().clearToken();
    }

    /**
     * Stored under pref_tv_guide_filtered_channel_groups and read back by getSessionToken.
     */
    @Override
    public void setCountry(String country) {
        prefs.putString("pref_tv_guide_filtered_channel_groups", country);
    }

    /**
     * Stored under pref_current_app_version and read back by getCachedVideo.
     */
    @Override
    public void setCurrentChannel(String channelId) {
        prefs.putString("pref_current_app_version", channelId);
    }

    /**
     * Same remote value as isMuted.
     */
    @Override
    public boolean isDrmAvailable() {
        return remoteSettings.isMuted();
    }

    @Override
    public void setVersionStatusMessage(String message) {
        prefs.putString("payload_version_status_message", message);
    }

    /**
     * No getter here reads pref_mobile_data_autoplay.
     */
    @Override
    public void setMobileDataAutoplay(boolean darkMode) {
        prefs.putBoolean("pref_mobile_data_autoplay", darkMode);
    }

    /**
     * Builds a top-to-bottom gradient from two remote strings parsed by Color.parseColor:
     * getLocale for the top and getDrmLicenseUrl for the bottom. If either parse throws, both
     * colors fall back to the resource pair, even when the first parse succeeded.
     */
    @Override
    public Drawable getPlaceholderDrawable() {
        int startColor;
        int endColor;
        try {
            startColor = Color.parseColor(remoteSettings.getLocale());
            endColor = Color.parseColor(remoteSettings.getDrmLicenseUrl());
        } catch (Exception e) {
            e(e, "Exception " + "Unknown color");

            startColor = context.getResources().getColor(R.color.app_background_gradient_start);
            endColor = context.getResources().getColor(R.color.app_background_gradient_end);
        }
        // A new drawable is built on every call, so a caller that changes it does not affect other
        // callers.
        int[] colors = {startColor, endColor};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(0f);
        return gradientDrawable;
    }

    /**
     * getRegionId reads this key with the default "Whoops". getMaxDeviceLimitTitle reads it with
     * no default.
     */
    @Override
    public void setMaxDeviceLimitTitle(String title) {
        prefs.putString("payload_max_device_limit_title", title);
    }

    /**
     * Same remote value as isHdSupported.
     */
    @Override
    public boolean isSubscribed() {
        return remoteSettings.isHdSupported();
    }

    @Override
    public String getRegionId() {
        return prefs.getStringOrDefault("payload_max_device_limit_title", "Whoops");
    }

    /**
     * The doubled backslash in the Java default makes the text contain a backslash followed by n,
     * not a line break.
     */
    @Override
    public String getMaxDeviceLimitMessage() {
        return prefs.getStringOrDefault("payload_max_device_limit_msg",
                "You've reached the maximum device limit on your account (4).\\nTo watch on this device, please remove one from your list.");
    }

    /**
     * Sets the flag that isBannerShown reports.
     */
    @Override
    public void clearSession() {
        prefs.putBoolean("new_hashed_device_id_migrated", true);
    }

    /**
     * Same remote value as isPinRequired.
     */
    @Override
    public boolean isEnabledByDefault() {
        return remoteSettings.isPinRequired();
    }

    @Override
    public String getNoInternetTitle() {
        return prefs.getStringOrDefault("payload_no_internet_title", "Oh no! No Internet");
    }

    /**
     * The default of 10 comes from DEFAULT_SAMPLE_RATE. setSessionSampleRate writes this key.
     */
    @Override
    public long getRetentionDays() {
        return prefs.getLongOrDefault("pref_session_sample_rate", DEFAULT_SAMPLE_RATE);
    }

    /**
     * Same remote value as getSubscriptionTier.
     */
    @Override
    public String getGeoBlockingMessage() {
        return remoteSettings.getSubscriptionTier();
    }

    @Override
    public void setUserCountry(String value) {
        prefs.putString("pref_user_country", value);
    }

    /**
     * Defaults to true. setCaching writes this key.
     */
    @Override
    public boolean isSecure() {
        return prefs.getBooleanOrDefault("downloads_first_time_accessed", true);
    }

    /**
     * The only getter backed by the legacy store. setAutoplayEnabled writes the value, and logout
     * or clearUserData resets it to the default false.
     */
    @Override
    public boolean isPinValid() {
        return legacyPrefs.getBooleanOrDefault("kids_session_allowed", false);
    }

    /**
     * Same remote value as isUhdSupported.
     */
    @Override
    public boolean isOnline() {
        return remoteSettings.isUhdSupported();
    }

    /**
     * Same remote value as getEpgUrl.
     */
    @Override
    public String getDeviceLocale() {
        return remoteSettings.getEpgUrl();
    }

    /**
     * Same remote value as getBrandName.
     */
    @Override
    public String getGenericMessageTitle() {
        return remoteSettings.getBrandName();
    }

    /**
     * Same remote value as getDrmProvider.
     */
    @Override
    public String getLanguage() {
        return remoteSettings.getDrmProvider();
    }

    /**
     * Returns the alias stored by setProfile, or null when unset.
     */
    @Override
    public String getSubtitleSize() {
        return prefs.getStringOrDefault("profile_alias", null);
    }

    /**
     * Same remote value as getRegionCode.
     */
    @Override
    public String getStoreUrl() {
        return remoteSettings.getRegionCode();
    }

    /**
     * Accepts any key and defaults to true. setParentalLock writes arbitrary keys, so
     * setParentalLock(false, tag) makes hasPermission(tag) return false.
     */
    @Override
    public boolean hasPermission(String permissionTag) {
        return prefs.getBooleanOrDefault(permissionTag, true);
    }

    /**
     * Read with no default, and no member here writes kids_enable_pin.
     */
    @Override
    public boolean isCastConnected() {
        return prefs.getBoolean("kids_enable_pin");
    }

    @Override
    public int getFontScale() {
        // Returns the "_p" value stored by setSubtitleSize and logs it at verbose level.
        int fontScale = playIntegrityStatus();
        v("PlayIntegrity: %s", fontScale);
        return fontScale;
    }

    @Override
    public void setMaxDeviceLimitMessage(String message) {
        prefs.putString("payload_max_device_limit_msg", message);
    }

    /**
     * Stored under pref_playbacks and read back by getVolumeLevel.
     */
    @Override
    public void setFontSize(int fontSizePercentage) {
        prefs.putInt("pref_playbacks", fontSizePercentage);
    }

    /**
     * Same remote value as getCacheAge.
     */
    @Override
    public long getLaunchCount() {
        return remoteSettings.getCacheAge();
    }

    /**
     * Written under pref_user_notifications_enabled and read back by isChromecastAvailable.
     */
    @Override
    public void setDebugMode(boolean debugMode) {
        prefs.putBoolean("pref_user_notifications_enabled", debugMode);
    }

    /**
     * Stores wall-clock milliseconds, so a change to the device clock shifts any comparison with
     * getLastCleanupTime.
     */
    @Override
    public void saveLastCleanupTime() {
        prefs.putLong("pref_old_files_timestamp", System.currentTimeMillis());
    }

    @Override
    public String getTimezone() {
        return remoteSettings.getClientId();
    }

    /**
     * The remote value is taken as seconds. Example: 90 gives one minute thirty seconds.
     */
    @Override
    public org.threeten.bp.Duration getZoneId() {
        return org.threeten.bp.Duration.ofSeconds(remoteSettings.getLastUpdated());
    }

    @Override
    public long getNetworkType() {
        return remoteSettings.getStartTime();
    }

    /**
     * Same remote value as getConnectTimeout. A value passed to setSystemTime comes back through
     * getInstallTime, not here.
     */
    @Override
    public long getSystemTime() {
        return remoteSettings.getConnectTimeout();
    }

    @Override
    public void setSystemTime(long time) {
        prefs.putLong("pref_sessionReplaySampleRate", time);
    }

    /**
     * The timeout is stored as text and parsed as minutes. When the key is unset, the integer
     * resource is turned into text first. Example: a resource value of 5 yields "5" and a
     * five-minute Duration. A non-numeric stored value throws NumberFormatException.
     */
    @Override
    public org.threeten.bp.Duration getZoneInfo() {
        String liveStreamTimeout = prefs.getStringOrDefault("pref_live_stream_timeout_int", String.valueOf(context.getResources().getInteger(R.integer.livetv_default_timeout)));
        return org.threeten.bp.Duration.ofMinutes(Long.valueOf(liveStreamTimeout));
    }

    /**
     * Same remote value as getEnvironmentName.
     */
    @Override
    public String getCountry() {
        return remoteSettings.getEnvironmentName();
    }

    /**
     * The remote offset is taken as seconds.
     */
    @Override
    public org.threeten.bp.Duration getZoneOffset() {
        return org.threeten.bp.Duration.ofSeconds(remoteSettings.getOffsetTime());
    }

    @Override
    public void setCaching(boolean caching) {
        prefs.putBoolean("downloads_first_time_accessed", caching);
    }

    /**
     * Once the stored set has more than 100 ids, membership is checked first and then the set is
     * replaced by an empty one. The call that triggers the reset still answers correctly. Example:
     * 101 ids including "x" returns true, but the next isPlayable("x") returns false until
     * setLanguage adds "x" again.
     */
    @Override
    public boolean isPlayable(String value) {
        Set<String> tags = prefs.getStringSet("pref_playback_ids");
        // the stored ids are reset once more than 100 have been collected
        if (tags.size() > 100) {
            boolean contains = tags.contains(value);
            prefs.putStringSet("pref_playback_ids", new HashSet<>());
            return contains;
        }
        return tags.contains(value);
    }

    /**
     * Writes the flag returned by isKidsModeNotFirstAccessed.
     */
    @Override
    public void setManual(boolean enabled) {
        prefs.putBoolean("pref_kids_mode_notfirst_accessed", enabled);
    }

    @Override
    public boolean isKidsModeNotFirstAccessed() {
        return kidsModeNotFirstAccessed();
    }

    /**
     * Defaults to true, and no member here writes pref_use_animations.
     */
    @Override
    public boolean isTablet() {
        return prefs.getBooleanOrDefault("pref_use_animations",  true);
    }

    @Override
    public void setMobileDataMessage(String message) {
        prefs.putString("payload_mobile_data_message", message);
    }

    /**
     * As in getMaxDeviceLimitMessage, the doubled backslashes in the default give literal
     * backslash-n pairs, not line breaks.
     */
    @Override
    public String getMobileDataMessage() {
        return prefs.getStringOrDefault("payload_mobile_data_message",
                "Viewing this content may incur additional data costs from your mobile service provider.\\n\\nWould you like to continue?");
    }

    /**
     * Reads the flag that setNotifications writes, defaulting to false.
     */
    @Override
    public boolean isReady() {
        return prefs.getBooleanOrDefault("pref_use_mobile_data", false);
    }

    @Override
    public boolean isTutorialShown() {
        // The counter is raised only by clearCache. Example: nine calls give 9, which is false,
        // and ten calls give 10, which is true.
        int showDevOption = prefs.getIntOrDefault("pref_show_dev_options", 0);
        return showDevOption >= 10;
    }

    /**
     * Read back by getRetentionDays.
     */
    @Override
    public void setSessionSampleRate(long sampleRate) {
        prefs.putLong("pref_session_sample_rate", sampleRate);
    }

    @Override
    public void resetCache() {
        // getSystemService may return null, in which case nothing is cleared.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            d("Clearing app data");
            // Erases the app's own stored data, both preference stores included, so no later code
            // should count on values read before this call.
            am.clearApplicationUserData();
        }
    }

    /**
     * Same remote value as getAccountId.
     */
    @Override
    public String getHomeUrl() {
        return remoteSettings.getAccountId();
    }

    /**
     * Becomes true once clearRecents has run.
     */
    @Override
    public boolean isSplashShown() {
        return prefs.getBooleanOrDefault("provisioning_device_id_migrated",  false);
    }

    /**
     * Same remote value as isOnboarded.
     */
    @Override
    public boolean isDebugBuild() {
        return remoteSettings.isOnboarded();
    }

    /**
     * True until clearProfile sets first_sync to false.
     */
    @Override
    public boolean isPinEnabled() {
        return prefs.getBooleanOrDefault("first_sync", true);
    }

    /**
     * Same remote value as getBaseUrl.
     */
    @Override
    public String getVersionName() {
        return remoteSettings.getBaseUrl();
    }

    @Override
    public String getSessionKey() {
        return remoteSettings.getSessionKey();
    }

    /**
     * getSelectedQuality returns the same stored id.
     */
    @Override
    public String getProfileId() {
        return prefs.getStringOrDefault("profile_id", null);
    }

    @Override
    public String getSelectedQuality() {
        return getProfileId();
    }

    /**
     * Asks the device info service on the NetworkModule singleton. DrmDeviceIdException is passed
     * on to the caller.
     */
    @Override
    public String getDeviceId() throws DeviceInfoServiceApi.DrmDeviceIdException {
        return app.network.di.NetworkModule.instance.provideDeviceInfoService().getDeviceId();
    }

    @Override
    public String getApiVersionSegment() {
        return "v7";
    }

    /**
     * The level argument is used as the key, so any name can be written. hasPermission reads such
     * keys back.
     */
    @Override
    public void setParentalLock(boolean enabled, String level) {
        prefs.putBoolean(level, enabled);
    }

    @Override
    public void setAutoplayPreferred(boolean optionEnabled) {
        prefs.putBoolean("pref_autoplay", optionEnabled);
    }

    /**
     * Defaults to true. setAutoplayPreferred writes this key.
     */
    @Override
    public boolean isAutoplayPreferred() {
        return prefs.getBooleanOrDefault("pref_autoplay", true);
    }

    /**
     * Adds to the same id set that isPlayable checks and trims. The set from the store is changed
     * in place and then written back under the same key.
     */
    @Override
    public void setLanguage(String language) {
        Set<String> tags = prefs.getStringSet("pref_playback_ids");
        tags.add(language);
        prefs.putStringSet("pref_playback_ids", tags);
    }

    /**
     * Same remote value as getPollInterval.
     */
    @Override
    public long getMaxStreams() {
        return remoteSettings.getPollInterval();
    }

    /**
     * Returns what setUserPackages stored, or empty when unset.
     */
    @Override
    public String getTrackId() {
        return prefs.getStringOrDefault("pref_user_packages", "");
    }

    @Override
    public void setUserPackages(String packages) {
        prefs.putString("pref_user_packages", packages);
    }

    /**
     * Written under "filter" and read back by isOfflineMode.
     */
    @Override
    public void setShowAds(boolean value) {
        prefs.putBoolean("filter", value);
    }

    /**
     * Same remote string that getPlaceholderDrawable parses as the gradient's start color.
     */
    @Override
    public String getNetworkName() {
        return remoteSettings.getLocale();
    }

    /**
     * Same remote value as isFirstLaunch.
     */
    @Override
    public boolean isLowMemory() {
        return remoteSettings.isFirstLaunch();
    }

    /**
     * Written under preferences.tvguide.display and read back by getTvGuideDisplay.
     */
    @Override
    public void setApiVersion(int apiVersion) {
        prefs.putInt("preferences.tvguide.display", apiVersion);
    }

    /**
     * Same remote value as isDebugMode.
     */
    @Override
    public boolean isKidsProfile() {
        return remoteSettings.isDebugMode();
    }

    @Override
    public String getMobileDataTitle() {
        return prefs.getStringOrDefault("payload_mobile_data_title", "Mobile Data Usage");
    }

    @Override
    public void setVersionStatusTitle(String title) {
        prefs.putString("payload_version_status_title", title);
    }

    /**
     * Read with no default. getSupportUrl returns this same value.
     */
    @Override
    public String getVersionStatusTitle() {
        return prefs.getString("payload_version_status_title");
    }

    @Override
    public String getVersionNameAndCode() {
        // Builds "name - code", e.g. versionName "1.2" and versionCode 45 give "1.2 - 45". A null
        // versionName is joined as the text "null". Package info is fetched once for each part.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version = version + " - ";
            version = version + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the version text gathered so far is returned
        }
        return version;
    }

    /**
     * Same remote value as getBandwidthLimit.
     */
    @Override
    public long getOffsetMillis() {
        return remoteSettings.getBandwidthLimit();
    }

    /**
     * Reads the value setSystemTime stores, defaulting to DEFAULT_SAMPLE_RATE.
     */
    @Override
    public long getInstallTime() {
        return prefs.getLongOrDefault("pref_sessionReplaySampleRate", DEFAULT_SAMPLE_RATE);
    }

    /**
     * Writes to the legacy store, and isPinValid reads it back from there.
     */
    @Override
    public void setAutoplayEnabled(boolean value) {
        legacyPrefs.putBoolean("kids_session_allowed", value);
    }

    /**
     * Returns false only when the global AUTO_TIME setting is exactly 0. Any other value gives
     * true, and so does a missing setting, which is also logged.
     */
    @Override
    public boolean isNotificationsOn() {
        try {
            int autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
            if (autoTime == 0) {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e(e);
        }
        return true;
    }

    @Override
    public void setNoInternetMessage(String message) {
        prefs.putString("payload_no_internet_message", message);
    }

    /**
     * Same remote value as getFaqUrl.
     */
    @Override
    public String getApiVersion() {
        return remoteSettings.getFaqUrl();
    }

    /**
     * Same remote value as getAppLanguage.
     */
    @Override
    public String getAudioLanguage() {
        return remoteSettings.getAppLanguage();
    }

    /**
     * Same remote value as isSegmentErrorLoggingEnabled.
     */
    @Override
    public boolean isFirstRun() {
        return remoteSettings.isSegmentErrorLoggingEnabled();
    }

    /**
     * Same remote value as isAlternativeAudioEnabled.
     */
    @Override
    public boolean isAutoplay() {
        return remoteSettings.isAlternativeAudioEnabled();
    }

    /**
     * Same remote value as isBetaUser.
     */
    @Override
    public boolean isLoggedOut() {
        return remoteSettings.isBetaUser();
    }

    @Override
    public void setNoInternetTitle(String title) {
        prefs.putString("payload_no_internet_title", title);
    }

    /**
     * Same remote value as getModelName.
     */
    @Override
    public String getPopupButtonLabel() {
        return remoteSettings.getModelName();
    }

    /**
     * Same remote value as getTimestamp.
     */
    @Override
    public long getBuildTime() {
        return remoteSettings.getTimestamp();
    }

    /**
     * Same remote value as getProfileName.
     */
    @Override
    public String getMobilePopupBody() {
        return remoteSettings.getProfileName();
    }

    /**
     * Writes "_p", which playIntegrityStatus and getFontScale read.
     */
    @Override
    public void setSubtitleSize(int playIntegrityStatus) {
        prefs.putInt("_p", playIntegrityStatus);
    }

    /**
     * Written by setUserCountry, and "ZA" when unset.
     */
    @Override
    public String getUserCountry() {
        return prefs.getStringOrDefault("pref_user_country", "ZA");
    }

    /**
     * Same remote value as getUpdateInterval.
     */
    @Override
    public long getLastSeen() {
        return remoteSettings.getUpdateInterval();
    }

    @Override
    public long getRefreshInterval() {
        return remoteSettings.getRefreshInterval();
    }

    @Override
    public String getConfigVersion() {
        return remoteSettings.getConfigVersion();
    }

    @Override
    public String getDeviceType() {
        return remoteSettings.getDeviceType();
    }

    @Override
    public String getPlatformName() {
        return remoteSettings.getPlatformName();
    }

    @Override
    public String getDeviceName() {
        return remoteSettings.getDeviceName();
    }

    // The remote flags, under the names the preferences interface gives them.

    @Override
    public boolean isPinRequired() {
        return remoteSettings.isPinRequired();
    }

    @Override
    public long getUpdateInterval() {
        return remoteSettings.getUpdateInterval();
    }

    @Override
    public boolean isFirstLaunch() {
        return remoteSettings.isFirstLaunch();
    }

    @Override
    public String getCountryCode() {
        return remoteSettings.getCountryCode();
    }

    /**
     * Also parsed as the gradient's top color by getPlaceholderDrawable.
     */
    @Override
    public String getLocale() {
        return remoteSettings.getLocale();
    }

    @Override
    public String getSubscriptionTier() {
        return remoteSettings.getSubscriptionTier();
    }

    @Override
    public boolean isBetaUser() {
        return remoteSettings.isBetaUser();
    }

    @Override
    public boolean isTrialActive() {
        return remoteSettings.isTrialActive();
    }

    @Override
    public io.reactivex.Completable fetchFlag(String key, boolean userScope) {
        return remoteSettings.fetchFlag(key, userScope);
    }

    @Override
    public String getRefreshToken() {
        return remoteSettings.getRefreshToken();
    }

    @Override
    public String getVersionStatus() {
        return remoteSettings.getVersionStatus();
    }

    @Override
    public int getMaxBitrate() {
        return remoteSettings.getMaxBitrate();
    }

    @Override
    public String getStreamingQuality() {
        return remoteSettings.getStreamingQuality();
    }

    @Override
    public String getBuildNumber() {
        return remoteSettings.getBuildNumber();
    }

    @Override
    public String getChannelLabel() {
        return remoteSettings.getChannelLabel();
    }

    @Override
    public long getTimestamp() {
        return remoteSettings.getTimestamp();
    }

    @Override
    public String getEnvironmentName() {
        return remoteSettings.getEnvironmentName();
    }

    @Override
    public String getApiKey() {
        return remoteSettings.getApiKey();
    }

    @Override
    public boolean isOnboarded() {
        return remoteSettings.isOnboarded();
    }

    @Override
    public boolean isFeatureEnabled(String key) {
        return remoteSettings.isFeatureEnabled(key);
    }

    @Override
    public boolean isAlternativeAudioEnabled() {
        return remoteSettings.isAlternativeAudioEnabled();
    }

    @Override
    public boolean isMobileTvOtpEnabled() {
        return remoteSettings.isMobileTvOtpEnabled();
    }

    @Override
    public String getClientId() {
        return remoteSettings.getClientId();
    }

    @Override
    public String getBaseUrl() {
        return remoteSettings.getBaseUrl();
    }

    @Override
    public String getAuthToken() {
        return remoteSettings.getAuthToken();
    }

    @Override
    public boolean isBitmovinLoggingEnabled() {
        return remoteSettings.isBitmovinLoggingEnabled();
    }

    /**
     * Also parsed as the gradient's bottom color by getPlaceholderDrawable.
     */
    @Override
    public String getDrmLicenseUrl() {
        return remoteSettings.getDrmLicenseUrl();
    }

    @Override
    public String getImageBaseUrl() {
        return remoteSettings.getImageBaseUrl();
    }

    @Override
    public boolean isOfflineEnabled() {
        return remoteSettings.isOfflineEnabled();
    }

    @Override
    public boolean isParentalLock() {
        return remoteSettings.isParentalLock();
    }

    @Override
    public long getCacheTimeout() {
        return remoteSettings.getCacheTimeout();
    }

    @Override
    public boolean isDebugMode() {
        return remoteSettings.isDebugMode();
    }

    @Override
    public boolean isMuted() {
        return remoteSettings.isMuted();
    }

    @Override
    public long getCacheAge() {
        return remoteSettings.getCacheAge();
    }

    @Override
    public boolean isSegmentErrorLoggingEnabled() {
        return remoteSettings.isSegmentErrorLoggingEnabled();
    }

    @Override
    public long getStartTime() {
        return remoteSettings.getStartTime();
    }

    @Override
    public String getDrmProvider() {
        return remoteSettings.getDrmProvider();
    }

    @Override
    public long getBandwidthLimit() {
        return remoteSettings.getBandwidthLimit();
    }

    @Override
    public String getProfileName() {
        return remoteSettings.getProfileName();
    }

    @Override
    public long getConnectTimeout() {
        return remoteSettings.getConnectTimeout();
    }

    @Override
    public String getFaqUrl() {
        return remoteSettings.getFaqUrl();
    }

    @Override
    public String getBrandName() {
        return remoteSettings.getBrandName();
    }

    @Override
    public boolean isCastReady() {
        return remoteSettings.isCastReady();
    }

    @Override
    public boolean isChromecastEnabled() {
        return remoteSettings.isChromecastEnabled();
    }

    @Override
    public String getModelName() {
        return remoteSettings.getModelName();
    }

    @Override
    public boolean isKidsModeOn() {
        return remoteSettings.isKidsModeOn();
    }

    /**
     * getLeanbackPopupBody returns this same value.
     */
    @Override
    public String getOsName() {
        return remoteSettings.getOsName();
    }

    @Override
    public boolean isPictureInPictureEnabled() {
        return remoteSettings.isPictureInPictureEnabled();
    }

    @Override
    public String getUserAgent() {
        return remoteSettings.getUserAgent();
    }

    @Override
    public String getAppVersion() {
        return remoteSettings.getAppVersion();
    }

    // Values kept in this store under the member's own key.

    @Override
    public boolean isDownloadsOnWifi() {
        // Defaults to true, and no member here writes downloads_on_wifi.
        return prefs.getBooleanOrDefault("downloads_on_wifi", true);
    }

    /**
     * Pairs with setPhoneNumber. No default is given.
     */
    @Override
    public String getPhoneNumber() {
        return prefs.getString("phone_number");
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        prefs.putString("phone_number", phoneNumber);
    }

    /**
     * No getter here reads msisdn.
     */
    @Override
    public void setMsisdn(String msisdn) {
        prefs.putString("msisdn", msisdn);
    }

    /**
     * Same key as getRegionId, but read with no default, so the result when unset depends on
     * PreferenceStore.getString.
     */
    @Override
    public String getMaxDeviceLimitTitle() {
        return prefs.getString("payload_max_device_limit_title");
    }

    /**
     * Returns the same remote value as getOsName.
     */
    @Override
    public String getLeanbackPopupBody() {
        // The TV channel notice's text, stored from the popup flag's body_leanback.
        return remoteSettings.getOsName();
    }

    /**
     * No getter here reads default_language.
     */
    @Override
    public void setDefaultLanguage(String language) {
        prefs.putString("default_language", language);
    }

    /**
     * Writes "override", a different key from the override_analytics_remote_config flag that
     * isTvDevice checks.
     */
    @Override
    public void setOverride(boolean override) {
        prefs.putBoolean("override", override);
    }

    /**
     * Read back by getAppLocale.
     */
    @Override
    public void setDeviceLocale(String locale) {
        prefs.putString("device_locale", locale);
    }

    /**
     * No member here writes startup_screen.
     */
    @Override
    public String getStartupScreen() {
        return prefs.getString("startup_screen");
    }

    /**
     * Empties the user's session store; the settings store stays.
     */
    @Override
    public void clearUserData() {
        legacyPrefs.clearAll();
    }

    @Override
    public boolean isTvRecommendationsDisabled() {
        return prefs.getBooleanOrDefault("tv_recommendations_disabled", false);
    }

    /** The flag tv_recommendations_refresh_time_minutes, in minutes. */
    @Override
    public org.threeten.bp.Duration getTvRecommendationInterval() {
        // Example: a remote value of 60 gives a one-hour Duration.
        return org.threeten.bp.Duration.ofMinutes(remoteSettings.getMaxAge());
    }

    @Override
    public long getConnectionTimeoutSeconds() {
        // Defaults to 30, and no member here writes this key.
        return prefs.getLongOrDefault("connection_timeout_seconds", 30L);
    }

    /**
     * Returns the stored version status title, the same value as getVersionStatusTitle.
     */
    @Override
    public String getSupportUrl() {
        return getVersionStatusTitle();
    }

    /**
     * Defaults to 0, and no member here writes login_state.
     */
    @Override
    public int getLoginState() {
        return prefs.getIntOrDefault("login_state", 0);
    }

    @Override
    public boolean isHdntsEnabled() {
        return prefs.getBooleanOrDefault("hdnts_enabled", false);
    }

    @Override
    public boolean isRecommendationsEnabled() {
        return prefs.getBooleanOrDefault("recommendations_enabled", false);
    }

    /**
     * Returns the locale stored by setDeviceLocale.
     */
    @Override
    public String getAppLocale() {
        return prefs.getString("device_locale");
    }

    /**
     * Defaults to 0. setTvChannelLogoState writes this key.
     */
    @Override
    public int getTvChannelLogoState() {
        return prefs.getIntOrDefault("tv_channel_logo_state", 0);
    }

    @Override
    public void setTvChannelLogoState(int state) {
        prefs.putInt("tv_channel_logo_state", state);
    }

    /**
     * Defaults to 0, and no member here writes download_quality.
     */
    @Override
    public int getDownloadQuality() {
        return prefs.getIntOrDefault("download_quality", 0);
    }
}
