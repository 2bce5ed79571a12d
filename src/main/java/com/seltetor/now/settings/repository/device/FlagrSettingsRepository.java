/*
 * Serves app settings from the default shared preferences and refreshes them from a remote flag
 * service. fetchFlag gets a response through loadFlagrResponse, which calls flagrService on the io
 * scheduler and maps the result to FlagrResponseItem on the computation scheduler. It then walks
 * every config item, matching its key case-insensitively, and writes the value or payload entries
 * either into the preferences field or into the AppPreferences instance from NetworkModule. When
 * the loop ends it posts all items on the EventBus. The getters only read the preferences field,
 * so they return their built-in defaults until a fetch has stored the matching key.
 */
package com.seltetor.now.settings.repository.device;

import android.content.Context;
import android.text.TextUtils;

import com.seltetor.now.android.common.app.AppSingletons;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.model.flagr.FlagrConfigItem;
import com.seltetor.now.android.model.flagr.FlagrResponseItem;
import com.seltetor.now.settings.repository.AppPreferences;
import com.seltetor.now.settings.repository.FlagSettings;
import com.seltetor.now.settings.repository.api.service.FlagrService;
import com.seltetor.now.settings.repository.flagr.dto.EntityContext;
import com.seltetor.now.settings.repository.flagr.dto.FlagrConfig;
import com.seltetor.now.settings.repository.flagr.dto.FlagrConfigsResponse;
import com.seltetor.now.settings.repository.flagr.dto.FlagrRequest;
import app.flagr.model.FlagrConfigStore;
import app.network.di.NetworkModule;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FlagrSettingsRepository implements FlagSettings {
    /**
     * The single store that every getter reads and that fetchFlag and the save helpers write.
     * Writes made during a fetch are visible to later getter calls on this instance.
     */
    private final app.analytics.AppPreferences preferences;
    private final FlagrService flagrService;

    public FlagrSettingsRepository(Context context, FlagrService flagrService) {
        // The preferences are opened in DEFAULT_SHARED mode, so stored flags stay available to
        // later reads without a new fetch.
        preferences = new app.analytics.AppPreferences(context, app.analytics.AppPreferences.PrefsMode.DEFAULT_SHARED);
        this.flagrService = flagrService;
    }

    @Override
    public boolean isFirstLaunch() {
        // Reads the boolean that fetchFlag stores from the "exoplayer_dvr_config" flag value. It
        // is false until that flag has been fetched.
        return preferences.getBooleanOrDefault("exoplayer_dvr_config", false);
    }

    @Override
    public boolean isOnboarded() {
        // Reads "dmp_enabled", which saveDmpEnabled writes only when the flag value is non-empty.
        // The default is true.
        return preferences.getBooleanOrDefault("dmp_enabled", true);
    }

    @Override
    public boolean isMuted() { return preferences.getBooleanOrDefault("my_dstv_app_link_enabled", true); }

    @Override
    public boolean isTrialActive() {
        // Reads the boolean saved from the "ssai_enabled" flag value. The same flag's payload also
        // fills "product", "scheduling", "gdpr" and "status".
        return preferences.getBooleanOrDefault("ssai_enabled", false);
    }

    @Override
    public boolean isBetaUser() {
        // Reads "picture_in_picture_enabled", the same key and default (true) as
        // isPictureInPictureEnabled.
        return preferences.getBooleanOrDefault("picture_in_picture_enabled", true);
    }

    @Override
    public String getEpgUrl() {
        // Reads "status". It is filled from an "ssai_enabled" payload entry whose key contains
        // "status", and is empty until then.
        return preferences.getStringOrDefault("status", "");
    }

    @Override
    public String getFaqUrl() {
        // The stored value comes from the remote key "faqs_url". fetchFlag saves it under
        // "faq_url_android", the key read here.
        return preferences.getStringOrDefault("faq_url_android", "https://streaming.example/android/faqs/index.html");
    }

    @Override
    public String getBrandName() {
        // Reads the generic message title. applyGenericMessagePayload and saveGenericMessageTitle
        // store it from a "generic_message" payload.
        return preferences.getStringOrDefault("payload_generic_message_title", "Whoops");
    }

    @Override
    public String getPlatformId() {
        // Reads the title taken from a "geoblocking_message" payload entry whose key contains
        // "title".
        return preferences.getStringOrDefault("geo_blocking_title", "We're Sorry");
    }

    @Override
    public String getUserAgent() {
        // Reads "variant", which holds the flag value of the "exoplayer_config" item. It defaults
        // to "default".
        return preferences.getStringOrDefault("variant", "default");
    }

    @Override
    public String getTermsUrl() {
        // Reads the URL that fetchFlag stores directly from the "tcs_url" flag value.
        return preferences.getStringOrDefault("tcs_url", "https://streaming.example/termsAndConditions/index.html");
    }

    @Override
    public long getBandwidthLimit() {
        // Reads "minBufferMs", parsed from the "exoplayer_config" payload. It defaults to 50000.
        return preferences.getLongOrDefault("minBufferMs", 50000);
    }

    @Override
    public String getRegionCode() {
        // No code in this class writes "push_notifications_description", so only the default text
        // is returned unless something else has stored it.
        return preferences.getStringOrDefault("push_notifications_description", "Get updates on your favourite shows, movies and sport.");
    }

    @Override
    public String getLocale() {
        // Reads the string saved from the "app_background_gradient_start" flag value.
        return preferences.getStringOrDefault("app_background_gradient_start", "#181818");
    }

    @Override
    public String getClientId() {
        // Reads "product", which an "ssai_enabled" payload entry whose key contains "product"
        // writes.
        return preferences.getStringOrDefault("product", "Viewline");
    }

    @Override
    public String getApiKey() {
        // Reads "gdpr" from the "ssai_enabled" payload. It defaults to "0".
        return preferences.getStringOrDefault("gdpr", "0");
    }

    @Override
    public String getBaseUrl() {
        // Reads "delay". Both the "watch_button_enabled" and "continue_watching_enabled" payloads
        // write this key, so the item processed later wins. getBuildNumber reads the same key with
        // the same default.
        return preferences.getStringOrDefault("delay", "1000");
    }

    @Override
    public Long getExpiryTime() {
        // Same key and default as getOffsetTime. fetchFlag parses it with Long.parseLong from the
        // "player_skip_time_seconds" flag value.
        return preferences.getLongOrDefault("player_skip_time_seconds", 10);
    }

    @Override
    public boolean isDebugMode() {
        // Reads the boolean saved from the "report_button_clicks" flag. It defaults to true.
        return preferences.getBooleanOrDefault("report_button_clicks", true);
    }

    @Override
    public boolean isKidsModeOn() {
        // Reads the boolean saved from the "enable_leanback_streama" flag. It defaults to true.
        return preferences.getBooleanOrDefault("enable_leanback_streama", true);
    }

    @Override
    public Long getMaxAge() {
        // Reads the refresh time stored by fetchFlag from the matching flag. The default is 60.
        return preferences.getLongOrDefault("tv_recommendations_refresh_time_minutes", 60L);
    }

    @Override
    public long getCacheAge() {
        // Reads "maxBufferMs", parsed from the "exoplayer_config" payload. It defaults to 50000.
        return preferences.getLongOrDefault("maxBufferMs", 50000);
    }

    @Override
    public boolean isBitmovinLoggingEnabled() {
        return preferences.getBooleanOrDefault("enable_bitmovin_logging", false);
    }

    @Override
    public String getVersionStatus() {
        // Returns the raw "version_status" flag value. It has no default here, so an unfetched
        // value is whatever getString yields for a missing key.
        return preferences.getString("version_status");
    }

    @Override
    public boolean isUhdSupported() {
        // Reads the boolean saved from the "autoplay_enabled" flag value.
        return preferences.getBooleanOrDefault("autoplay_enabled", false);
    }

    @Override
    public boolean isHdSupported() {
        // Reads the boolean saved from the "skip_ad_for_bkmrk" flag value.
        return preferences.getBooleanOrDefault("skip_ad_for_bkmrk", false);
    }

    @Override
    public String getImageBaseUrl() {
        // Reads "resume", which a "watch_button_enabled" payload entry whose key contains "resume"
        // writes.
        return preferences.getString("resume");
    }

    @Override
    public String getEnvironmentName() {
        // No code in this class writes "push_notifications_text", so the default text is returned
        // unless something else has stored it.
        return preferences.getStringOrDefault("push_notifications_text", "Allow Notifications");
    }

    @Override
    public String getStreamingQuality() {
        // Reads "watch_again", filled from the "watch_button_enabled" payload.
        return preferences.getString("watch_again");
    }

    @Override
    public String getSubscriptionTier() {
        // Reads the message taken from a "geoblocking_message" payload entry whose key contains
        // "message".
        return preferences.getStringOrDefault("geo_blocking_message",
                "Viewline content is currently not available in your location.\n\nSeeing this message in error? Please contact us for more details.");
    }

    /**
     * Checks whether featureName appears in the "player_popup_channels" JSON array that
     * savePlayerPopupConfig stores from the "channels" payload entry.
     */
    @Override
    public boolean isFeatureEnabled(String featureName) {
        List<String> featureList = null;
        String featureData = preferences.getString("player_popup_channels");
        try {
            // Jackson parses the stored text as a String array, and a new ObjectMapper is built on
            // each call. For example, stored ["a","b"] gives true for "a" and false for "A",
            // because List.contains uses case-sensitive equals.
            featureList = Arrays.asList(new ObjectMapper().readValue(featureData, String[].class));
        } catch (IOException e) {
            // A parse failure is only logged, and featureList stays null, so the method returns
            // false.
            timber.log.Timber.e(e);
        }
        if (featureList != null && featureList.contains(featureName)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isChromecastEnabled() {
        // Reads "dai_preroll_linear", which saveDaiPrerollLinear writes only for a non-empty flag
        // value. The default is true.
        return preferences.getBooleanOrDefault("dai_preroll_linear", true);
    }

    @Override
    public boolean isOfflineEnabled() { return preferences.getBoolean("remote_recording");}

    @Override
    public boolean isSegmentErrorLoggingEnabled() {
        // Reads the boolean saved from the "enable_segment_error_logging" flag. It defaults to
        // true.
        return preferences.getBooleanOrDefault("enable_segment_error_logging", true);
    }

    @Override
    public String getBuildNumber() {
        // Reads the same "delay" key and default as getBaseUrl.
        return preferences.getStringOrDefault("delay", "1000");
    }

    @Override
    public boolean isNotificationsEnabled() {
        // Reads the boolean saved from the "continue_watching_enabled" flag value.
        return preferences.getBooleanOrDefault("continue_watching_enabled", false);
    }

    @Override
    public boolean isPinRequired() {
        // Reads the boolean saved from the "enable_quick_actions" flag value.
        return preferences.getBooleanOrDefault("enable_quick_actions", false);
    }

    @Override
    public String getDrmLicenseUrl() {
        // Reads the string saved from the "app_background_gradient_end" flag value.
        return preferences.getStringOrDefault("app_background_gradient_end", "#181818");
    }

    @Override
    public String getCountryCode() {
        // Reads the "title_mobile" entry that savePlayerPopupConfig stores.
        return preferences.getString("player_mobile_popup_title");
    }

    @Override
    public String getChannelLabel() {
        // Reads the "title_leanback" entry that savePlayerPopupConfig stores.
        return preferences.getString("player_leanback_popup_title");
    }

    @Override
    public String getAppLanguage() {
        // Reads "overlay_display_percentage" from the "autoplay_enabled" payload. It is kept as a
        // string with the default "98.6".
        return preferences.getStringOrDefault("overlay_display_percentage", "98.6");
    }

    @Override
    public String getModelName() {
        // Reads the "button" entry that savePlayerPopupConfig stores.
        return preferences.getString("player_popup_button");
    }

    @Override
    public String getOsName() {
        // Reads the "body_leanback" entry that savePlayerPopupConfig stores.
        return preferences.getString("player_popup_body_leanback");
    }

    @Override
    public boolean isAlternativeAudioEnabled() {
        // Reads the boolean saved from the "alternative_audio_enabled" flag.
        return preferences.getBooleanOrDefault("alternative_audio_enabled", false);
    }

    @Override
    public boolean isMobileTvOtpEnabled() {
        // Reads the boolean saved from the "mobile_tv_otp" flag.
        return preferences.getBooleanOrDefault("mobile_tv_otp", false);
    }

    @Override
    public int getMaxBitrate() {
        // fetchFlag stores "read_timeout_seconds" through Integer.parseInt, so the stored long
        // fits in an int and the cast keeps its value. The default is 30.
        return (int) preferences.getLongOrDefault("read_timeout_seconds", 30);
    }

    @Override
    public boolean isSubtitlesEnabled() { return preferences.getBooleanOrDefault("analytics_segment", true); }

    @Override
    public String getAccountId() {
        // Reads "watch", filled only by a "watch_button_enabled" payload entry whose key equals
        // "watch" ignoring case.
        return preferences.getString("watch");
    }

    @Override
    public Long getLastUpdated() {
        // Reads the heartbeat value stored by fetchFlag. It defaults to 60.
        return preferences.getLongOrDefault("player_heartbeat_seconds", 60);
    }

    @Override
    public String getProfileName() {
        // Reads the "body_mobile" entry that savePlayerPopupConfig stores.
        return preferences.getString("player_popup_body_mobile");
    }

    @Override
    public long getTimestamp() {
        // Reads "minOffsetMs" from the "exoplayer_dvr_config" payload, with no default.
        return preferences.getLong("minOffsetMs");
    }

    @Override
    public long getUpdateInterval() { return preferences.getLongOrDefault("bufferForPlaybackMs", 2500);  }

    @Override
    public long getPollInterval() {
        // Reads "bufferForPlaybackAfterRebufferMs" from the "exoplayer_config" payload. It
        // defaults to 5000.
        return preferences.getLongOrDefault("bufferForPlaybackAfterRebufferMs", 5000);
    }

    /**
     * Reads "maxOffsetMs" from the "exoplayer_dvr_config" payload, with no default.
     */
    @Override
    public long getCacheTimeout() { return preferences.getLong("maxOffsetMs");  }

    /**
     * Reads "targetOffsetMs" from the "exoplayer_dvr_config" payload, with no default.
     */
    @Override
    public long getConnectTimeout() { return preferences.getLong("targetOffsetMs");  }

    /**
     * Reads "scheduling" from the "ssai_enabled" payload. It defaults to "Linear".
     */
    @Override
    public String getDrmProvider() { return preferences.getStringOrDefault("scheduling", "Linear");  }

    /**
     * Reads the generic message body that saveGenericMessageMessage writes.
     */
    @Override
    public String getAuthToken() { return preferences.getStringOrDefault("payload_generic_message_message", "Looks like something went wrong.\nPlease try again."); }

    /**
     * Reads the same "video_quality" key as getVideoQualityConfig. It is filled from the payload's
     * "items" entry, not from the flag value.
     */
    @Override
    public String getRefreshToken() { return preferences.getStringOrDefault("video_quality", "");  }

    @Override
    public long getStartTime() {
        // Reads "countdown", parsed as a long by saveAutoplayPayload. It defaults to 10.
        return preferences.getLongOrDefault("countdown", 10L);
    }

    @Override
    public boolean isCastReady() {
        // Reads the boolean saved from the "exoplayer_prioritize_time" flag.
        return preferences.getBooleanOrDefault("exoplayer_prioritize_time", false);
    }

    @Override
    public boolean isParentalLock() { return preferences.getBooleanOrDefault("wme_enabled", true);  }
    /**
     * Fetches the flags and persists the known keys. The returned Completable does nothing until
     * it is subscribed. Network errors arrive as onError, and failures inside single items are
     * only logged.
     */
    @Override
    public io.reactivex.Completable fetchFlag(String identifier, boolean useDeviceId) {

        io.reactivex.Completable data = null;
        try {

            data = loadFlagrResponse(identifier, useDeviceId)
                    .flatMapCompletable(response -> {

                        // toFlagrResponseItem always builds a non-null list. An empty or null
                        // response therefore loops zero times and still posts the event.
                        List<FlagrConfigItem> flagrConfigItemList = response.getFlagrConfigItems();

                        for (FlagrConfigItem flagrConfigItem : flagrConfigItemList) {

                            // Each item has its own try. A failing item is logged, and the loop
                            // moves on to the next item. Each key matches at most one branch
                            // below, so only that item's writes are lost.
                            try {
                                String key = flagrConfigItem.getFlagKey();
                                String value = flagrConfigItem.getFlagValue();

                                // Keys are compared ignoring case. For example,
                                // "ENABLE_SEGMENT_ERROR_LOGGING" is stored under the lower-case
                                // key that the getter reads. Boolean.parseBoolean gives true only
                                // for "true" in any case, so any other text stores false.
                                if ("enable_segment_error_logging".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("enable_segment_error_logging", Boolean.parseBoolean(value));
                                }

                                if ("report_button_clicks".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("report_button_clicks", Boolean.parseBoolean(value));
                                }

                                if ("tv_recommendations_refresh_time_minutes".equalsIgnoreCase(key)) {
                                    preferences.putLong("tv_recommendations_refresh_time_minutes", Long.parseLong(value));
                                }

                                if ("app_version_check_timeout_ms".equalsIgnoreCase(key)) {
                                    preferences.putLong("app_version_check_timeout_ms", Long.parseLong(value));
                                }

                                if ("player_heartbeat_seconds".equalsIgnoreCase(key)) {
                                    preferences.putLong("player_heartbeat_seconds", Long.parseLong(value));
                                }

                                if ("app_background_gradient_start".equalsIgnoreCase(key)) {
                                    preferences.putString("app_background_gradient_start", value);
                                }

                                if ("app_background_gradient_end".equalsIgnoreCase(key)) {
                                    preferences.putString("app_background_gradient_end", value);
                                }

                                if ("picture_in_picture_enabled".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("picture_in_picture_enabled", Boolean.parseBoolean(value));
                                }

                                // The remote key "faqs_url" is stored under "faq_url_android", the
                                // key that getFaqUrl reads.
                                if ("faqs_url".equalsIgnoreCase(key)) {
                                    preferences.putString("faq_url_android", value);
                                }

                                if ("player_skip_time_seconds".equalsIgnoreCase(key)) {
                                    preferences.putLong("player_skip_time_seconds", Long.parseLong(value));
                                }

                                if ("read_timeout_seconds".equalsIgnoreCase(key)) {
                                    // Integer.parseInt limits the value to the int range before it
                                    // is widened to long. A larger number throws and is dropped,
                                    // which keeps getMaxBitrate's int cast from losing digits.
                                    preferences.putLong("read_timeout_seconds", Integer.parseInt(value));
                                }

                                if ("connection_timeout_seconds".equalsIgnoreCase(key)) {
                                    preferences.putLong("connection_timeout_seconds", Integer.parseInt(value));
                                }

                                if ("min_app_rating".equalsIgnoreCase(key)) {
                                    preferences.putString("min_app_rating", value);
                                }

                                if ("mobile_tv_otp".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("mobile_tv_otp", Boolean.parseBoolean(value));
                                }

                                if ("enable_bitmovin_logging".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("enable_bitmovin_logging", Boolean.parseBoolean(value));
                                }

                                if ("enable_quick_actions".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("enable_quick_actions", Boolean.parseBoolean(value));
                                }

                                if ("video_quality".equalsIgnoreCase(key)) {
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    if(payload != null) {
                                        // The "items" entry is cast to String. A non-string value
                                        // throws ClassCastException, which the per-item catch
                                        // logs.
                                        preferences.putString("video_quality", (String) payload.get("items"));
                                    }
                                }

                                if ("concurrency_check_interval_seconds".equalsIgnoreCase(key)) {
                                    preferences.putLong("concurrency_check_interval_seconds", Long.parseLong(value));
                                }

                                if ("remote_recording".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("remote_recording", Boolean.parseBoolean(value));
                                }

                                if ("skip_ad_for_bkmrk".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("skip_ad_for_bkmrk", Boolean.parseBoolean(value));
                                }

                                if ("device_limit_message".equalsIgnoreCase(key)) {
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    if(payload != null) {
                                        // The title and message go to the AppPreferences from
                                        // NetworkModule, not to the local preferences.
                                        applyDeviceLimitMessage(payload);
                                    }
                                }

                                if ("version_status".equalsIgnoreCase(key)) {
                                    // The flag value is saved before the payload is applied. A
                                    // failure in the payload step still leaves "version_status"
                                    // stored.
                                    preferences.putString("version_status", value);
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    if(payload != null) {
                                        applyVersionStatusPayload(payload);
                                    }
                                }

                                if ("mobile_data_message".equalsIgnoreCase(key)) {
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    if(payload != null) {
                                        applyMobileDataMessage(payload);
                                    }
                                }

                                if ("ssai_enabled".equalsIgnoreCase(key)) {
                                    // The boolean is saved first. The payload is not null-checked,
                                    // so a null payload ends this item in the per-item catch after
                                    // the boolean is already stored.
                                    preferences.putBoolean("ssai_enabled", Boolean.parseBoolean(value));
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    for (Map.Entry<String, Object> entry : payload.entrySet()) {
                                        String valuePayload = String.valueOf(entry.getValue());
                                        // The checks use substring matching in an else-if chain,
                                        // so each entry writes at most one key. For example, an
                                        // entry named "product_status" only sets "product". Empty
                                        // values are skipped.
                                        if (entry.getKey().contains("product") && !TextUtils.isEmpty(valuePayload)) {
                                            preferences.putString("product", valuePayload);
                                        } else if (entry.getKey().contains("scheduling") && !TextUtils.isEmpty(valuePayload)) {
                                            preferences.putString("scheduling", valuePayload);
                                        } else if (entry.getKey().contains("gdpr") && !TextUtils.isEmpty(valuePayload)) {
                                            preferences.putString("gdpr", valuePayload);
                                        } else if (entry.getKey().contains("status") && !TextUtils.isEmpty(valuePayload)) {
                                            preferences.putString("status", valuePayload);
                                        }
                                    }
                                }

                                if ("geoblocking_message".equalsIgnoreCase(key)) {
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    if (payload != null) {
                                        for (Map.Entry<String, Object> entry : payload.entrySet()) {
                                            String valuePayload = String.valueOf(entry.getValue());
                                            // The two checks here are independent, so a key
                                            // containing both "title" and "message" writes both
                                            // strings.
                                            if (entry.getKey().contains("title") && !TextUtils.isEmpty(valuePayload)) {
                                                preferences.putString("geo_blocking_title", valuePayload);
                                            }
                                            if (entry.getKey().contains("message") && !TextUtils.isEmpty(valuePayload)) {
                                                preferences.putString("geo_blocking_message", valuePayload);
                                            }
                                        }
                                    }
                                }

                                if ("tcs_url".equalsIgnoreCase(key)) {
                                    preferences.putString("tcs_url", value);
                                }

                                if ("generic_message".equalsIgnoreCase(key)) {
                                    // The raw flag value goes under "generic_message". The
                                    // payload's title and message go to the keys that getBrandName
                                    // and getAuthToken read.
                                    preferences.putString("generic_message", value);
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    if(payload != null) {
                                        applyGenericMessagePayload(payload);
                                    }
                                }

                                if ("no_internet_message".equalsIgnoreCase(key)) {
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    if(payload != null) {
                                        applyNoInternetMessage(payload);
                                    }
                                }

                                if ("enable_leanback_streama".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("enable_leanback_streama", Boolean.parseBoolean(value));
                                }

                                if ("watch_button_enabled".equalsIgnoreCase(key)){
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    for (Map.Entry<String, Object> entry : payload.entrySet()) {
                                        String valuePayload = String.valueOf(entry.getValue());
                                        // Order matters. "watch_again" fails the "resume" test and
                                        // the exact "watch" test, then matches the third branch.
                                        // "watch" itself stops at the exact match.
                                        if (entry.getKey().contains("resume") && !TextUtils.isEmpty(valuePayload)) {
                                            preferences.putString("resume", valuePayload);
                                        } else if (entry.getKey().equalsIgnoreCase("watch") && !TextUtils.isEmpty(valuePayload)) {
                                            preferences.putString("watch", valuePayload);
                                        } else if (entry.getKey().contains("watch_again") && !TextUtils.isEmpty(valuePayload)) {
                                            preferences.putString("watch_again", valuePayload);
                                        } else if (entry.getKey().contains("delay") && !TextUtils.isEmpty(valuePayload)) {
                                            preferences.putString("delay", valuePayload);
                                        }
                                    }
                                }

                                if ("exoplayer_config".equalsIgnoreCase(key)) {
                                    // The flag value becomes "variant" whether or not the payload
                                    // parses.
                                    preferences.putString("variant", value);
                                    Map<String, Object> jsonResonseMap = flagrConfigItem.getPayloadItem();
                                    if (!jsonResonseMap.isEmpty()) {
                                        for (Map.Entry<String, Object> entry : jsonResonseMap.entrySet()) {
                                            // Every payload value is cast and parsed as a long
                                            // before its key is checked. One non-numeric or
                                            // non-string entry throws and stops the remaining
                                            // entries of this item, while entries already written
                                            // stay.
                                            long longVal = Long.parseLong((String) entry.getValue());
                                            if (entry.getKey().contains("bufferForPlaybackMs")) {
                                                preferences.putLong("bufferForPlaybackMs", longVal);
                                            } else if (entry.getKey().contains("minBufferMs")) {
                                                preferences.putLong("minBufferMs", longVal);
                                            } else if (entry.getKey().contains("maxBufferMs")) {
                                                preferences.putLong("maxBufferMs", longVal);
                                            } else if (entry.getKey().contains("bufferForPlaybackAfterRebufferMs")) {
                                                preferences.putLong("bufferForPlaybackAfterRebufferMs", longVal);
                                            }
                                        }
                                    }

                                }


                                if ("autoplay_enabled".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("autoplay_enabled", Boolean.parseBoolean(value));
                                    Map<String, Object> jsonResponseMap = flagrConfigItem.getPayloadItem();
                                    // A null payload makes isEmpty throw, and the item ends in the
                                    // per-item catch after the boolean is saved.
                                    if (!jsonResponseMap.isEmpty()) {
                                        saveAutoplayPayload(jsonResponseMap);
                                    }
                                }

                                if ("continue_watching_enabled".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("continue_watching_enabled", Boolean.parseBoolean(value));
                                    Map<String, Object> jsonResponseMap = flagrConfigItem.getPayloadItem();
                                    // As with autoplay, the boolean is written before the payload
                                    // is touched, so a payload failure keeps the new flag value.
                                    if (!jsonResponseMap.isEmpty()) {
                                        saveContinueWatchingPayload(jsonResponseMap);
                                    }
                                }

                                if ("exoplayer_prioritize_time".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("exoplayer_prioritize_time", Boolean.parseBoolean(value));
                                }

                                if ("wme_enabled".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("wme_enabled", Boolean.parseBoolean(value));
                                }

                                if ("player_popup_configuration".equalsIgnoreCase(key)) {
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    if(payload != null) {
                                        // Only the payload entries that are present overwrite
                                        // their keys. The "channels" entry feeds isFeatureEnabled.
                                        savePlayerPopupConfig(payload);
                                    }
                                }

                                if ("exoplayer_dvr_config".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("exoplayer_dvr_config", Boolean.parseBoolean(value));
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    if(payload != null) {
                                        for (Map.Entry<String, Object> entry : payload.entrySet()) {
                                            String entryKey = entry.getKey();
                                            // The value is parsed before the key test, so any
                                            // non-numeric entry throws even if its key is ignored.
                                            // Keys are matched exactly, ignoring case, not by
                                            // substring.
                                            long longVal = Long.parseLong((String) entry.getValue());
                                            if ("maxOffsetMs".equalsIgnoreCase(entryKey)) {
                                                preferences.putLong("maxOffsetMs", longVal);
                                            } else if ("minOffsetMs".equalsIgnoreCase(entryKey)) {
                                                preferences.putLong("minOffsetMs", longVal);
                                            } else if ("targetOffsetMs".equalsIgnoreCase(entryKey)) {
                                                preferences.putLong("targetOffsetMs", longVal);
                                            }
                                        }
                                    }

                                }

                                if ("mon_config".equalsIgnoreCase(key)) {
                                    Map<String, Object> payload = flagrConfigItem.getPayloadItem();
                                    if(payload != null) {
                                        // Sample rates go to the NetworkModule AppPreferences, and
                                        // the choice depends on its track id.
                                        applyMonConfig(payload);
                                    }
                                }

                                if ("dmp_enabled".equalsIgnoreCase(key)) {
                                    String expVal = flagrConfigItem.getFlagValue();
                                    // An empty flag value leaves the stored "dmp_enabled"
                                    // unchanged instead of storing false.
                                    if (!TextUtils.isEmpty(expVal)) {
                                        saveDmpEnabled(expVal);
                                    }
                                }

                                if ("dai_preroll_linear".equalsIgnoreCase(key)) {
                                    String expVal = flagrConfigItem.getFlagValue();
                                    // An empty flag value leaves "dai_preroll_linear" unchanged.
                                    if (!TextUtils.isEmpty(expVal)) {
                                        saveDaiPrerollLinear(expVal);
                                    }
                                }

                                if ("alternative_audio_enabled".equalsIgnoreCase(key)) {
                                    preferences.putBoolean("alternative_audio_enabled", Boolean.parseBoolean(value));
                                }
                            } catch (Exception e) {
                                timber.log.Timber.e(e);
                            }
                        }

                        // Post an event to event bus
                        FlagrConfigStore flagrConfigStore = new FlagrConfigStore();
                        // All fetched items are posted, including ones whose handling failed
                        // above. Subscribers receive the raw list, not the stored values.
                        flagrConfigStore.setFlagrConfigItems(flagrConfigItemList);
                        EventBus.getInstance().post(flagrConfigStore);
                        // The whole chain runs on the computation scheduler chosen in
                        // loadFlagrResponse, so the writes and the post happen off the caller's
                        // thread.
                        return io.reactivex.Completable.complete();
                    });
        } catch (Throwable e) {
            // Only assembly-time failures reach here. The caller still receives a Completable
            // instead of a thrown exception.
            return io.reactivex.Completable.error(e);
        }
        return data;
    }

    private Single<FlagrResponseItem> loadFlagrResponse(String identifier, boolean useDeviceId) {
        // The features URL is read from the app singletons on every call, and a new request is built
        // each time.
        String featuresUrl = AppSingletons.getStore().getFeaturesUrl();
        // The identifier is only sent when requested; otherwise an empty entity id is used
        String deviceId = useDeviceId ? identifier : "";
        // This device id comes from the device info service on every call. It is sent in the
        // entity context whether or not useDeviceId is set, together with the fixed "3.0.0"
        // string.
        String dDeviceId = NetworkModule.AnalyticsConfigHolder.provideDeviceInfoService().getDeviceId();
        FlagrRequest flagrRequest = new FlagrRequest();
        flagrRequest.setEntityId(deviceId);
        EntityContext entityContext = new EntityContext(dDeviceId, deviceId, "3.0.0");
        flagrRequest.setEntityContext(entityContext);
        // defer issues a new request on each subscription, so resubscribing sends a fresh call.
        // subscribeOn moves the network work to the io scheduler, and
        // onErrorResumeNext(Single::error) passes the same error on unchanged.
        Single<FlagrConfigsResponse> configsResponseObservable = Single.defer(() -> this.flagrService.getFlagrConfigs(featuresUrl, flagrRequest).onErrorResumeNext(Single::error).subscribeOn(io.reactivex.schedulers.Schedulers.io()));
        // Mapping happens on the computation scheduler, so fetchFlag's item loop also runs there.
        return configsResponseObservable.observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(this::toFlagrResponseItem);

    }

    @Override
    public Single<FlagrResponseItem> getFlagrResponse(String identifier, boolean useDeviceId) {
        return loadFlagrResponse(identifier, useDeviceId);
    }

    /**
     * Copies each config's key, value and payload one to one, keeping their order. A null response
     * or a null config list yields an empty item list instead of an error.
     */
    private FlagrResponseItem toFlagrResponseItem(FlagrConfigsResponse flagrConfigsResponse) {
        if (flagrConfigsResponse == null || flagrConfigsResponse.getConfigs() == null) {
            return new FlagrResponseItem(new ArrayList<>());
        }

        List<FlagrConfig> flagrConfigs = flagrConfigsResponse.getConfigs();
        List<FlagrConfigItem> flagrConfigItems = new ArrayList<>();
        for (FlagrConfig flagrConfig : flagrConfigs) {
            flagrConfigItems.add(new FlagrConfigItem(flagrConfig.getFlagKey(), flagrConfig.getFlagValue(), flagrConfig.getPayload()));
        }
        return new FlagrResponseItem(flagrConfigItems);
    }

    /**
     * Uses substring matching in an else-if chain and skips empty values. "countdown" is parsed as
     * a long, so a non-numeric value throws to fetchFlag's per-item catch and stops the remaining
     * entries.
     */
    private void saveAutoplayPayload(Map<String, Object> jsonResponseMap) {
        for (Map.Entry<String, Object> entry : jsonResponseMap.entrySet()) {
            String value = String.valueOf(entry.getValue());
            if (entry.getKey().contains("countdown") && !TextUtils.isEmpty(value)) {
                preferences.putLong("countdown", Long.parseLong(value));
            } else if (entry.getKey().contains("mobile_popup_title") && !TextUtils.isEmpty(value)) {
                preferences.putString("mobile_popup_title", value);
            } else if (entry.getKey().contains("mobile_popup_text") && !TextUtils.isEmpty(value)) {
                preferences.putString("mobile_popup_text", value);
            } else if (entry.getKey().contains("overlay_display_percentage") && !TextUtils.isEmpty(value)) {
                preferences.putString("overlay_display_percentage", value);
            }
        }
    }

    /**
     * Only entries whose key contains "delay" are used. With several such entries, the last one
     * iterated wins.
     */
    private void saveContinueWatchingPayload(Map<String, Object> jsonResponseMap) {
        if (jsonResponseMap != null) {
            for (Map.Entry<String, Object> entry : jsonResponseMap.entrySet()) {
                String value = String.valueOf(entry.getValue());
                if (entry.getKey().contains("delay") && !TextUtils.isEmpty(value)) {
                    preferences.putString("delay", value);
                }
            }
        }

    }

    /**
     * Boolean.parseBoolean does not throw. For example, "TRUE" stores true and "yes" stores false.
     */
    private void saveDmpEnabled(String expVal) {
        try {
            boolean dmpEnabled = Boolean.parseBoolean(expVal);
            preferences.putBoolean("dmp_enabled", dmpEnabled);
        } catch (Exception exp) {
            timber.log.Timber.e(exp);
        }
    }

    /**
     * Each payload value must be a JSON string. It is parsed into a map keyed by track id, with
     * "Others" used as the fallback entry.
     */
    private void applyMonConfig(Map<String, Object> payload) {
        AppPreferences settings = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
        String trackId = settings.getTrackId();
        for (Map.Entry<String, Object> entry : payload.entrySet()) {
            try {
                Gson gson = new Gson();
                String json = (String) entry.getValue();
                // Gson reads untyped JSON numbers as Double, which is why the values are cast to
                // Double and truncated with longValue. For example, 12.7 becomes 12.
                Map<String, Object> mappedResult = gson.fromJson(json, Map.class);
                // Falls back to the "Others" entry when the track id has no own sample rates
                Map<String, Object> configMap = null;
                if (mappedResult.containsKey(trackId)) {
                    configMap = (Map<String, Object>) mappedResult.get(trackId);
                } else {
                    configMap = (Map<String, Object>) mappedResult.get("Others");
                }
                // If neither the track id nor "Others" is present, both rates are written as 0.
                long sessionSampleRate = 0L;
                long sampleRate = 0L;
                if (configMap != null) {
                    sessionSampleRate = Objects.requireNonNull((Double) configMap.get("sessionSampleRate")).longValue();
                    sampleRate = Objects.requireNonNull((Double) configMap.get("sessionReplaySampleRate")).longValue();
                }
                // Every payload entry overwrites the same two settings, so the last entry
                // processed wins. The replay rate is passed to setSystemTime.
                settings.setSessionSampleRate(sessionSampleRate);
                settings.setSystemTime(sampleRate);
            } catch (JsonSyntaxException e) {
                timber.log.Timber.e(e);
            }
        }

    }

    /**
     * Behaves like saveDmpEnabled: parseBoolean never throws, and anything other than "true" in
     * any case stores false.
     */
    private void saveDaiPrerollLinear(String expVal) {
        try {
            boolean enable = Boolean.parseBoolean(expVal);
            preferences.putBoolean("dai_preroll_linear", enable);
        } catch (Exception exp) {
            timber.log.Timber.e(exp);
        }

    }

    /**
     * Each key is optional, and an absent key leaves its stored string unchanged. A value that is
     * not a String throws ClassCastException and stops the later keys.
     */
    private void savePlayerPopupConfig(Map<String, Object> payload) {
        if (payload.containsKey("title_leanback")) {
            String leanbackTitle = (String) payload.get("title_leanback");
            preferences.putString("player_leanback_popup_title", leanbackTitle);
        }
        if (payload.containsKey("title_mobile")) {
            String mobileTitle = (String) payload.get("title_mobile");
            preferences.putString("player_mobile_popup_title", mobileTitle);
        }
        if (payload.containsKey("body_mobile")) {
            String appBody = (String) payload.get("body_mobile");
            preferences.putString("player_popup_body_mobile", appBody);
        }
        if (payload.containsKey("button")) {
            String buttonText = (String) payload.get("button");
            preferences.putString("player_popup_button", buttonText);
        }
        if (payload.containsKey("channels")) {
            String channels = (String) payload.get("channels");
            preferences.putString("player_popup_channels", channels);
        }
        if (payload.containsKey("body_leanback")) {
            String leanbackBody = (String) payload.get("body_leanback");
            preferences.putString("player_popup_body_leanback", leanbackBody);
        }

    }

    /**
     * Writes to the AppPreferences from NetworkModule. A missing "title" or "message" leaves the
     * existing value untouched.
     */
    private void applyDeviceLimitMessage(Map<String, Object> payload) {
        AppPreferences settings = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
        if (payload.containsKey("title")) {
            String title = (String) payload.get("title");
            settings.setMaxDeviceLimitTitle(title);
        }
        if (payload.containsKey("message")) {
            String message = (String) payload.get("message");
            settings.setMaxDeviceLimitMessage(message);
        }
    }

    /**
     * Same pattern as the device limit message. The version status title and message go to the
     * NetworkModule settings.
     */
    private void applyVersionStatusPayload(Map<String, Object> payload) {
        AppPreferences settings = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
        if (payload.containsKey("title")) {
            String title = (String) payload.get("title");
            settings.setVersionStatusTitle(title);
        }
        if (payload.containsKey("message")) {
            String message = (String) payload.get("message");
            settings.setVersionStatusMessage(message);
        }
    }

    /**
     * Same pattern as above for the mobile data title and message.
     */
    private void applyMobileDataMessage(Map<String, Object> payload) {
        AppPreferences settings = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
        if (payload.containsKey("title")) {
            String title = (String) payload.get("title");
            settings.setMobileDataTitle(title);
        }
        if (payload.containsKey("message")) {
            String message = (String) payload.get("message");
            settings.setMobileDataMessage(message);
        }
    }

    /**
     * Public, so code outside fetchFlag can also set the text that getAuthToken returns.
     */
    public void saveGenericMessageMessage(String message) {
        preferences.putString("payload_generic_message_message", message);
    }

    /**
     * Public, so code outside fetchFlag can also set the text that getBrandName returns.
     */
    public void saveGenericMessageTitle(String title) {
        preferences.putString("payload_generic_message_title", title);
    }

    /**
     * Routes through the two public savers, so local writes and fetched values share the same
     * keys.
     */
    private void applyGenericMessagePayload(Map<String, Object> payload) {
        if (payload.containsKey("title")) {
            String title = (String) payload.get("title");
            saveGenericMessageTitle(title);
        }
        if (payload.containsKey("message")) {
            String message = (String) payload.get("message");
            saveGenericMessageMessage(message);
        }
    }

    /**
     * Same pattern as the other message helpers. The no-internet texts go to the NetworkModule
     * settings.
     */
    private void applyNoInternetMessage(Map<String, Object> payload) {
        AppPreferences settings = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
        if (payload.containsKey("title")) {
            String title = (String) payload.get("title");
            settings.setNoInternetTitle(title);
        }
        if (payload.containsKey("message")) {
            String message = (String) payload.get("message");
            settings.setNoInternetMessage(message);
        }
    }

    @Override
    public boolean isPictureInPictureEnabled() {
        // Same key and default as isBetaUser.
        return preferences.getBooleanOrDefault("picture_in_picture_enabled", true);
    }

    /**
     * The flag "video_quality": the JSON list of the offered video qualities.
     */
    @Override
    public String getVideoQualityConfig() {
        return preferences.getStringOrDefault("video_quality", "");
    }

    /**
     * The flag "player_skip_time_seconds": how far the player skips, in seconds.
     */
    @Override
    public long getOffsetTime() {
        return preferences.getLongOrDefault("player_skip_time_seconds", 10);
    }

    /**
     * The flag "concurrency_check_interval_seconds".
     */
    @Override
    public long getRefreshInterval() {
        // Returns 0 until a fetch has parsed and stored the flag with Long.parseLong.
        return preferences.getLongOrDefault("concurrency_check_interval_seconds", 0);
    }

    @Override
    public String getSessionKey() {
        // Nothing in this class writes "session_key", so the value depends on other writers.
        return preferences.getString("session_key");
    }

    @Override
    public String getConfigVersion() {
        // Nothing in this class writes "config_version", so the value depends on other writers.
        return preferences.getString("config_version");
    }

    /**
     * The installed package's version name.
     */
    @Override
    public String getAppVersion() {
        // Uses the application context from AppSingletons, not a context held by this class.
        Context context = AppSingletons.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // If the package cannot be found, an empty string is returned instead of throwing.
            return "";
        }
    }

    @Override
    public String getDeviceName() {
        // Returns the build's model string straight from the OS, without touching preferences.
        return android.os.Build.MODEL;
    }

    /**
     * "Android TV" on a leanback device, else "Android".
     */
    @Override
    public String getDeviceType() {
        // The check runs against the package manager on each call and is not cached.
        return AppSingletons.getAppContext().getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK) ? "Android TV" : "Android";
    }

    @Override
    public String getPlatformName() {
        // Delegates to getDeviceType, so both return the same label.
        return getDeviceType();
    }
}
