/*
 * Parses a VAST XML ad ticket into one Ad, using a SAX handler that runs a state machine.
 * startElement moves state down into known child elements, endElement stores the gathered text and
 * moves state back up, and a depth counter skips every unknown subtree. Character data gathers in
 * one buffer that is replaced at each handled start tag. URLs are read from that buffer through
 * readUrl, which may add a cache busting placeholder. Rule breaks raise a VASTException that parse
 * turns into a SessionException, while softer problems go out as warning events on the static
 * dispatcher.
 */
package com.velmenix.pulse;

import com.velmenix.pulse.Ad.AdType;
import com.velmenix.pulse.AdError.ErrorCodes;
import com.velmenix.pulse.AdError.ErrorComponent;
import com.velmenix.pulse.PulseEvent.EventSource;
import com.velmenix.pulse.PulseEvent.EventType;

import adsdk.internal.core.EventDispatcher;
import adsdk.internal.core.JsonUtils;
import adsdk.internal.core.OffsetEvent;
import adsdk.internal.core.SessionException;
import adsdk.internal.core.TrackingEvent;
import adsdk.internal.core.TrackingTarget;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the shared warning dispatcher and parse, which builds a fresh VASTHandler for each call so
 * no handler state carries over between tickets.
 */
public class VASTParser {
  /**
   * Keeps all parse state in public fields; state names the element the parser is inside, and most
   * states are entered by one start tag and left by its matching close tag.
   */
  public static class VASTHandler extends DefaultHandler {
    /**
     * Order matters: readUrl compares ordinals, so UNSPECIFIED and V2_0 both count as older than
     * V3_0.
     */
    public static enum VastVersion {
      UNSPECIFIED,
      V2_0,
      V3_0,
      V4_0
    }
    /**
     * Each value names an element context; endElement returns to the enclosing value, so a new
     * state needs both a transition in startElement and a way back in endElement.
     */
    public static enum ParseState {
      ROOT,
      VAST,
      VAST_ERROR,
      AD,
      INLINE_OR_WRAPPER,
      INLINE_ADSYSTEM,
      INLINE_AD_TITLE,
      INLINE_CATEGORY,
      INLINE_DESCRIPTION,
      INLINE_ADVERTISER,
      INLINE_PRICING,
      INLINE_VIEWABLEIMPRESSION,
      INLINE_VIEWABLEIMPRESSION_VIEWABLE,
      INLINE_VIEWABLEIMPRESSION_NOT_VIEWABLE,
      INLINE_VIEWABLEIMPRESSION_VIEW_UNDETERMINED,
      INLINE_ADVERIFICATIONS,
      INLINE_ADVERIFICATION_VERIFICATION,
      ADVERIFICATION_FLASH_RESOURCE,
      ADVERIFICATION_JAVASCRIPTRESOURCE,
      UNIVERSALADID,
      CREATIVEEXTENSIONS,
      CREATIVEEXTENSION,
      THIRD_PARTY_AD_URI,
      ERROR,
      IMPRESSION,
      SURVEY,
      EXTENSIONS,
      EXTENSION,
      ADVERIFICATION_VERIFICATION_PARAMETERS,
      ADVERIFICATION_TRACKING_EVENTS,
      ADVERIFICATION_TRACKING_EVENT,
      CREATIVES,
      CREATIVE,
      LINEAR,
      LINEAR_DURATION,
      LINEAR_TRACKING_EVENTS,
      LINEAR_TRACKING_EVENT,
      LINEAR_VIDEO_CLICKS,
      LINEAR_VIDEO_CLICKS_CLICKTHROUGH,
      LINEAR_VIDEO_CLICKS_CLICKTRACKING,
      LINEAR_MEDIA_FILES,
      LINEAR_MEDIAFILE
    }
    /**
     * Extends SAXException so it can be thrown from the handler callbacks and pass through the SAX
     * parser; parse unwraps the carried SessionException.
     */
    public static class VASTException extends SAXException {
      /**
       * Built in the constructor with CORE_COMPONENT so parse can rethrow it unchanged.
       */
      public SessionException error;
      public VASTException(int code, String message) {
        this.error = new SessionException(AdError.ErrorComponent.CORE_COMPONENT, code, message);
      }
    }
    /**
     * Set from the VAST version attribute and left UNSPECIFIED for unmatched values; it drives
     * cache busting, conditionalAd, CompanionAds handling and the UniversalAdId check.
     */
    public VastVersion vastVersion;
    public ParseState state;
    /**
     * True once a Wrapper element opens; many end handlers then drop inline-only data or emit
     * warnings, and endDocument requires a redirect URL.
     */
    public boolean isWrapper;
    /**
     * The ticket's single ad; it is also set by a VAST-level Error tag, which makes a later Ad
     * element fail.
     */
    public Ad currentAd;
    /**
     * At most one of these two flags is true at a time, and the one that is set decides whether
     * closing AdVerifications returns to INLINE_OR_WRAPPER or to EXTENSION.
     */
    public boolean inAdVerifications;
    public boolean inExtensionVerifications;
    /**
     * The linear creative being filled; it is cleared when its Creative element closes.
     */
    public MediaConfig currentCreative;
    public Category currentCategory;
    public AdTrackingListener currentVerification;
    public SessionInfo currentUniversalAdId;
    /**
     * Holds a Tracking element's event attribute or the name of a viewability element, read again
     * when that element closes.
     */
    public String eventName;
    /**
     * Only assigned for progress events, which fail in startElement when the offset is missing.
     */
    public String eventOffset;
    public Map<String, String> mediaAttributes;
    public List<AdTrackingListener> verifications;
    public List<TrackingTarget> creatives;
    /**
     * Attributes of the open Creative, copied onto the MediaConfig when its Linear child opens.
     */
    public int sequence;
    public String creativeId;
    /**
     * Replaced at every start tag that is not skipped, so character data belongs to the most
     * recently started handled element.
     */
    public StringBuilder textBuffer;
    public Pricing currentPricing;
    public StringPair adSystem;
    public EventAdapter currentSurvey;
    /**
     * Count of open elements inside an ignored subtree; while it is above zero, start and end tags
     * only change it and state stays frozen.
     */
    public int skipDepth;
    /**
     * Gathers MediaFile entries for the handler; the close of LINEAR attaches this list to the
     * creative.
     */
    public List<MediaFile2> mediaFiles;
    /**
     * Cleared by the first start tag; endDocument reports an empty ticket if it is still true.
     */
    public boolean ticketEmpty;
    public boolean hasVastRoot;
    public boolean hasAdTitle;
    public boolean hasAdSystem;
    /**
     * Set when the AdSystem text matches a fixed name case-insensitively; endDocument may then
     * turn the ad into an inventory ad.
     */
    public boolean isHouseAdSystem;
    /**
     * Registered on the shared dispatcher for the span of one parse.
     */
    public EventListener logListener = new EventListener() {
      @Override
      public void onEvent(PulseEvent event) {
        event.getError().toString();
      }
    };

    public boolean cacheBustingEnabled = true;

    /**
     * Creates the lists that endElement appends to, so they exist even before a matching start tag
     * replaces them.
     */
    public VASTHandler(boolean cacheBusting) {
      isWrapper = false;
      inAdVerifications = false;
      inExtensionVerifications = false;
      verifications = new ArrayList<AdTrackingListener>();
      creatives = new ArrayList<TrackingTarget>();
      cacheBustingEnabled = cacheBusting;
      mediaFiles = new ArrayList<MediaFile2>();
    }

    @Override
    public void startDocument() throws SAXException {
      // eventLogger is static, so the listener is added to the dispatcher shared by every handler;
      // parse removes it again when the document ends or fails.
      eventLogger.addListener(logListener);
      // Resets the per-document state; ticketEmpty starts true so that a document with no elements
      // is caught in endDocument.
      vastVersion = VastVersion.UNSPECIFIED;
      state = ParseState.ROOT;
      skipDepth = 0;
      isWrapper = false;
      ticketEmpty = true;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
      // External entities are resolved to empty input and never loaded
      return new InputSource(new StringReader(""));
    }

    /**
     * Reads the trimmed buffered text as a URL and returns null when there is no text; a malformed
     * URL raises CODE_14 with the caller's message. Callers pass allowQueryParam false for
     * click-through, redirect, survey and verification resource URLs, so only tracking URLs can
     * get a cache buster.
     */
    public URL readUrl(String errorMessage, boolean allowQueryParam) 
      throws VASTException {
      if (textBuffer == null)
        return null;
      String currUrl = textBuffer.toString().trim();
      if (currUrl.length() == 0)
        return null;
      // If cache busting is enabled, currUrl has no "[CACHEBUSTING]" placeholder
      // yet and the VAST version is older than 3.0, append a cache busting placeholder
      boolean addCacheBuster = cacheBustingEnabled;
      addCacheBuster &= allowQueryParam;
      addCacheBuster &= (vastVersion.ordinal() < VastVersion.V3_0.ordinal());
      // Both the bracketed and the percent-encoded placeholder count, so a URL that already
      // carries either is left as it is.
      addCacheBuster &= (!Pattern.compile("(\\[CACHEBUSTING\\])|(%5BCACHEBUSTING%5D)").matcher(currUrl).find());
         
      // Example: text ending in /t?a=1 becomes /t?a=1&rnd=%5BCACHEBUSTING%5D, and text with no
      // query gets ?rnd=%5BCACHEBUSTING%5D instead.
      if(addCacheBuster)
        currUrl = String.format("%s%s%s", currUrl, 
                                currUrl.contains("?")?"&":"?", "rnd=%5BCACHEBUSTING%5D");
      URL result;
      try {
        result = new URL(currUrl);
      } catch (MalformedURLException e) {
        throw new VASTException(ErrorCodes.CODE_14, errorMessage);
      }
      return result;
    }
    
    /**
     * Stack of open element names, pushed even inside skipped subtrees so endElement can match
     * every close tag and endDocument can find unclosed ones.
     */
    public LinkedList<String> elements = new LinkedList<String>();

    @Override
    public void startElement(String uri, String localName, String name,
        Attributes attributes) throws SAXException {
      ticketEmpty = false;
      // The push comes before the skip check so the stack stays balanced with the pop in
      // endElement.
      elements.push(localName);
      // Inside an ignored subtree, nested elements only deepen the count and never touch state or
      // the buffer.
      if (skipDepth > 0) {
        skipDepth++;
        return;
      }
      textBuffer = new StringBuilder();
      // Each case accepts only the children it knows; a known child switches state and returns,
      // while anything else breaks out to the skipDepth increment at the end.
      switch (state) {
      case ROOT: // we haven't parsed VAST element
        // Any 4.x value maps to V4_0, but only the exact strings 3.0 and 2.0 map to the others;
        // for example, 3.1 leaves UNSPECIFIED, which readUrl treats as older than 3.0.
        if (localName.equals("VAST")) {
          String version = attributes.getValue("version");
          if (version != null) {
            if (version.startsWith("4.")) {
              vastVersion = VastVersion.V4_0;
            } else if (version.equals("3.0")) {
              vastVersion = VastVersion.V3_0;
            } else if (version.equals("2.0")) {
              vastVersion = VastVersion.V2_0;
            }
          }
          hasVastRoot = true;
          state = ParseState.VAST;
          return;
        }
        break;
      case VAST: // we're under VAST element
        if (localName.equals("Ad")) {
          // A second Ad, or an Ad after a VAST-level Error, is rejected because currentAd is
          // already set.
          if (currentAd != null) {
            throw new VASTException(ErrorCodes.CODE_14,
                "Only one ad per ticket is allowed.");
          }

          String adId = "";
          Ad.AdType adType = Ad.AdType.STANDARD_SPOT;
          // A missing id marks the ad as an inventory ad with an empty id, which also excuses it
          // from the mandatory element checks in endDocument.
          if (null == (adId = attributes.getValue("id"))) {
            adType = Ad.AdType.INVENTORY;
            adId = "";
          }
          currentAd = new Ad();
          currentAd.id = adId;
          currentAd.type = adType;

          // conditionalAd is read only for version 4 tickets.
          if (vastVersion == VastVersion.V4_0 && attributes.getValue("conditionalAd") != null) {
            currentAd.locked = Boolean.parseBoolean(attributes.getValue("conditionalAd"));
          }
          // A non-numeric sequence fails the whole parse with CODE_15, unlike a Creative sequence,
          // which falls back to 0.
          if (attributes.getValue("sequence") != null) {
            try {
              currentAd.sequence = Integer.parseInt(attributes.getValue("sequence"));
            } catch (NumberFormatException e) {
              throw new VASTException(ErrorCodes.CODE_15,
                  "Ad has illegal sequence.");
            }
          }

          state = ParseState.AD;
          return;
        } else if (localName.equals("Error")) {
          state = ParseState.VAST_ERROR;
          return;
        }
        break;
      case AD: // we're under Ad element
        if (localName.equals("InLine")) {
          state = ParseState.INLINE_OR_WRAPPER;
          return;
        } else if (localName.equals("Wrapper")) {
          state = ParseState.INLINE_OR_WRAPPER;
          isWrapper = true;
          return;
        }
        break;
      case INLINE_OR_WRAPPER:
        if (localName.equals("AdTitle")) {
          hasAdTitle = true;
          state = ParseState.INLINE_AD_TITLE;
          return;
        } else if (localName.equals("AdSystem")) {
          hasAdSystem = true;
          adSystem = new StringPair();
          adSystem.setValue(attributes.getValue("version"));
          state = ParseState.INLINE_ADSYSTEM;
          return;
        } else if (localName.equals("Error")) {
          state = ParseState.ERROR;
          return;
        } else if (localName.equals("Impression")) {
          state = ParseState.IMPRESSION;
          return;
        } else if (localName.equals("Survey")) {
          currentSurvey = new EventAdapter();
          currentSurvey.onMessage(attributes.getValue("type"));
          state = ParseState.SURVEY;
          return;
        } else if ((isWrapper && localName.equals("VASTAdTagURI"))) {
          state = ParseState.THIRD_PARTY_AD_URI;
          return;
        } else if (localName.equals("Category")) {
          currentCategory = new Category();
          // A malformed authority leaves the URL unset, which the close of INLINE_CATEGORY turns
          // into a warning instead of a failure.
          try {
            currentCategory.setUrl(new URL(attributes.getValue("authority")));
          } catch (MalformedURLException e) {
          }
          state = ParseState.INLINE_CATEGORY;
          return;
        } else if (localName.equals("Description")) {
          state = ParseState.INLINE_DESCRIPTION;
          return;
        } else if (localName.equals("Advertiser")) {
          state = ParseState.INLINE_ADVERTISER;
          return;
        } else if (localName.equals("Pricing")) {
          currentPricing = new Pricing();
          currentPricing.setModel(attributes.getValue("model"));
          currentPricing.setCurrency(attributes.getValue("currency"));
          state = ParseState.INLINE_PRICING;
          return;
        } else if (localName.equals("AdVerifications")) {
          // A new verification list starts here; its entries are copied into the ad's companions
          // when AdVerifications closes.
          inAdVerifications = true;
          verifications = new ArrayList<AdTrackingListener>();

          state = ParseState.INLINE_ADVERIFICATIONS;
          return;
        } else if (localName.equals("ViewableImpression")) {
          state = ParseState.INLINE_VIEWABLEIMPRESSION;
          return;
        } else if (localName.equals("Creatives")) {
          // Each Creatives element starts a new list, which is attached to the ad when Ad closes.
          creatives = new ArrayList<TrackingTarget>();
          state = ParseState.CREATIVES;
          return;
        } else if (localName.equals("Extensions")) {
          state = ParseState.EXTENSIONS;
          return;
        }
        break;
      case INLINE_VIEWABLEIMPRESSION:
        if (localName.equals("Viewable")) {
          eventName = "Viewable";
          state = ParseState.INLINE_VIEWABLEIMPRESSION_VIEWABLE;
          return;
        } else if (localName.equals("NotViewable")) {
          eventName = "NotViewable";
          state = ParseState.INLINE_VIEWABLEIMPRESSION_NOT_VIEWABLE;
          return;
        } else if (localName.equals("ViewUndetermined")) {
          eventName = "ViewUndetermined";
          state = ParseState.INLINE_VIEWABLEIMPRESSION_VIEW_UNDETERMINED;
          return;
        }
        break;
      case INLINE_ADVERIFICATIONS:
        if (localName.equals("Verification")) {
          currentVerification = new AdTrackingListener();
          if (null != attributes.getValue("vendor"))
            currentVerification.onEventTracked(attributes.getValue("vendor"));
          state = ParseState.INLINE_ADVERIFICATION_VERIFICATION;
          return;
        }
        break;
      case INLINE_ADVERIFICATION_VERIFICATION:
        // ViewableImpression inside a Verification reuses the ad-level states; the two verification
        // flags decide where its close returns to and which tracking state receives the URLs.
        if (localName.equals("ViewableImpression")) {
          state = ParseState.INLINE_VIEWABLEIMPRESSION;
          return;
        } else if (localName.equals("FlashResource")) {
          if (null != attributes.getValue("apiFramework"))
            currentVerification.onCompanionClick(attributes.getValue("apiFramework"));
          state = ParseState.ADVERIFICATION_FLASH_RESOURCE;
          return;
        } else if (localName.equals("JavaScriptResource")) {
          // apiFramework and browserOptional are stored only when present; browserOptional goes
          // through Boolean.parseBoolean, so any value other than true, in any case, gives false.
          if (null != attributes.getValue("apiFramework"))
            currentVerification.onAdError(attributes.getValue("apiFramework"));

          if (null != attributes.getValue("browserOptional"))
            currentVerification.onSkipStateChanged(Boolean.parseBoolean(attributes.getValue("browserOptional")));
          state = ParseState.ADVERIFICATION_JAVASCRIPTRESOURCE;
          return;
        } else if (localName.equals("TrackingEvents")) {
          state = ParseState.ADVERIFICATION_TRACKING_EVENTS;
          return;
        } else if (localName.equals("VerificationParameters")) {
          state = ParseState.ADVERIFICATION_VERIFICATION_PARAMETERS;
          return;
        }
        break;
      case EXTENSIONS:
        // Only Extension elements typed AdVerifications are entered; every other extension is
        // skipped whole.
        if (localName.equals("Extension") &&
            "AdVerifications".equals(attributes.getValue("type"))) {
          state = ParseState.EXTENSION;
          return;
        }
        break;
      case EXTENSION:
        // AdVerifications inside an Extension reuses the inline verification states, and
        // inExtensionVerifications marks the way back.
        if (localName.equals("AdVerifications")) {
          inExtensionVerifications = true;
          verifications = new ArrayList<AdTrackingListener>();
          state = ParseState.INLINE_ADVERIFICATIONS;
          return;
        }
        break;
      case CREATIVES:
        if (localName.equals("Creative")) {
          // A missing id becomes an empty string so the MediaConfig never gets a null creativeId.
          if( null == (creativeId = attributes.getValue("id")))
            creativeId = "";
          String sequence = attributes.getValue("sequence");
          // The sequence resets to 0 for each Creative and stays 0 when the attribute is absent or
          // not an integer.
          this.sequence = 0;
          if(null != sequence)
          {
            try {
              this.sequence = Integer.parseInt(sequence);
            } catch (NumberFormatException e) {
            }
          }
          state = ParseState.CREATIVE;
          return;
        }
        break;
      case CREATIVE:
        if (localName.equals("Linear")) {
          // A CreativeExtension seen earlier in the same Creative may already have made the
          // MediaConfig, so it is reused rather than replaced.
          if (currentCreative == null) {  //standalone creatives
            currentCreative = new MediaConfig();
          }
          currentCreative.creativeId = creativeId;
          currentCreative.sequence = sequence;
          state = ParseState.LINEAR;
          return;
        } else if (localName.equals("NonLinearAds")) {
          // Any NonLinearAds element fails the ticket with CODE_14.
          throw new VASTException(AdError.ErrorCodes.CODE_14,
              "Third party nonlinear creatives are not supported.");
        } else if (localName.equals("CompanionAds")) {
          // Before version 3.0, companions are ignored outright; from 3.0 on they are still
          // skipped, but a required value of all or any fails the ticket because they cannot be
          // shown.
          if (vastVersion != VastVersion.V3_0 && vastVersion != VastVersion.V4_0) {
            skipDepth++;
            return;
          }
          String required = attributes.getValue("required");
          if (required != null
              && (required.equals("all") || required.equals("any"))) {
            throw new VASTException(AdError.ErrorCodes.CODE_14,
                "Third party companion banners not supported, but ticket requires them to be displayed.");
          }
          skipDepth++;
          return;
        } else if (localName.equals("UniversalAdId")) {
          // UniversalAdId inside a Wrapper fails the ticket; inline, its registry is taken from
          // the attribute and its value from the text at close.
          if (isWrapper) 
              throw new VASTException(AdError.ErrorCodes.CODE_14,
                  "Creative inside Wrapper tag should not include UniversalAdId tag.");
          currentUniversalAdId = new SessionInfo();
          currentUniversalAdId.setIdRegistry(attributes.getValue("idRegistry"));
          state = ParseState.UNIVERSALADID;
          return;
        } else if (localName.equals("CreativeExtensions")) {
          state = ParseState.CREATIVEEXTENSIONS;
          return;
        }
        break;
      case CREATIVEEXTENSIONS:
        if (localName.equals("CreativeExtension")) {
          state = ParseState.CREATIVEEXTENSION;
          return;
        }
        // other elements are checked like the children of Linear
      case LINEAR:
        if (localName.equals("Duration")) {
          state = ParseState.LINEAR_DURATION;
          return;
        } else if (localName.equals("TrackingEvents")) {
          state = ParseState.LINEAR_TRACKING_EVENTS;
          return;
        } else if (localName.equals("VideoClicks")) {
          state = ParseState.LINEAR_VIDEO_CLICKS;
          return;
        } else if (localName.equals("MediaFiles")) {
          state = ParseState.LINEAR_MEDIA_FILES;
          return;
        }
        break;
      case LINEAR_MEDIA_FILES:
        if (localName.equals("MediaFile")) {
          // Attributes are captured now and checked only when the MediaFile closes and its URL
          // text is known; absent attributes are stored as null.
          mediaAttributes = new HashMap<String, String>();
          mediaAttributes.put("width", attributes.getValue("width"));
          mediaAttributes.put("height", attributes.getValue("height"));
          mediaAttributes.put("bitrate", attributes.getValue("bitrate"));
          mediaAttributes.put("type", attributes.getValue("type"));
          mediaAttributes.put("delivery", attributes.getValue("delivery"));
          mediaAttributes.put("apiFramework", attributes.getValue("apiFramework"));
          state = ParseState.LINEAR_MEDIAFILE;
          return;
        }
        break;
      case LINEAR_VIDEO_CLICKS:
        if (localName.equals("ClickThrough")) {
          state = ParseState.LINEAR_VIDEO_CLICKS_CLICKTHROUGH;
          return;
        } else if (localName.equals("ClickTracking")) {
          state = ParseState.LINEAR_VIDEO_CLICKS_CLICKTRACKING;
          return;
        }
        break;
      case LINEAR_TRACKING_EVENTS:
        if (localName.equals("Tracking")) {
          // eventName may be null when the attribute is missing, and the close then stores
          // nothing; progress, matched without regard to case, also needs an offset.
          eventName = attributes.getValue("event");
          if (eventName != null
              && 0 == eventName.compareToIgnoreCase("progress")) {
            eventOffset = attributes.getValue("offset");
            if (eventOffset == null) {
              throw new VASTException(AdError.ErrorCodes.CODE_15,
                  "Progress event has no offset.");
            }
          }
          state = ParseState.LINEAR_TRACKING_EVENT;
          return;
        }
        break;
      case ADVERIFICATION_TRACKING_EVENTS:
        // Only the verificationNotExecuted tracking event is recorded for verifications; other
        // Tracking children are skipped.
        if (localName.equals("Tracking") && "verificationNotExecuted".equals(attributes.getValue("event"))) {
          state = ParseState.ADVERIFICATION_TRACKING_EVENT;
          return;
        }
        break;
      default:
        break;
      }
      // Reached for every unknown element: it starts a skipped subtree, so its own close tag only
      // lowers the counter.
      skipDepth++;
    }

    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException {
      // SAX may deliver one text node in several calls, so chunks are appended rather than
      // assigned.
      for (int i = 0; i < length; i++) {
        textBuffer.append(ch[start + i]);
      }
    }

    @Override
    public void endElement(String uri, String localName, String name)
        throws SAXException {
      // Close tags are checked against the stack before the skip check, so a mismatch is caught
      // inside skipped subtrees too.
      String end = elements.pop();
      if (!localName.equals(end))
        throw new VASTException(ErrorCodes.CODE_16,
            "Received malformed xml ticket. The " + localName
            + " element is getting closed instead of " + end);
      // Closing any element of a skipped subtree, including the one that started it, only unwinds
      // the counter.
      if (skipDepth > 0) {
        skipDepth--;
        return;
      }
      switch (state) {
      case LINEAR_MEDIAFILE:
        state = ParseState.LINEAR_MEDIA_FILES;
        // Wrapper media files are not collected; a warning goes out for each one and again when
        // MediaFiles closes.
        if (isWrapper) {
          if (eventLogger != null)
          {
            AdError error = new AdError(ErrorComponent.CORE_COMPONENT, ErrorCodes.CODE_14,
            "MediaFiles on wrapper is not allowed.");
            eventLogger.dispatch(new PulseEvent(EventSource.AD, EventType.WARNING,
                error));
          }
        } else {
          URI url = null;
          if (textBuffer != null && textBuffer.length() != 0) {
            String urlString = textBuffer.toString().trim();
            // Text that is not a valid URI fails with CODE_14 before any attribute is checked.
            try {
              url = new URI(urlString);
            } catch (URISyntaxException e) {
              throw new VASTException(ErrorCodes.CODE_14,
                  "Media file has malformed URI.");
            }
          }

          // A MediaFile with no URL text is dropped silently before the attribute checks, so a
          // missing width or type on it is never reported.
          if (url == null || url.toString().trim().equals("")) {
            break;
          }

          int width, height, bitrate;
          String widthString = mediaAttributes.get("width");
          if (widthString == null) {
            throw new VASTException(ErrorCodes.CODE_15,
                "Media file is missing width.");
          }
          try {
            width = Integer.parseInt(widthString);
          } catch (NumberFormatException e) {
            throw new VASTException(ErrorCodes.CODE_15,
                "Media file has illegal width.");
          }
          String heightString = mediaAttributes.get("height");
          if (heightString == null) {
            throw new VASTException(ErrorCodes.CODE_15,
                "Media file is missing height.");
          }
          try {
            height = Integer.parseInt(heightString);
          } catch (NumberFormatException e) {
            throw new VASTException(ErrorCodes.CODE_15,
                "Media file has illegal height.");
          }
          // bitrate is optional and defaults to 0, while width, height, type and delivery are
          // required and fail with CODE_15.
          String bitrateString = mediaAttributes.get("bitrate");
          if (bitrateString == null) {
            bitrateString = "0";
          }
          try {
            bitrate = Integer.parseInt(bitrateString);
          } catch (NumberFormatException e) {
            throw new VASTException(ErrorCodes.CODE_15,
                "Media file has illegal bitrate.");
          }
          String mimeType = mediaAttributes.get("type");
          if (mimeType == null) {
            throw new VASTException(ErrorCodes.CODE_15,
                "Media file is missing MIME-type.");
          }
          String deliveryType = mediaAttributes.get("delivery");
          if (deliveryType == null) {
            throw new VASTException(ErrorCodes.CODE_15,
                "Media file is missing delivery method.");
          }
          MediaFile2.DeliveryType tmpDeliveryType;
          // The delivery match ignores case, so both Progressive and STREAMING are accepted.
          if (deliveryType.compareToIgnoreCase("progressive") == 0) {
            tmpDeliveryType = MediaFile2.DeliveryType.PROGRESSIVE;
          } else if (deliveryType.compareToIgnoreCase("streaming") == 0) {
            tmpDeliveryType = MediaFile2.DeliveryType.STREAMING;
          } else {
            throw new VASTException(
                ErrorCodes.CODE_15,
                String.format(
                    "Media file has unrecognized delivery method \"%s\".",
                    deliveryType));
          }
          // The apiFramework attribute is stored as the codec and may be null.
          String codec = mediaAttributes.get("apiFramework");

          MediaFile2 mediaFile = new MediaFile2();

          mediaFile.setUri(url);
          mediaFile.setWidth(width);
          mediaFile.setHeight(height);
          mediaFile.setBitrate(bitrate);
          mediaFile.setMimeType(mimeType);
          mediaFile.setDeliveryType(tmpDeliveryType);
          mediaFile.setCodec(codec);
          mediaFiles.add(mediaFile);
        }
        break;
      case LINEAR_MEDIA_FILES:
        if (isWrapper && eventLogger != null) {
          AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
              ErrorCodes.CODE_14, "MediaFiles on wrapper is not allowed.");
          eventLogger.dispatch(new PulseEvent(EventSource.AD, EventType.WARNING,
              error));
        }
        state = ParseState.LINEAR;
        break;
      case LINEAR_TRACKING_EVENT:
        if (eventName != null) {
          // The event name is mapped once: unknown names become custom URLs keyed by the trimmed
          // name, progress events get offset URLs, and every other event is added under its mapped
          // value.
          TrackingEvent event = JsonUtils.toTrackingEvent(eventName);
          if (event == TrackingEvent.custom)
            currentCreative.trackingState.addCustomUrl(eventName.trim(), 
                                 readUrl("Tracking event has malformed URL.", true), false);
          else if (event == TrackingEvent.creativeProgress) {
            OffsetEvent.OffsetType offsetType = OffsetEvent.OffsetType.TIME;
            float offset;
            // An offset such as 25% becomes PERCENTAGE 25.0; any other text is parsed as a time
            // value of TIME type.
            if (eventOffset.endsWith("%")) {
              offsetType = OffsetEvent.OffsetType.PERCENTAGE;
              try {
              offset= Float.parseFloat(eventOffset.replace("%", ""));
              }catch(NumberFormatException excp){
                throw new VASTException(ErrorCodes.CODE_15,
                  "Progess event offset invalid.");
              }
            }else
              offset = JsonUtils.parseTime(eventOffset);

            currentCreative.trackingState.addOffsetUrl(offset, offsetType,
                                 readUrl("Progress tracking event has malformed URL.", true), false);
          }else
            currentCreative.trackingState.addUrl(event,
                                 readUrl("Tracking event has malformed URL.", true), false);
        }
        state = ParseState.LINEAR_TRACKING_EVENTS;
        break;
      case LINEAR_TRACKING_EVENTS:
        state = ParseState.LINEAR;
        break;
      case LINEAR_VIDEO_CLICKS_CLICKTHROUGH:
        // Click-through URLs are read without a cache buster, while the click tracking URLs below
        // may get one.
        currentCreative.clickThroughUrl = readUrl("Creative has malformed clickthrough URL.", false);
        state = ParseState.LINEAR_VIDEO_CLICKS;
        break;
      case LINEAR_VIDEO_CLICKS_CLICKTRACKING:
        currentCreative.trackingState.addUrl( TrackingEvent.creativeClickThrough,
            readUrl("Creative clickthrough tracking has malformed URL.", true), false);
        state = ParseState.LINEAR_VIDEO_CLICKS;
        break;
      case LINEAR_VIDEO_CLICKS:
        state = ParseState.LINEAR;
        break;
      case LINEAR_DURATION:
        if (isWrapper && eventLogger != null) {
          AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
              ErrorCodes.CODE_14, "Duration on wrapper is not allowed.");
          eventLogger.dispatch(new PulseEvent(EventSource.AD, EventType.WARNING,
              error));
        }

        // An empty Duration leaves duration unchanged; endDocument rejects an inline creative
        // whose duration is still 0.
        if (textBuffer != null && textBuffer.length() != 0) {
          currentCreative.duration = JsonUtils
              .parseTime(textBuffer.toString());
        }
        state = ParseState.LINEAR;
        break;
      case LINEAR:
        // The creative is added on close, after its children filled it, and gets the handler's
        // media file list.
        creatives.add(currentCreative);
        currentCreative.mediaFiles = mediaFiles;
        state = ParseState.CREATIVE;
        break;
      case INLINE_AD_TITLE:
        // Inline ads keep the title text; wrappers only emit a warning.
        if (!isWrapper && textBuffer != null) {
          currentAd.title = textBuffer.toString();
        } else if (isWrapper && eventLogger != null) {
          AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
              ErrorCodes.CODE_14, "Title on wrapper is not allowed.");
          eventLogger.dispatch(new PulseEvent(EventSource.AD, EventType.WARNING,
              error));
        }

        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case INLINE_DESCRIPTION:
        if (!isWrapper && textBuffer != null) {
          currentAd.description = textBuffer.toString();
        } else if (isWrapper && eventLogger != null) {
          AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
              ErrorCodes.CODE_14, "Description on wrapper is not allowed.");
          eventLogger.dispatch(new PulseEvent(EventSource.AD, EventType.WARNING,
              error));
        }

        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case INLINE_ADVERTISER:
        if (!isWrapper) {
          currentAd.advertiser = textBuffer.toString();
        } else if (isWrapper && eventLogger != null) {
          AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
              ErrorCodes.CODE_14, "Advertiser on wrapper is not allowed.");
          eventLogger.dispatch(new PulseEvent(EventSource.AD, EventType.WARNING,
              error));
        }

        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case INLINE_CATEGORY:
        // A category is kept only when it has text and a valid authority; text without an
        // authority warns, and no text drops it silently.
        if (!isWrapper) {
          if (textBuffer != null && textBuffer.length() != 0) {
            currentCategory.setType(textBuffer.toString());
          }

          if (currentCategory.getType() != null
              && currentCategory.getUrl() == null) {
            if (eventLogger != null) {
              AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
                  ErrorCodes.CODE_14,
                  "Ad has category tag but the authority is either missing or invalid.");
              eventLogger.dispatch(new PulseEvent(EventSource.AD,
                  EventType.WARNING, error));
            }
          } else if (!isWrapper && currentCategory.getType() != null) {
            currentAd.categories.add(currentCategory);
          }
        } else if (eventLogger != null) {
          AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
              ErrorCodes.CODE_14, "Category on wrapper is not allowed.");
          eventLogger.dispatch(new PulseEvent(EventSource.AD, EventType.WARNING,
              error));
        }

        currentCategory = null;
        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case INLINE_ADSYSTEM:
        // The name check runs on the untrimmed text, so surrounding whitespace prevents a match.
        if (textBuffer.toString().compareToIgnoreCase("videoplaza karbon") == 0) {
          isHouseAdSystem = true;
        }

        if (textBuffer != null && textBuffer.length() != 0) {
          adSystem.setKey(textBuffer.toString());
        }

        // The version attribute captured at open is kept even when the text is empty.
        currentAd.adSystem = adSystem;

        adSystem = null;
        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case INLINE_PRICING:

        // An empty price is allowed, but text that does not parse as a float fails with CODE_15.
        if (textBuffer != null && textBuffer.length() != 0) {
          try {
            currentPricing.setPrice( Float.parseFloat(textBuffer
                .toString()));
          } catch (NumberFormatException e) {
            throw new VASTException(ErrorCodes.CODE_15,
                "Ad has invalid price value for Pricing.");
          }
        }

        // A missing model or currency clears the ad's pricing and emits one warning for each
        // missing attribute, so a price is kept only when both are present.
        if (currentPricing.getModel() == null
            || currentPricing.getCurrency() == null) {
          currentAd.pricing = null;

          if (eventLogger != null) {
            if (currentPricing.getModel() == null) {
              AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
                  ErrorCodes.CODE_14,
                  "Ad has invalid model value for Pricing.");
              eventLogger
              .dispatch(new PulseEvent(EventSource.AD,
                  EventType.WARNING, error));
            }

            if (currentPricing.getCurrency() == null) {
              AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
                  ErrorCodes.CODE_14,
                  "Ad has invalid currency value for Pricing.");
              eventLogger
              .dispatch(new PulseEvent(EventSource.AD,
                  EventType.WARNING, error));
            }
          }
        } else {
          currentAd.pricing = currentPricing;
        }

        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case INLINE_VIEWABLEIMPRESSION:
        // Closing ViewableImpression returns to the Verification when inside either verification
        // block, and otherwise to the ad.
        if (inAdVerifications || inExtensionVerifications) {
          state = ParseState.INLINE_ADVERIFICATION_VERIFICATION;
          break;
        }
        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case INLINE_VIEWABLEIMPRESSION_VIEWABLE:
        // Outside verifications the URL goes to the ad's tracking; inside them it goes to the
        // verification's tracking, and in a wrapper it is dropped.
        if (!inAdVerifications && !inExtensionVerifications) {
          TrackingEvent event = JsonUtils.toTrackingEvent(eventName);
          currentAd.trackingState
          .addUrl(event, readUrl(
              "Viewable tag has malformed URL.", true), false);
        } else if ((inAdVerifications || inExtensionVerifications) && !isWrapper){
          TrackingEvent event = JsonUtils.toTrackingEvent(eventName);
          currentVerification.getState().addUrl(event, 
              readUrl("Viewable tag under AdVerification has malformed URL.", true), false);
        }
        state = ParseState.INLINE_VIEWABLEIMPRESSION;
        break;
      case INLINE_VIEWABLEIMPRESSION_NOT_VIEWABLE:
        if (!inAdVerifications && !inExtensionVerifications) {
          TrackingEvent event = JsonUtils.toTrackingEvent(eventName);
          currentAd.trackingState
          .addUrl(event, readUrl(
              "NotViewable tag has malformed URL.", true), false);
        }

        if ((inAdVerifications || inExtensionVerifications) && !isWrapper){
          TrackingEvent event = JsonUtils.toTrackingEvent(eventName);
          currentVerification.getState().addUrl(event,
              readUrl("NotViewable tag under AdVerification has malformed URL.", true), false);
        }
        state = ParseState.INLINE_VIEWABLEIMPRESSION;
        break;
      case INLINE_VIEWABLEIMPRESSION_VIEW_UNDETERMINED:
        if (!inAdVerifications && !inExtensionVerifications) {
          TrackingEvent event = JsonUtils.toTrackingEvent(eventName);
          currentAd.trackingState
          .addUrl(event, readUrl("viewableUndetermined tag has malformed URL.", true), false);
        } else if ((inAdVerifications || inExtensionVerifications) && !isWrapper){
          TrackingEvent event = JsonUtils.toTrackingEvent(eventName);
          currentVerification.getState().addUrl(event,
              readUrl("viewableUndetermined tag under AdVerification has malformed URL.", true), false);
        }
        state = ParseState.INLINE_VIEWABLEIMPRESSION;
        break;
      case INLINE_ADVERIFICATIONS:
        // The flag that is set shows where AdVerifications was opened, so state returns there;
        // verifications from both kinds of block end up in the ad's companions.
        if(inAdVerifications) {
          inAdVerifications = false;
          currentAd.companions.addAll(verifications);
          state = ParseState.INLINE_OR_WRAPPER;
        }
        else if (inExtensionVerifications) {
          inExtensionVerifications = false; 
          currentAd.companions.addAll(verifications);
          state = ParseState.EXTENSION;
        }
        break;
      case INLINE_ADVERIFICATION_VERIFICATION:
        // The verification is added only when its element closes, after its children set its
        // resources and tracking.
        verifications.add(currentVerification);
        state = ParseState.INLINE_ADVERIFICATIONS;
        break;
      case ADVERIFICATION_FLASH_RESOURCE:
        currentVerification.onImpression(readUrl("AdVerification flashResources tag has malformed URL.", false));
        state = ParseState.INLINE_ADVERIFICATION_VERIFICATION;
        break;
      case ADVERIFICATION_JAVASCRIPTRESOURCE:
        currentVerification.onMediaFile(readUrl("AdVerification javaScriptResources tag has malformed URL.", false));
        state = ParseState.INLINE_ADVERIFICATION_VERIFICATION;
        break;
      case ADVERIFICATION_VERIFICATION_PARAMETERS:
        // Empty parameters are stored as null, and non-empty ones are trimmed.
        currentVerification.setVerificationParameters(textBuffer != null && textBuffer.length() != 0
            ? textBuffer.toString().trim() : null);
        state = ParseState.INLINE_ADVERIFICATION_VERIFICATION;
        break;
      case ADVERIFICATION_TRACKING_EVENTS:
        state = ParseState.INLINE_ADVERIFICATION_VERIFICATION;
        break;
      case ADVERIFICATION_TRACKING_EVENT:
        currentVerification.getState().addUrl(TrackingEvent.verificationNotExecuted,
            readUrl("verificationNotExecuted tag has malformed URL.", true), false);
        state = ParseState.ADVERIFICATION_TRACKING_EVENTS;
        break;
      // The id value is stored only for inline ads; it reaches the creative when Creative closes.
      case UNIVERSALADID:
        if (!isWrapper && textBuffer != null)
          currentUniversalAdId.setIdValue(textBuffer.toString());
        state = ParseState.CREATIVE;
        break;
      case CREATIVEEXTENSIONS:
        state = ParseState.CREATIVE;
        break;
      case CREATIVE:
        // The UniversalAdId is attached only for inline ads that have a linear creative;
        // currentCreative is then cleared so the next Creative starts fresh.
        if (currentCreative != null && !isWrapper && currentUniversalAdId != null)
          currentCreative.universalAdId = currentUniversalAdId;
        currentCreative = null;
        state = ParseState.CREATIVES;
        break;
      case CREATIVEEXTENSION:
        // In a wrapper the extension text is ignored; inline, it may create the MediaConfig that a
        // later Linear element reuses.
        if (!isWrapper) {
          if (currentCreative == null) {
            currentCreative = new MediaConfig();
          }
          if (textBuffer != null && textBuffer.length() != 0) {
            currentCreative.creativeExtension = textBuffer.toString();
          }
        }
        state = ParseState.CREATIVEEXTENSIONS;
        break;
      case CREATIVES:
        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case THIRD_PARTY_AD_URI:
        if (isWrapper) {
          // The redirect URL is read without a cache buster, and a missing one is rejected for
          // wrappers in endDocument.
          currentAd.redirectUrl = readUrl("VAST Error tag has invalid URL.", false);
        }
        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case ERROR:
        // Ad-level Error and Impression URLs are tracking URLs, so they may get the cache buster.
        currentAd.trackingState
        .addUrl(TrackingEvent.error, 
           readUrl("Ad Error tag has malformed URL.", true), false);
        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case IMPRESSION:
        currentAd.trackingState
        .addUrl(TrackingEvent.adImpression, 
           readUrl("Ad Impression tag has malformed URL.", true), false);
        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case SURVEY:
        // Surveys are kept only for inline ads; in a wrapper the element is passed over.
        if (!isWrapper) {
          currentSurvey.onUrlResolved(readUrl("Survey tag has malformed URL.", false));
          currentAd.listeners.add(currentSurvey);
          currentSurvey = null;
        }
        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case EXTENSIONS:
        state = ParseState.INLINE_OR_WRAPPER;
        break;
      case EXTENSION:
        state = ParseState.EXTENSIONS;
        break;
      case VAST_ERROR:
        // A VAST-level Error makes an inventory ad whose only tracking is the error URL, read
        // without a cache buster; any Ad after it is then rejected.
        currentAd = new Ad();
        currentAd.type = AdType.INVENTORY;
        currentAd.trackingState.addUrl(TrackingEvent.error, readUrl("VAST Error tag has invalid URL.", false), false);
        state = ParseState.VAST;
        break;
      case VAST:
        state = ParseState.ROOT;
        break;
      case AD:
        // The creatives list gathered under Creatives is attached when the Ad closes.
        currentAd.creatives = creatives;
        state = ParseState.VAST;
        break;
      case INLINE_OR_WRAPPER:
        state = ParseState.AD;
        break;
      default:
        break;
      }
    }

    @Override
    public void endDocument() throws SAXException {

      // These document checks run in order and the first one that fails wins: unclosed elements,
      // then an empty ticket, then a missing VAST root.
      if (!elements.isEmpty()) {
        String head = elements.pop();
        throw new VASTException(ErrorCodes.CODE_16,
            "Received malformed xml ticket. The " + head
            + " element was not closed");
      } else if (ticketEmpty) {
        throw new VASTException(ErrorCodes.CODE_13, "Empty ticket.");
      } else if (!hasVastRoot) {
        throw new VASTException(ErrorCodes.CODE_13, "VAST root missing.");
      }

      if (currentAd != null) {
        // Counted on the list attached at Ad close, so two Linear creatives in one ticket fail
        // here.
        if (currentAd.creatives != null && (currentAd.creatives.size() > 1)) {
          throw new VASTException(ErrorCodes.CODE_14,
              "Invalid VAST. Ads with multiple linear creatives are not supported.");
        }

        // An ad from the house ad system without a third party URL and without
        // error tracking is handled as an inventory ad: its impression URLs are
        // moved to the error tracking.
        if (isHouseAdSystem) {
          // The conversion applies only when the ad has neither a redirect URL nor its own error
          // tracking.
          if (currentAd.redirectUrl == null
              && !currentAd.trackingState.hasEvent(TrackingEvent.error)) {
            currentAd.id = null;
            currentAd.type = AdType.INVENTORY;

            // Each impression URL is copied to error tracking, so a ticket with two impression
            // URLs ends with two error URLs and none for impressions.
            for (URL url : currentAd.trackingState.getEvent(TrackingEvent.adImpression).urls) {
              currentAd.trackingState.addUrl(TrackingEvent.error, url, false);
            }

            currentAd.trackingState.removeEvent(TrackingEvent.adImpression);
            // The early return skips the wrapper and mandatory element checks for the converted
            // ad.
            return;
          }
        }

        if (isWrapper && currentAd.redirectUrl == null) {
          throw new VASTException(ErrorCodes.CODE_14,
              "Wrapper with no third party URL is invalid.");
        }

        // Only inline ads with an id get the full checks: a missing AdTitle or AdSystem only
        // warns, while missing creatives, impression tracking, duration, media files or, for
        // version 4, UniversalAdId fail with CODE_14.
        if (currentAd.type != AdType.INVENTORY && !isWrapper) {
          // Check that the mandatory elements exist in non wrapper ads
          if (!hasAdTitle && eventLogger != null) {
            AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
                ErrorCodes.CODE_14, "Ad has no AdTitle tag");
            eventLogger.dispatch(new PulseEvent(EventSource.AD,
                EventType.WARNING, error));
          }
          if (!hasAdSystem && eventLogger != null) {
            AdError error = new AdError(ErrorComponent.CORE_COMPONENT,
                ErrorCodes.CODE_14, "Ad has no AdSystem tag.");
            eventLogger.dispatch(new PulseEvent(EventSource.AD,
                EventType.WARNING, error));
          }
          if (this.currentAd.getCreatives().isEmpty()) {
            throw new VASTException(ErrorCodes.CODE_14,
                "Ad has no creatives.");
          }
          if (!this.currentAd.trackingState.hasEvent(TrackingEvent.adImpression)) {
            throw new VASTException(ErrorCodes.CODE_14,
                "Ad has no impression tracking.");
          }
          // The creatives list holds TrackingTarget values, cast to MediaConfig for the
          // per-creative checks.
          for (MediaConfig creative : (List<MediaConfig>) (List) this.currentAd.getCreatives()) {
            if (creative.duration == 0.0F) {
              throw new VASTException(ErrorCodes.CODE_14,
                  "Creative has no duration.");
            }
            if (creative.getMediaFiles().isEmpty()) {
              throw new VASTException(ErrorCodes.CODE_14,
                  "Creative has no media files.");
            }
            if (vastVersion == VastVersion.V4_0 && !isWrapper) {
              if (creative.universalAdId == null) {
                throw new VASTException(ErrorCodes.CODE_14,
                    "Creative has no UniversalAdId tag.");
              }
            }
          }
        }
      } else {
        // With no Ad and no VAST-level Error, the result is still an inventory ad rather than
        // null.
        currentAd = new Ad();
        currentAd.type = AdType.INVENTORY;
      }
    }
  }
  
  /**
   * Static and shared by all parses; warnings sent during one parse reach every listener
   * registered at that moment.
   */
  public static EventDispatcher eventLogger = new EventDispatcher();
  
  /**
   * Returns the parsed ad or throws a SessionException: CODE_30 when no parser can be created,
   * CODE_16 for malformed XML, or the code carried by a VASTException.
   */
  public Ad parse(String input,boolean enableCacheBusting) throws SessionException {
    // A new factory and parser are made for each call; namespace awareness makes SAX supply the
    // localName values that the handler matches on.
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    SAXParser parser;
    try {
      parser = factory.newSAXParser();
    } catch (ParserConfigurationException | SAXException e) {
      throw new SessionException(ErrorCodes.CODE_30, e.getMessage());
    }
    VASTHandler handler = new VASTHandler(enableCacheBusting);
    try {
      parser.parse(new InputSource(new StringReader(input)), handler);
    } catch (VASTHandler.VASTException e) {
      throw e.error;
    } catch (SAXException | IOException e) {
      String msg = e.getMessage();
      if (!msg.matches("^At line 1, column 0:.*")) {
        Matcher m = Pattern.compile(
            "^At line (\\d+), column \\d+:.*").matcher(msg);
        if (m.matches())
          msg = String.format("Malformed XML on line %s.", m.group(1));
      } else
        msg = "Empty ticket.";
      throw new SessionException(ErrorCodes.CODE_16, msg);
    } finally {
      // The handler's listener leaves the shared dispatcher when its parse ends.
      eventLogger.listeners.remove(handler.logListener);
    }
    // endDocument creates an inventory ad when none was parsed, so a completed parse does not
    // return null.
    return handler.currentAd;
  }
}
