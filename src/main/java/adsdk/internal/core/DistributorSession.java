package adsdk.internal.core;

import android.net.Uri;
import android.os.Build;

import com.velmenix.pulse.AdRequester;
import com.velmenix.pulse.AdRequest;
import com.velmenix.pulse.AdRequestSettings;
import com.velmenix.pulse.AdCondition;
import com.velmenix.pulse.ContentMetadata;
import com.velmenix.pulse.AdError;
import com.velmenix.pulse.PulseEvent;
import com.velmenix.pulse.ValueCondition;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** Requests an ad session from the distributor endpoint. */
public class DistributorSession extends AdRequest {

  /**
   * Set by SessionResponseHandler once a response parses; until then, errors passed to cancel() go to
   * the superclass.
   */
  public WrapperChain session;

  /**
   * Main-thread handler and the delivery of a response the requester already held (ContentAdSession).
   */
  public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
  public ResponseDelivery delivery;

  /**
   * Constructs a new session request.
   *
   * @param dispatcher Event dispatcher to send events to.
   */
  public DistributorSession(EventDispatcher dispatcher) {
    super(dispatcher, PulseEvent.EventSource.SESSION);
  }

  /**
   * Forwards to the wrapper chain once it exists, detaching its dispatcher first.
   */
  @Override
  public void cancel(AdError error) {
    if (session != null) {
      session.dispatcher = null;
      session.cancel(error);
    } else {
      super.cancel(error);
    }
  }

  /**
   * Requests a session from Distributor Server.
   *
   * @param urlToQuery base URL whose scheme and authority are used for the request
   * @param dynamicContentCode content code provided by the publisher
   * @param pcode pcode of the video
   * @param existingSession if provided, used to re-initialize the session to allow for extensions
   * @param contentMetadata (optional) Object containing metadata about the content that can be used to help resolve better ads
   * @param adRequestSettings (optional) Object that can be used to send overrides to the ad server
   * @param embedCode video's embed code
   * @param callback callback to invoke with results of the session
   */
  public void requestSession(URL urlToQuery,
                             String dynamicContentCode,
                             String pcode,
                             final AdResponse existingSession,
                             ContentMetadata contentMetadata,
                             AdRequestSettings adRequestSettings,
                             String embedCode,
                             final AdRequester.SessionRequestCallback callback) {
    AdError error = null;
    // Both inputs are checked before any URL is built. The first SessionException ends the checks,
    // so settings are not checked when the metadata fails.
    try {
      if (contentMetadata != null) {
        contentMetadata.validate();
      }
      if (adRequestSettings != null) {
        adRequestSettings.validate();
      }
    } catch (SessionException e) {
      error = e.error;
    }
    // On invalid input the error is dispatched and given to the callback, and no request is sent.
    if (error != null) {
      this.dispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.SESSION, PulseEvent.EventType.INVALID_ARGUMENT, error));
      callback.onError(error);
      return;
    }

    Uri.Builder builder = new Uri.Builder();
    // Only the scheme and authority of urlToQuery are used; its path and query are replaced. The
    // authority is taken as already encoded.
    builder.encodedAuthority(urlToQuery.getAuthority());
    builder.scheme(urlToQuery.getProtocol());
    builder.appendEncodedPath("proxy/distributor/v2");
    builder.appendQueryParameter("rt", "vp_3.0");
    builder.appendQueryParameter("pf", String.format("and_%s", Build.VERSION.RELEASE));
    // Example: when isRequested() is true this gives cv=and_pulse_2.6.20.9.2. Null settings or
    // isRequested() false give and_core_2.6.20.9.2.
    builder.appendQueryParameter("cv", String.format("and_%s_%s",
            (adRequestSettings != null && adRequestSettings.isRequested()) ? "pulse" : "core",
            "2.6.20.9.2"));
    builder.appendQueryParameter("m", Build.MODEL);

    // optional content metadata
    if (contentMetadata != null) {
      // categories & keywords
      UrlUtils.appendList(builder, "f", contentMetadata.getCategories(), ",");
      UrlUtils.appendList(builder, "t", contentMetadata.getKeywords(), ",");

      List<String> sources = new ArrayList<>();
      // A null or empty title or description is left out. The order is always title then description.
      if (contentMetadata.getTitle() != null && contentMetadata.getTitle().length() > 0) {
        sources.add(contentMetadata.getTitle());
      }
      if (contentMetadata.getDescription() != null && contentMetadata.getDescription().length() > 0) {
        sources.add(contentMetadata.getDescription());
      }
      UrlUtils.appendList(builder, "s", sources, ",");

      // content form
      if (contentMetadata.getDurationType() != ContentMetadata.DurationType.UNKNOWN) {
        builder.appendQueryParameter("cf", contentMetadata.getDurationType() == ContentMetadata.DurationType.LONG ? "long_form" : "short_form");
      }
      UrlUtils.appendString(builder, "ci", contentMetadata.getContentId());
      float duration = contentMetadata.getDuration();
      // Zero omits cd. Whole values drop the fraction: 30.0 gives "30" and 30.5 gives "30.5".
      // Values outside int range don't equal their cast and use Float's form, e.g. "1.0E10".
      if (duration != 0.0f) {
        int asInt = (int) duration;
        builder.appendQueryParameter("cd", duration == asInt ? String.valueOf(asInt) : String.valueOf(duration));
      }

      // optional content files
      if (contentMetadata.getMediaFile() != null) {
        if (contentMetadata.getMediaUrl() != null) {
          UrlUtils.appendString(builder, "opc", contentMetadata.getMediaUrl());
        }
        if (contentMetadata.getMediaType() != null) {
          UrlUtils.appendString(builder, "oec", contentMetadata.getMediaType());
        }
      }

      // custom content properties
      if (contentMetadata.getCustomData() != null && contentMetadata.getCustomData().size() > 0) {
        // A key with any character outside letters, digits and _~-. is skipped whole, not escaped.
        // For example "genre" becomes cp.genre and "my key" is dropped. Values are not filtered
        // here.
        Pattern checkForSpecialChar = Pattern.compile("[^A-Za-z0-9_~\\-.]"); // special chars that cannot appear in keys
        Map<String, String> custom = contentMetadata.getCustomData();
        for (Map.Entry<String, String> entry : custom.entrySet()) {
          if (checkForSpecialChar.matcher(entry.getKey()).find()) {
            continue;
          }
          UrlUtils.appendString(builder, "cp." + entry.getKey(), entry.getValue());
        }
      }

      // content properties to append to ad server url
      if (contentMetadata.getMetadata() != null && contentMetadata.getMetadata().size() > 0) {
          Pattern invalidKeyChars = Pattern.compile("[^A-Za-z0-9_~\\-.]"); // special chars that cannot appear in keys
          Pattern invalidValueChars = Pattern.compile("[\\s'\\|,;~&\\\"\\\\]"); // special chars that cannot appear in values
          Map<String, String> vmapCustom = contentMetadata.getMetadata();
          for (Map.Entry<String, String> entry : vmapCustom.entrySet()) {
            // The whole entry is dropped if its key fails invalidKeyChars or its value has
            // whitespace or any of ' | , ; ~ & " \. Values must be non-null, since they are matched.
            if (invalidKeyChars.matcher(entry.getKey()).find() || invalidValueChars.matcher(entry.getValue()).find()) {
                continue;
            }
            UrlUtils.appendString(builder, "acp." + entry.getKey(), entry.getValue());
          }
      }
    }

    // optional ad request settings
    if (adRequestSettings != null) {
      UrlUtils.appendInt(builder, "vwt", adRequestSettings.getWidth());
      UrlUtils.appendInt(builder, "vht", adRequestSettings.getHeight());
      UrlUtils.appendInt(builder, "vbw", adRequestSettings.getBitrate());
      UrlUtils.appendInt(builder, "tbbl", adRequestSettings.getMaxLinearBreakDuration());

      UrlUtils.appendString(builder, "ifa", adRequestSettings.getAdvertiser());
      UrlUtils.appendString(builder, "appid", adRequestSettings.getCreativeId());

      UrlUtils.appendString(builder, "appname", adRequestSettings.getAdTitle());

      UrlUtils.appendString(builder, "appbundle", adRequestSettings.getDescription());
      UrlUtils.appendString(builder, "appver", adRequestSettings.getAdSystem());
      UrlUtils.appendString(builder, "appstoreurl", adRequestSettings.getAdServer());
      UrlUtils.appendString(builder, "gdpr_consent", adRequestSettings.getDealId());
      UrlUtils.appendDouble(builder, "sat", adRequestSettings.getStartAdTimeout());
      UrlUtils.appendDouble(builder, "tpt", adRequestSettings.getThirdPartyTimeout());
      UrlUtils.appendDouble(builder, "tpat", adRequestSettings.getTotalPassbackTimeout());
      UrlUtils.appendInt(builder, "bn", adRequestSettings.getBreakNumber());
      UrlUtils.appendInt(builder, "mbn", adRequestSettings.getMidrollBreakNumber());
      // gdpr and gdpr_pd are sent as 1 or 0 only when the matching isSettingDefined check passes;
      // otherwise they are omitted.
      if (adRequestSettings.isSettingDefined("enableGdpr")) {
        if (adRequestSettings.isGdprEnabled()) {
          UrlUtils.appendString(builder, "gdpr", "1");
        } else {
          UrlUtils.appendString(builder, "gdpr", "0");
        }
      }
      if (adRequestSettings.isSettingDefined("gdprPersonaDataIncluded")) {
        if (adRequestSettings.getGdprPersonaDataIncluded()) {
          UrlUtils.appendString(builder, "gdpr_pd", "1");
        } else {
          UrlUtils.appendString(builder, "gdpr_pd", "0");
        }
      }
    }

    // prefetch settings
    if (adRequestSettings != null) {
        // playback trigger types
        // "m" - playback_position / "p" - before_content / "pa" - pause
        // "po" - content_end / "o" - playback_time
        boolean hasLinear = adRequestSettings.getLinearPositions() != null && adRequestSettings.getLinearPositions().size() > 0;
        boolean hasNonLinear = adRequestSettings.getNonLinearPositions() != null && adRequestSettings.getNonLinearPositions().size() > 0;
        // preroll decides whether bp and obp are sent. It is true when no trigger types are given
        // or PLAYBACK_POSITION is among them.
        boolean preroll = false;
        if ((adRequestSettings.getPlaybackTriggers() == null) || (adRequestSettings.getPlaybackTriggers().size() == 0)) {
            preroll = true;
        } else {
            List<String> triggers = new ArrayList<>();
            // The tt order is fixed by these checks, not by the list. Example: [ON_PAUSE,
            // PLAYBACK_POSITION] gives tt=m,pa, or m,pa,o when non-linear positions exist.
            List<AdRequestSettings.PlaybackTrigger> types = adRequestSettings.getPlaybackTriggers();
            if (types.contains(AdRequestSettings.PlaybackTrigger.ON_BEFORE_CONTENT)) {
              triggers.add("p");
            }
            if (types.contains(AdRequestSettings.PlaybackTrigger.PLAYBACK_POSITION)) {
              triggers.add("m");
              preroll = true;
            }
            if (types.contains(AdRequestSettings.PlaybackTrigger.ON_CONTENT_END)) {
              triggers.add("po");
            }
            if (types.contains(AdRequestSettings.PlaybackTrigger.ON_PAUSE)) {
              triggers.add("pa");
            }
            if (types.contains(AdRequestSettings.PlaybackTrigger.PLAYBACK_TIME) || (types.contains(AdRequestSettings.PlaybackTrigger.PLAYBACK_POSITION) && hasNonLinear)) {
              triggers.add("o");
            }
            // When no listed type is recognised, tt is left out and preroll stays false.
            if (triggers.size() > 0) {
              UrlUtils.appendList(builder, "tt", triggers, ",");
            }
        }

        // afr is only ever sent as 0. When isAssetFilteringEnabled() is false it is omitted.
        if (adRequestSettings.isAssetFilteringEnabled()) {
            UrlUtils.appendString(builder, "afr", "0");
        }

        if (preroll) {
            if (hasLinear) {
              UrlUtils.appendFloats(builder, "bp", adRequestSettings.getLinearPositions(), ",");
            }
            if (hasNonLinear) {
              UrlUtils.appendFloats(builder, "obp", adRequestSettings.getNonLinearPositions(), ",");
            }
        }

      UrlUtils.appendObject(builder, "ru", adRequestSettings.getRequestUrl());

        // an empty flag list turns live mode on
      if (adRequestSettings.getTrackingFlags() != null) {
        if (adRequestSettings.getTrackingFlags().size() == 0) {
            UrlUtils.appendObject(builder, "live", "on");
        } else {
            // DISABLE_ALL also maps to on. The order is fixed, e.g. [LOCATION_LOOKUP, DISABLE_ALL]
            // gives live=on,loc.
            List<String> trackingFlags = new ArrayList<>();
            List<AdRequestSettings.TrackingFlag> tFlags = adRequestSettings.getTrackingFlags();
            if (tFlags.contains(AdRequestSettings.TrackingFlag.DISABLE_ALL)) {
              trackingFlags.add("on");
            }
            if (tFlags.contains(AdRequestSettings.TrackingFlag.ALL_TRACKINGS)) {
              trackingFlags.add("ust");
            }
            if (tFlags.contains(AdRequestSettings.TrackingFlag.SESSION_LOOKUP)) {
              trackingFlags.add("ses");
            }
            if (tFlags.contains(AdRequestSettings.TrackingFlag.REAL_TIME_BIDDING)) {
              trackingFlags.add("rtb");
            }
            if (tFlags.contains(AdRequestSettings.TrackingFlag.LOCATION_LOOKUP)) {
              trackingFlags.add("loc");
            }
            if (trackingFlags.size() > 0) {
              UrlUtils.appendList(builder, "live", trackingFlags, ",");
            }
        }
      }
    }

    // publisher and content identifiers
    UrlUtils.appendString(builder, "dcid", dynamicContentCode);
    UrlUtils.appendString(builder, "pid", pcode);
    UrlUtils.appendString(builder, "tid", embedCode);
    UrlUtils.appendObject(builder, "xpb", 1);
    UrlUtils.appendString(builder, "st", "20:1");

    // cachebuster
    UrlUtils.appendString(builder, "rnd", UrlUtils.randomCacheBuster());
    Uri uri = builder.build();
    URL sessionUrl = null;
    try {
      sessionUrl = new URL(uri.toString());
      sessionUrl.toString();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    // Without an existing session the parsed response is handed on with the caller's callback.
    // Otherwise it is merged into existingSession first.
    if (existingSession == null) {
        boolean enable = (adRequestSettings != null) && adRequestSettings.isCacheBustingEnabled();
        load(sessionUrl, AdRequest.defaultTimeout, new SessionResponseHandler(this, callback, enable));
    } else {
        AdRequester.SessionRequestCallback wrapperCallback =
        new AdRequester.SessionRequestCallback() {
          @Override
          public void onSuccess(AdResponse newResponse) {
            // Extension applies only to the same session id. A different id is reported as
            // GENERAL_ERROR and existingSession is left unchanged.
            if (newResponse.adId.equals(existingSession.adId)) {
                // take over the extended duration and end time
                existingSession.startMillis = newResponse.startMillis;
                existingSession.endMillis = newResponse.endMillis;
                // keep a record of the content breaks
                Set<Object> oldContent = new HashSet<>();
                // Only the first condition of each break is read, so every break needs at least
                // one. Position breaks are matched across responses by their threshold.
                for (AdBreak2 ad : existingSession.creatives) {
                    AdCondition cond = ad.getConditions().get(0);
                    if (cond instanceof ValueCondition && cond.trigger == AdCondition.ConditionTrigger.PLAYBACK_POSITION) {
                        oldContent.add(((ValueCondition) cond).threshold);
                    }
                }

                // assemble new breaks
                List<AdBreak2> newCreatives = existingSession.creatives == null ? new ArrayList<AdBreak2>() : new ArrayList<>(existingSession.creatives);
                for (AdBreak2 b : newResponse.creatives) {
                    AdCondition cond = b.getConditions().get(0);
                    // For a non-position break, the new one is dropped if an old break has the
                    // same condition type. ON_PAUSE is the exception: the old one is replaced.
                    // Only the first match counts.
                    if (cond.trigger != AdCondition.ConditionTrigger.PLAYBACK_POSITION) {
                        boolean duplicate = false;
                        for (AdBreak2 original : existingSession.creatives) {
                            if (cond.trigger == original.getConditions().get(0).trigger) {
                            // if it's a pause ad then overwrite it
                                if (cond.trigger != AdCondition.ConditionTrigger.ON_PAUSE) {
                                duplicate = true;
                                break;
                                } else {
                                newCreatives.remove(original);
                                break;
                                }
                            }
                        }
                        if (!duplicate) {
                          newCreatives.add(b);
                        }
                        continue;
                    }
                    // avoid adding duplicate content breaks
                    if (!oldContent.contains(((ValueCondition) cond).threshold)) {
                        newCreatives.add(b);
                    }
                }
                // The merge works on a copy, so existingSession.creatives changes only here.
                existingSession.creatives = newCreatives;
                callback.onSuccess(existingSession);
              } else {
                AdError error = new AdError(AdError.ErrorComponent.CORE_COMPONENT, AdError.ErrorCodes.CODE_13, "The extension session id does not match the original session id.");
                DistributorSession.this.dispatcher.dispatch(new PulseEvent(PulseEvent.EventSource.SESSION, PulseEvent.EventType.GENERAL_ERROR, error));
                callback.onError(error);
              }
            }

          @Override
          public void onError(AdError error) {
            callback.onError(error);
          }
        };
        boolean enable = (adRequestSettings != null) && adRequestSettings.isCacheBustingEnabled();
        load(sessionUrl, AdRequest.defaultTimeout, new SessionResponseHandler(this, wrapperCallback, enable));
    }
  }
}
