/*
 * Plays video items through an ExoPlayer instance, either streamed over OkHttp or read from a
 * download cache, with Widevine DRM, audio focus handling, a media session and optional analytics.
 * loadVideo records the metadata and builds a VIEW intent holding the video URL and licence URL.
 * initializePlayer later reads that intent to build the DRM session manager, track selector, load
 * control and player, then builds media items whose URLs get streaming-filter, ad and token query
 * parameters. The class listens to its own player and turns state changes, errors, discontinuities
 * and track changes into PlayerEventListener calls and seekPosition updates near the end of
 * on-demand content. Window index, start position, playWhenReady and track parameters are saved
 * when the player is released, so a rebuilt player resumes where the old one stopped.
 */
package com.seltetor.now.android.presentation.video.exo;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.MutableLiveData;

import com.bitmovin.analytics.BitmovinAnalyticsConfig;
import com.bitmovin.analytics.exoplayer.ExoPlayerCollector;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.common.Constants;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.player.AudioLanguage;
import com.seltetor.now.android.pojos.rest.Video;
import com.seltetor.now.android.repository.common.WidevineLicenceDeviceLimitReachedException;
import com.seltetor.now.android.repository.common.WidevineLicenceException;
import com.seltetor.now.android.repository.common.WidevineLicenceRegionBlockedException;
import com.seltetor.now.android.repository.common.WidevineLicenceUserNotEntitledException;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.seltetor.now.android.repository.worker.WorkScheduler;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.utils.Pair;
import com.seltetor.now.android.utils.SDPlaybackFallbackException;
import com.seltetor.now.android.utils.SessionIdHolder;
import com.seltetor.now.android.utils.VideoMetadataUtils;
import com.seltetor.now.settings.repository.AppPreferences;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;

import app.analytics.DeviceAnalytics;
import app.network.di.NetworkModule;
import core.logging.android.crash.report.ErrorReportBuilder;
import core.player.android.resources.AppStrings;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public class ExoVideoPlayer implements Player.Listener {

  /**
   * Tag given to the crash-report builder in reportPlaybackFallback.
   */
  private static final String TAG = "o";
  /**
   * Static, so every instance shares one cookie store; the static block creates it once and the
   * constructor installs it as the process-wide default CookieHandler, accepting cookies only from
   * the server that set them.
   */
  private static final CookieManager cookieManager;

  private PlayerEventListener playerListener;

  /**
   * Receives the value published by updateSeekPosition, and only once started is true; it is
   * written with setValue, which LiveData only allows on the main thread.
   */
  public MutableLiveData<Long> seekPosition = new MutableLiveData<>();
  private List<MediaItem> mediaItems;
  private MediaSessionCompat mediaSession;
  private AudioManager audioManager;
  private MediaSessionConnector mediaSessionConnector;
  /**
   * True from a granted focus request until abandonAudioFocus; play does not start the player
   * while it is false.
   */
  private boolean audioFocusHeld;
  /**
   * Set only when a transient focus loss paused active playback, so a later focus gain resumes
   * only what the loss stopped; pause clears it.
   */
  private boolean pausedByFocusLoss;
  /**
   * Holds the ExoMediaDrm acquired for the current DRM session manager, not the manager itself;
   * releaseDrmSession releases and clears it.
   */
  private ExoMediaDrm drmSessionManager;
  private ExoPlayer player;
  private DefaultTrackSelector trackSelector;
  /**
   * Track-selection parameters kept across player rebuilds: seeded with the max bitrate setting in
   * the constructor, copied back from the selector by saveTrackParameters and applied to each
   * newly created selector.
   */
  private DefaultTrackSelector.Parameters trackParameters;
  /**
   * Chosen by loadVideo: cache-backed for downloaded items, OkHttp-backed otherwise; wrapped by
   * initializePlayer's media source factory.
   */
  private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
  /**
   * Last Tracks object seen by onTracksChanged, so support is checked only when that object
   * changes; initializePlayer resets it to null.
   */
  private Tracks trackGroups;
  /**
   * Built by loadVideo and read by initializePlayer for the URIs, DRM scheme, licence URL and
   * other extras; it must be set before initializePlayer runs.
   */
  private Intent intent;
  /**
   * Non-empty only for downloaded items that were given keys; attached to DASH media items in
   * buildMediaItem.
   */
  private List<StreamKey> streamKeys;
  private VideoMetadata metadata;
  private Context context;
  private String userAgent;
  private String sessionTag;
  private OkHttpClient okHttpClient;
  private boolean playWhenReady;
  private boolean autoplay;
  /**
   * -1 means no resume point; loadVideo sets 0 for on-demand items, so initializePlayer seeks
   * within the first item.
   */
  private int windowIndex;
  private long startPositionMs;
  /**
   * Appended as the hdnts query parameter of live manifest URLs when the setting allows it.
   */
  private String hdntsToken;
  public boolean keepScreenOn;

  private ServiceModule accountComponent;

  private NetworkModule appConfig;
  private AppPreferences settings;

  private ExoPlayerCollector analyticsCollector;

  /**
   * Set by onPositionDiscontinuity when the distance to the end lies between 2 s and the up-next
   * offset; the next READY state then publishes a seek position and updateSeekPosition clears it.
   */
  private Boolean nearEnd = false;

  /**
   * Distance in milliseconds from the position after the last discontinuity to the metadata
   * timestamp; null until the first discontinuity.
   */
  private Long positionDiscontinuityMs;

  /**
   * Opened by initCache only for downloaded items and read by the offline data source factory;
   * releaseCache closes it.
   */
  private com.google.android.exoplayer2.upstream.cache.SimpleCache cache = null;

  private String advertisingId;

  /**
   * Set by updateSeekPosition. Once true, applyIntent keeps the existing player, loadVideo
   * rebuilds immediately and initializePlayer appends the newest media item instead of replacing
   * the list.
   */
  public Boolean playlistLoaded = false;

  /**
   * True after a seek position was published; onPositionDiscontinuity then schedules a new message
   * at nearEndPositionMs and clears it.
   */
  private Boolean seekPending = false;

  /**
   * 30 seconds, used for both the release and the surface-detach timeouts of the player.
   */
  private org.threeten.bp.Duration bufferTimeout = org.threeten.bp.Duration.ofSeconds(30);

  /**
   * Playback position at which an up-next message fires; computed in onTracksChanged and reused by
   * onPositionDiscontinuity and the READY check.
   */
  private long nearEndPositionMs = 0L;

  /**
   * Looper of the thread that constructs this object; the up-next player messages are delivered on
   * it.
   */
  Looper playbackLooper = Looper.myLooper();

  /**
   * Gives WidevineDrmCallback the field's value at request time, so a DTO set after the DRM
   * manager was built is still used.
   */
  private WidevineDrmCallback.SessionProvider drmCallback;

  /**
   * Volatile, so a value written by setDrmSessionDto is visible to reads through drmCallback from
   * any thread.
   */
  private volatile DrmSessionDto drmSessionDto;

  /**
   * Position recorded as the baseline for bookmark sync: the start position when the list is
   * loaded, then the current position when scheduleBookmarkSync runs.
   */
  private long licensePositionMs;

  /**
   * Set by prepareAtPosition and by loadVideo for downloaded or live items, and cleared by
   * loadMediaSource; it gates seek-position publishing, error forwarding and up-next scheduling.
   */
  private boolean started = false;

  public MutableLiveData<Boolean> controlsVisible = new MutableLiveData<>(false);
  public MutableLiveData<Boolean> fullscreenState = new MutableLiveData<>(false);

  static {
    cookieManager = new CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  /**
   * Stores dependencies, installs the shared cookie manager, loads the item if one is given and
   * seeds track parameters with the bitrate setting; no player exists until initializePlayer runs.
   */
  ExoVideoPlayer(
      Context context,
      VideoMetadata item,
      PlayerEventListener listener,
      OkHttpClient okHttpClient,
      String sessionTag,
      boolean isCastSender,
      AppPreferences settings,
      NetworkModule appConfig,
      ServiceModule accountComponent) {

    drmCallback =
        new WidevineDrmCallback.SessionProvider() {
          @Override
          public DrmSessionDto getSession() {
            return drmSessionDto;
          }
        };

    this.context = context;
    this.sessionTag = sessionTag;
    this.okHttpClient = okHttpClient;
    this.playerListener = listener;
    this.appConfig = appConfig;
    this.settings = settings;
    this.accountComponent = accountComponent;

    // The user agent built here is sent by the OkHttp factory and the offline upstream factory.
    this.userAgent = Util.getUserAgent(context, sessionTag);

    this.playWhenReady = isCastSender;
    resetPlaybackState();

    // Installed only when another handler is the default, so constructing more instances leaves
    // the same manager in place.
    if (CookieHandler.getDefault() != cookieManager) {
      CookieHandler.setDefault(cookieManager);
    }

    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    // With a null item, loadVideo must be called before initializePlayer, which reads the intent
    // loadVideo builds.
    if (item != null) {
      loadVideo(item, org.threeten.bp.Duration.ZERO, Collections.emptyList());
    }

    DefaultTrackSelector.Parameters.Builder builder = new DefaultTrackSelector.Parameters.Builder(context);
    // The long setting is cast to int, so a value above Integer.MAX_VALUE wraps.
    builder.setMaxVideoBitrate((int) settings.getMaxBitrateSetting());
    trackParameters = builder.build();
  }

  /**
   * Does nothing until started; otherwise publishes the value, marks a seek as pending, clears
   * nearEnd and sets playlistLoaded, so the next loadVideo reuses the player and appends its item.
   */
  private void updateSeekPosition(Long positionDiscontinuityMs) {
    if (started) {
      seekPosition.setValue(positionDiscontinuityMs);
      seekPending = true;
      nearEnd = false;
      playlistLoaded = true;
    }
  }

  /**
   * Nulls the field after release, so a second call does nothing; createDrmSessionManager calls
   * this before acquiring a new ExoMediaDrm.
   */
  private void releaseDrmSession() {
    if (drmSessionManager != null) {
      drmSessionManager.release();
      drmSessionManager = null;
    }
  }

  /**
   * Creates and attaches a collector only when both the remote analytics flag and
   * Constants.debugEnabled are true; metadata and player must already be set.
   */
  private void setupAnalytics() {
    ServiceModule accountComponent = AppComponents.getAppManager();
    final String sessionId = SessionIdHolder.Companion.getOrCreateSessionId();

    if (NetworkModule.AnalyticsConfigHolder.getConfig().isBitmovinAnalyticsEnabled()
        && Constants.debugEnabled) {
      BitmovinAnalyticsConfig analyticsBitmovinConfig =
          new BitmovinAnalyticsConfig(AppComponents.getFeatureConfig().getBitmovinAnalyticsKey());
      // Live items are identified by preview image URL and cleaned title plus the DVR setting,
      // on-demand items by genRefId and preferred title.
      if (metadata.isLiveFlag()) {
        analyticsBitmovinConfig.setVideoId(metadata.getPreviewImageUrl());
        analyticsBitmovinConfig.setTitle(VideoMetadataUtils.getCleanTitle(metadata));
        analyticsBitmovinConfig.setCustomData4(
            "exoplayer_dvr_config:" + settings.isDvrConfigEnabled());
      } else {
        analyticsBitmovinConfig.setVideoId(metadata.getGenRefId());
        analyticsBitmovinConfig.setTitle(VideoTextFormatter.preferredTitle(metadata));
      }
      analyticsBitmovinConfig.setCustomData1(sessionId);
      analyticsBitmovinConfig.setCustomData3("VERSION_NAME: 3.0.0");
      analyticsBitmovinConfig.setCustomData2(settings.getAnalyticsPlatform());
      analyticsBitmovinConfig.setIsLive(metadata.isLiveFlag());
      analyticsBitmovinConfig.setCustomUserId(settings.getProfileId());
      analyticsCollector =
          new ExoPlayerCollector(
              analyticsBitmovinConfig,
              context);
      analyticsCollector.attachPlayer(player);
    }
  }

  /**
   * A second call finds cache null and returns without releasing anything.
   */
  private void releaseCache() {
    if (cache == null) {
      return;
    } else {
      cache.release();
    }
    cache = null;
  }

  private Uri buildManifestUri(Uri uri) {

    boolean adsEnabled = settings.isSsaiEnabled();
    boolean hdntsFramesEnabled = settings.isHdntsEnabled();
    String adBase64 = buildBase64Query();
    String hdntsToken = this.getHdntsToken();
    try {
      char delimiter;
      int numQueries = uri.getQueryParameterNames().size();
      if (numQueries < 1) {
        delimiter = '?';
      } else {
        delimiter = '&';
      }
      // Round-tripping through URL throws MalformedURLException for strings that are not URLs,
      // which sends control to the catch that returns the input unchanged.
      String streamUri = new URL(uri.toString()).toString();
      if (adsEnabled && !TextUtils.isEmpty(adBase64)) {
        streamUri += delimiter + "ssai=" + adBase64;
      }
      // The delimiter is recomputed because the ssai step may already have added the first query
      // parameter.
      if (!TextUtils.isEmpty(hdntsToken) && hdntsFramesEnabled) {
        if (Uri.parse(streamUri).getQueryParameterNames().size() < 1) {
          delimiter = '?';
        } else {
          delimiter = '&';
        }
        String encodedToken = urlEncode(hdntsToken);
        if (TextUtils.isEmpty(encodedToken)) {
          streamUri += delimiter + "hdnts=" + hdntsToken;
        } else {
          streamUri += delimiter + "hdnts=" + encodedToken;
        }
      }

      Uri updated = Uri.parse(streamUri);
      timber.log.Timber.i("live ManifestRequestParam uri: %s", updated);
      return updated != null ? updated : uri;
    } catch (NullPointerException | MalformedURLException e) {
      timber.log.Timber.e("live ManifestRequestParam uri exception: %s", e.getMessage());
      return uri;
    }
  }

  /**
   * Saves track parameters and playback state before releasing, so the next initializePlayer
   * resumes from them; audio focus, the DRM object and the cache are released even when there is
   * no player.
   */
  private void releasePlayer() {
    timber.log.Timber.d("releasePlayer");
    if (player != null) {
      // Must run before trackSelector is nulled and before player.release, since both read live
      // player objects.
      saveTrackParameters();
      savePlaybackState();
      player.release();
      player = null;
      mediaItems = null;
      trackSelector = null;
    }
    if (analyticsCollector != null) {
      analyticsCollector.detachPlayer();
    }
    abandonAudioFocus();
    releaseDrmSession();
    releaseCache();
  }

  /**
   * Requests music focus once; a denied request pauses, and play then returns without starting.
   */
  private void requestAudioFocus() {
    if (audioFocusHeld) {
      return;
    }
    int result =
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);
    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      audioFocusHeld = true;
    } else {
      pause();
    }
  }

  /**
   * Downloaded items read from the local cache; everything else goes over the network through
   * OkHttp.
   */
  private com.google.android.exoplayer2.upstream.DataSource.Factory buildDataSourceFactory() {
    if (metadata != null && metadata.isDownloaded()) {
      return this.createOfflineDataSourceFactory();
    }
    timber.log.Timber.d("Use DefaultDataSourceFactory");
    return new DefaultDataSource.Factory(context, createHttpDataSourceFactory());
  }

  /**
   * Builds a DefaultDrmSessionManager whose licence requests go through WidevineDrmCallback, which
   * reads the DTO through the provider and is given two callbacks: one detaches analytics, one
   * schedules a bookmark sync. Any previous ExoMediaDrm is released first, and the new one is
   * app-managed, so releaseDrmSession owns it.
   */
  private DefaultDrmSessionManager createDrmSessionManager(
      UUID uuid,
      String url,
      String[] keyRequestPropertiesArray,
      boolean multiSession,
      WidevineDrmCallback.SessionProvider drmSessionProvider)
      throws UnsupportedDrmException {
    final WidevineDrmCallback drmCallback =
        new WidevineDrmCallback(
            url,
            drmSessionProvider,
            metadata.isDownloaded(),
            () -> {
              if (analyticsCollector != null) analyticsCollector.detachPlayer();
            },
            () -> scheduleBookmarkSync());
    releaseDrmSession();
    drmSessionManager = FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(uuid);
    DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
    builder.setUuidAndExoMediaDrmProvider(uuid, new ExoMediaDrm.AppManagedProvider(drmSessionManager));
    builder.setMultiSession(multiSession);
    builder.setKeyRequestParameters(null);
    return builder.build(drmCallback);
  }

  /**
   * All network reads use the injected OkHttpClient, so its interceptors and cookie handling apply
   * to manifests and segments.
   */
  private HttpDataSource.Factory createHttpDataSourceFactory() {
    com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource.Factory factory =
        new com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource.Factory(okHttpClient);
    factory.setUserAgent(userAgent);
    return factory;
  }

  /**
   * The explicit extension wins over inferring from the URI; only DASH and the catch-all type
   * produce items, and every other type throws IllegalStateException.
   */
  private MediaItem buildMediaItem(Uri uri, String extension) {
    // Content types: 0 DASH, 1 SmoothStreaming, 2 HLS, 4 other
    int type;
    if (TextUtils.isEmpty(extension)) {
      type = Util.inferContentType(uri);
    } else {
      type = Util.inferContentTypeForExtension(extension);
    }

    if (type == 1) {
      throw new IllegalStateException("Unsupported type: " + type + ", uri: " + uri);
    } else if (type == 0) {
      MediaItem mediaItem = new MediaItem.Builder().setStreamKeys(streamKeys).setUri(uri).build();

      // Live offsets from settings apply only to live DASH items when the DVR setting is on;
      // on-demand items keep the library defaults.
      boolean setLiveConfiguration = metadata != null && metadata.isLiveFlag();

      if (setLiveConfiguration && settings.isDvrConfigEnabled()) {
        long minLiveOffsetMs = settings.getMinLiveOffsetMs();
        long maxLiveOffsetMs = settings.getMaxLiveOffsetMs();
        long targetOffsetMs = settings.getTargetLiveOffsetMs();

        mediaItem =
            mediaItem
                .buildUpon()
                .setLiveConfiguration(
                    new MediaItem.LiveConfiguration.Builder()
                        .setMinOffsetMs(minLiveOffsetMs)
                        .setMaxOffsetMs(maxLiveOffsetMs)
                        .setTargetOffsetMs(targetOffsetMs)
                        .build())
                .build();
      }
      return mediaItem;
    } else if (type == 2) {
      throw new IllegalStateException("Unsupported type: " + type + ", uri: " + uri);
    } else if (type == 4) {
      return MediaItem.fromUri(uri);
    } else {
      throw new IllegalStateException("Unsupported type: " + type + ", uri: " + uri);
    }
  }

  /**
   * Keeps the current player only once playlistLoaded is set, then clears the resume point and
   * sets playWhenReady to true; initCache needs metadata to be assigned before this call.
   */
  private void applyIntent(Intent intent) {
    if (!playlistLoaded) {
      releasePlayer();
    }
    resetPlaybackState();
    initCache();
    this.intent = intent;
  }

  /**
   * Reads cached data from files in the SimpleCache; the sink factory returns null, so nothing is
   * written back, and uncached data comes from the upstream default source. The cache must already
   * be opened by initCache.
   */
  private com.google.android.exoplayer2.upstream.DataSource.Factory createOfflineDataSourceFactory() {
    timber.log.Timber.d("Use offline DefaultDataSourceFactory");

    DefaultDataSourceFactory upstreamDataSourceFactory = new DefaultDataSourceFactory(context, userAgent);

    com.google.android.exoplayer2.upstream.cache.CacheDataSource.Factory cacheDataSourceFactory =
        new com.google.android.exoplayer2.upstream.cache.CacheDataSource.Factory();
    cacheDataSourceFactory.setCacheReadDataSourceFactory(new FileDataSource.Factory());
    cacheDataSourceFactory.setCache(this.cache);
    cacheDataSourceFactory.setCacheWriteDataSinkFactory(() -> null);
    cacheDataSourceFactory.setUpstreamDataSourceFactory(upstreamDataSourceFactory);
    cacheDataSourceFactory.setFlags(1);
    cacheDataSourceFactory.setEventListener(null);

    return cacheDataSourceFactory;
  }

  /**
   * Used for downloaded items: calls setMode with mode 0 and the item's extra bytes before the
   * manager is handed to the media source factory.
   */
  private DefaultDrmSessionManager createDrmManagerWithMode(
      UUID uuid,
      String url,
      String[] keyRequestPropertiesArray,
      boolean multiSession,
      WidevineDrmCallback.SessionProvider drmSessionProvider)
      throws UnsupportedDrmException {
    DefaultDrmSessionManager manager =
        createDrmSessionManager(uuid, url, keyRequestPropertiesArray, multiSession, drmSessionProvider);
    manager.setMode(0, metadata.getExtraBytes());
    return manager;
  }

  /**
   * Skipped for live and downloaded items. Reads the position on the main thread; no player (-1),
   * position 0 or an empty genRefId schedules nothing. Example: 95 500 ms becomes 95 s.
   */
  private void scheduleBookmarkSync() {
    if (metadata.isLiveFlag() || metadata.isDownloaded()) {
      return;
    }

    new Handler(Looper.getMainLooper())
        .post(
            () -> {
              licensePositionMs = getCurrentPosition();
              if (licensePositionMs > 0L && !metadata.getGenRefId().isEmpty()) {
                long posInSec = licensePositionMs / 1000L;
                timber.log.Timber.i("License fetched, Call to scheduleBookmarkSynWork posInSec: %s", posInSec);
                WorkScheduler.instance.scheduleBookmarkSyncWork(
                    metadata.getMediaId(), metadata.getGenRefId(), posInSec);
              }
            });
  }

  /**
   * -1 and the large negative literal mean no resume point; getDuration treats the same literal as
   * an unknown duration.
   */
  private void resetPlaybackState() {
    playWhenReady = true;
    windowIndex = -1;
    startPositionMs = -9223372036854775807L;
  }

  /**
   * Builds a session only when none exists and a player does; loadVideo nulls it so each item gets
   * a new one. The session token goes to the listener, and the queue navigator describes every
   * window with the current metadata.
   */
  private void setupMediaSession() {
    if (mediaSession == null && player != null) {
      mediaSession = new MediaSessionCompat(context, sessionTag);
      mediaSession.setActive(true);
      // The intent set by applyIntent reopens the player screen from the media notification; it
      // must be non-null here.
      PendingIntent sessionActivity =
          PendingIntent.getActivity(
              context,
              0,
              intent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      mediaSession.setSessionActivity(sessionActivity);

      MediaSessionCompat.Token mediaSessionToken = mediaSession.getSessionToken();

      if (playerListener != null) {
        playerListener.onSessionToken(mediaSessionToken);
      }

      mediaSessionConnector = new MediaSessionConnector(mediaSession);
      mediaSessionConnector.setPlayer(player);
      mediaSessionConnector.setQueueNavigator(
          new com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator(mediaSession) {
            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
              MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
              builder
                  .setMediaId(metadata.getMediaId())
                  .setTitle(
                      Video.getVideoDisplayTitle(
                          context,
                          metadata.getSeriesTitle(),
                          metadata.getTitle(),
                          metadata.getSeasonNumber(),
                          metadata.getEpisodeNumber()))
                  .setSubtitle(metadata.getStudio())
                  .setDescription(metadata.getDescriptionText());
              String iconUrl = metadata.getCardImageUrl();
              if (!StringUtils.isEmpty(iconUrl)) {
                builder.setIconUri(Uri.parse(iconUrl));
              }
              return builder.build();
            }
          });
    }
  }

  /**
   * Builds consent, profile, device class, OS release, advertising id and a t parameter, drops the
   * leading ? and URL-decodes the whole string, so values reach the Base64 step unencoded.
   * Example: gdpr=1&gdpr_consent=0&gdpr_pd=0&pid=...&t=PR:x,PA:y,SC:z. Returns null if decoding
   * fails.
   */
  private String buildAdQueryString() {
    Uri uri;
    Uri.Builder uriBuilder =
        new Uri.Builder()
            .appendQueryParameter("gdpr", settings.getGdpr())
            .appendQueryParameter("gdpr_consent", "0")
            .appendQueryParameter("gdpr_pd", "0")
            .appendQueryParameter("pid", settings.getProfileId())
            .appendQueryParameter(
                "dcid", appConfig.provideDeviceInfoService().isAndroidTv() ? "leanback_android" : "android")
            .appendQueryParameter("pf", "android_" + android.os.Build.VERSION.RELEASE)
            .appendQueryParameter("ifa", advertisingId)
            .appendQueryParameter("t", buildParamsString());
    String uriString = uriBuilder.build().toString().replaceFirst("[?]", "");

    try {
      uri = Uri.parse(URLDecoder.decode(uriString, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      timber.log.Timber.e(e);
      e.printStackTrace();
      return null;
    }
    return uri.toString();
  }

  /**
   * Encodes without line breaks using the default charset; a null ad string surfaces as
   * NullPointerException and yields null, which buildManifestUri treats as no ssai parameter.
   */
  private String buildBase64Query() {
    String base64source;
    try {
      String adInfo = buildAdQueryString();

      base64source = Base64.encodeToString(adInfo.getBytes(), Base64.NO_WRAP);

    } catch (NullPointerException e) {
      timber.log.Timber.e(e);
      e.printStackTrace();
      return null;
    }
    return base64source;
  }

  /**
   * Renderer errors map to localized strings for decoder, DRM and Widevine licence failures, or
   * else to the cause's message; source and unexpected errors use their inner message, others the
   * exception's own. The result can be null.
   */
  public static String getErrorMessage(ExoPlaybackException e, Context context) {
    String errorString = null;
    if (e.type == ExoPlaybackException.TYPE_RENDERER) {
      Exception cause = e.getRendererException();
      if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
        // Special case for decoder initialization failures.
        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
            (MediaCodecRenderer.DecoderInitializationException) cause;
        // A null codecInfo means no decoder was chosen; the cause then separates a failed decoder
        // query, a missing secure decoder and a missing decoder.
        if (decoderInitializationException.codecInfo == null) {
          if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
            errorString = context.getString(AppStrings.error_querying_decoders);
          } else if (decoderInitializationException.secureDecoderRequired) {
            errorString =
                context.getString(
                    AppStrings.error_no_secure_decoder, decoderInitializationException.mimeType);
          } else {
            errorString =
                context.getString(AppStrings.error_no_decoder, decoderInitializationException.mimeType);
          }
        } else {
          errorString =
              context.getString(
                  AppStrings.error_instantiating_decoder,
                  decoderInitializationException.codecInfo.name);
        }
      } else if (cause
          instanceof UnsupportedDrmException) {
        errorString = context.getString(AppStrings.error_drm_unsupported_scheme);
      } else if (cause instanceof DrmSession.DrmSessionException
          && cause.getCause() instanceof WidevineLicenceException) {
        errorString =
            getWidevineErrorMessage(context, (WidevineLicenceException) cause.getCause());
      } else {
        errorString = cause.getMessage();
      }
    } else if (e.type == ExoPlaybackException.TYPE_SOURCE) {
      errorString = "";
      errorString += e.getSourceException().getMessage();
    } else if (e.type == ExoPlaybackException.TYPE_UNEXPECTED) {
      errorString = e.getUnexpectedException().getMessage();
    } else {
      errorString = e.getMessage();
    }
    return errorString;
  }

  /**
   * Starts a new list unless a playlist is loaded, in which case items are appended. Live items
   * use only the first URI, given the streaming filter and then the manifest parameters; on-demand
   * items get only the filter. extensions must be at least as long as uris.
   */
  private void buildMediaItems(Uri[] uris, String[] extensions) {
    if (!playlistLoaded || mediaItems == null) {
      mediaItems = new ArrayList<>(uris.length);
    }

    // Live loading
    if (metadata != null && metadata.isLiveFlag()) {
      Uri requestUrl = addStreamingFilter(uris[0]);
      mediaItems.add(buildMediaItem(buildManifestUri(requestUrl), extensions[0]));
    } else {
      for (int i = 0; i < uris.length; i++) {
        Uri requestUrl = addStreamingFilter(uris[i]);
        mediaItems.add(buildMediaItem(requestUrl, extensions[i]));
      }
    }
  }

  /**
   * Opens a SimpleCache over the directory path returned by getTrailerUrl, for downloaded items
   * only; the null guard keeps one open instance until releaseCache, and NoOpCacheEvictor removes
   * nothing.
   */
  private void initCache() {
    if (metadata != null && metadata.isDownloaded()) {
      if (cache != null) {
        return;
      }
      com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor simpleCacheEvictor =
          new com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor();
      cache =
          new com.google.android.exoplayer2.upstream.cache.SimpleCache(
              new File(metadata.getTrailerUrl()), simpleCacheEvictor);
    }
  }

  /**
   * Clears the flag first, so the next play requests focus again.
   */
  private void abandonAudioFocus() {
    timber.log.Timber.d("abandonAudioFocus");
    audioFocusHeld = false;
    audioManager.abandonAudioFocus(audioFocusListener);
  }

  /**
   * Example: product P, platform A, site S and locale de give PR:P,PA:A,SC:S,AO:de; AO is left out
   * when the locale is empty.
   */
  private String buildParamsString() {
    String appLocaleName = settings.getAppLocale();

    List<String> paramsList = new ArrayList<>();
    paramsList.add("PR:" + settings.getProduct());
    paramsList.add("PA:" + settings.getPlatform());
    paramsList.add("SC:" + settings.getSite());

    if (!TextUtils.isEmpty(appLocaleName)) {
      paramsList.add("AO:" + appLocaleName);
    }
    return TextUtils.join(",", paramsList.toArray());
  }

  /**
   * Negative positions are clamped to 0, so the saved position is always usable as a seek target
   * together with windowIndex.
   */
  private void savePlaybackState() {
    if (player != null) {
      playWhenReady = player.getPlayWhenReady();
      windowIndex = player.getCurrentMediaItemIndex();
      startPositionMs = Math.max(0, player.getCurrentPosition());
    }
  }

  /**
   * Keeps the selector's current parameters, including overrides, for the next selector.
   */
  private void saveTrackParameters() {
    if (trackSelector != null) {
      trackParameters = trackSelector.getParameters();
    }
  }

  /**
   * Form-encodes with UTF-8, so a token containing = and ~ gets %3D and %7E; on encoding failure
   * the raw value is returned.
   */
  private String urlEncode(String param) {
    String value;
    try {
      value = URLEncoder.encode(param, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      value = param;
    }
    return value;
  }

  /**
   * Three licence exception types map to fixed strings; any other uses its cause's message, or the
   * invalid-response string when there is no cause. The result is wrapped in the general licence
   * format string.
   */
  private static String getWidevineErrorMessage(
      Context context, WidevineLicenceException exception) {
    String errorMessage;
    if (exception instanceof WidevineLicenceUserNotEntitledException) {
      errorMessage = context.getString(AppStrings.exo_error_licence_user_not_entitled);
    } else if (exception instanceof WidevineLicenceDeviceLimitReachedException) {
      errorMessage = context.getString(AppStrings.exo_error_licence_device_limit_reached);
    } else if (exception instanceof WidevineLicenceRegionBlockedException) {
      errorMessage = context.getString(AppStrings.exo_error_licence_blocked_region);
    } else {
      Throwable cause = exception.getCause();
      if (cause != null) {
        timber.log.Timber.e("Widevine license error message %s", cause.getMessage());
        timber.log.Timber.e("Widevine license error code %s", exception.getMessage());
        errorMessage = cause.getMessage();
      } else {
        errorMessage = context.getString(AppStrings.exo_error_licence_invalid_response);
      }
    }

    return context.getString(AppStrings.exo_error_licence, errorMessage);
  }

  /**
   * Error strings are only logged here, not shown to the user.
   */
  private void showErrorMessageRes(int messageRes) {
    logMessage(context.getString(messageRes));
  }

  private void logMessage(String message) {
    timber.log.Timber.i(message);
  }

  /**
   * Transient loss pauses, ducking mutes, and permanent loss gives up focus; a gain resumes only
   * playback paused by a transient loss.
   */
  private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
      new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
          switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
              // resume playback
              if (pausedByFocusLoss) {
                // Focus is still held after a transient loss, so play finds audioFocusHeld true
                // and starts the player at once.
                play();
              }
              // Unmutes on every gain, which undoes the mute from a ducking loss.
              setMuted(false);
              break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
              if (player.getPlayWhenReady()) {
                pause();
                // Set after pause because pause clears this flag.
                pausedByFocusLoss = true;
              }
              break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
              setMuted(true);
              break;
            case AudioManager.AUDIOFOCUS_LOSS:
              // Abandoning first means a later play must request focus again; pause then clears
              // pausedByFocusLoss, so a later gain does not resume.
              abandonAudioFocus();
              pause();
              break;
          }
        }
      };

  /**
   * Sends the device id and current streaming filter, or an empty filter without a DRM session, to
   * device analytics and logs an SDPlaybackFallbackException crash report; failure to read the id
   * is only logged.
   */
  private void reportPlaybackFallback() {
    try {
      String drmDeviceId = accountComponent.getSessionManager().getDeviceId();

      DrmSessionDto drmSessionDto =
          PlayerHelper.fetchDrmSession(false);
      String streamingFilter = drmSessionDto != null ? drmSessionDto.getIrdetoControlDto().getStreamingFilter() : "";

      DeviceAnalytics.instance.sendDeviceAttributes(drmDeviceId, streamingFilter);
      ErrorReportBuilder breadcrumbs = new ErrorReportBuilder();
      breadcrumbs.setTag(ExoVideoPlayer.TAG);
      breadcrumbs.setEnabled(true);
      breadcrumbs.build().logException("SDPlaybackFallbackException", new SDPlaybackFallbackException());
    } catch (DeviceInfoServiceApi.DrmDeviceIdException | NoSuchAlgorithmException exception) {
      timber.log.Timber.e(exception);
    }
  }

  /**
   * Full volume is 1 and muted is 0; the player must exist.
   */
  private void setMuted(boolean muted) {
    player.setVolume(muted ? 0 : 1);
  }

  /**
   * Clears pausedByFocusLoss even with no player, so a user pause keeps a later focus gain from
   * resuming.
   */
  public void pause() {
    pausedByFocusLoss = false;
    if (player == null) {
      return;
    }

    player.setPlayWhenReady(false);
  }

  /**
   * Focus is requested before the player is checked, so focus may be taken with no player; when
   * focus is denied, requestAudioFocus has already paused.
   */
  public void play() {
    requestAudioFocus();

    if (player == null || !audioFocusHeld) {
      return;
    }

    player.setPlayWhenReady(true);
  }

  /**
   * Replaces the source with a progressive one from the given factory, clears started, seeks to
   * seekTo in the saved window or else to seekTo when positive, then prepares and plays. Without a
   * player it does nothing.
   */
  public void loadMediaSource(MediaItem item, long seekTo, com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) {

    if (player == null) {
      return;
    }

    started = false;

    player.setMediaSource(new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item));

    boolean haveResumePosition = windowIndex != -1;
    if (haveResumePosition) {
      player.seekTo(windowIndex, seekTo);
    } else if (seekTo > 0) {
      player.seekTo(seekTo);
    }
    player.prepare();
    play();
  }

  /**
   * Marks playback as started, which turns on error forwarding and up-next scheduling, then builds
   * the player; loadVideo must have run first so the intent exists.
   */
  public void prepareAtPosition(long positionOnStart) {
    this.startPositionMs = positionOnStart;
    started = true;
    initializePlayer();
  }

  /**
   * For streamed items while the DRM flag is clear, appends the streaming filter from a fresh DRM
   * session; if the URI already has a query, the filter's first character becomes &. Example: a
   * filter ?sf=1 on .../m.mpd?a=b gives .../m.mpd?a=b&sf=1. A null session or bad URL returns the
   * original.
   */
  public Uri addStreamingFilter(Uri originalUri) {
    if (!metadata.isDownloaded() && !isIrdetoBlocked()) {
      DrmSessionDto drmSessionDto =
          PlayerHelper.fetchDrmSession(false);

      Uri uri;
      try {
        int numQueries = originalUri.getQueryParameterNames().size();
        String streamingFilter =
            drmSessionDto
                .getIrdetoControlDto()
                .getStreamingFilter();
        if (!TextUtils.isEmpty(streamingFilter) && numQueries > 0) {

          StringBuilder builder = new StringBuilder(streamingFilter);
          builder.setCharAt(0, '&');
          streamingFilter = builder.toString();
        }

        uri = Uri.parse(new URL(originalUri.toString()) + streamingFilter);
        timber.log.Timber.i("updated video URI %s", uri.toString());
      } catch (MalformedURLException | NullPointerException e) {
        e.printStackTrace();
        return originalUri;
      }
      return uri != null ? uri : originalUri;
    } else {
      // With the flag set, the fallback is reported on every call and the URI is left as is;
      // downloaded items are returned unchanged without a report.
      if (isIrdetoBlocked()) {
        reportPlaybackFallback();
      }
      return originalUri;
    }
  }

  /**
   * Picks the first track group whose track at the language's index has the language code,
   * re-enables audio and overrides the audio selection with that track; with no match the
   * selection is unchanged.
   */
  public void setAudioLanguage(AudioLanguage language) {
    if (language == null || player == null || trackSelector == null || trackSelector.buildUponParameters() == null) {
      return;
    }
    DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
    Tracks tracks = player.getCurrentTracks();
    Optional<Tracks.Group> group =
        tracks.getGroups().stream()
            .filter(t -> t.length > language.getTrackIndex()
                && Objects.equals(t.getTrackFormat(language.getTrackIndex()).language, language.getCode()))
            .findFirst();
    if (group.isPresent()) {
      Tracks.Group trackGroupInfo = group.get();

      builder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false);
      builder.setOverrideForType(
          new TrackSelectionOverride(
              trackGroupInfo.getMediaTrackGroup(), language.getTrackIndex()));

      trackSelector.setParameters(builder.build());
    }
  }

  public void setAdvertisingId(String advertisingId) {
    this.advertisingId = advertisingId;
  }

  /**
   * Read on each licence request through drmCallback, so it can be set after the player is built.
   */
  public void setDrmSessionDto(DrmSessionDto drmSessionDto) {
    timber.log.Timber.d("setDrmSessionDto: %s", drmSessionDto);
    this.drmSessionDto = drmSessionDto;
  }

  /**
   * Applies at once to the current selector; trackParameters only picks it up at the next
   * saveTrackParameters.
   */
  public void setMaxVideoBitrate(long maxVideoBitrate) {
    if (trackSelector == null || trackSelector.buildUponParameters() == null) {
      return;
    }

    DefaultTrackSelector selector = trackSelector;
    DefaultTrackSelector.Parameters.Builder builder = selector.buildUponParameters();
    builder.setMaxVideoBitrate((int) maxVideoBitrate);

    selector.setParameters(builder);
  }

  public void setEnabled(Boolean enabled) {
    enabled.booleanValue();
  }

  /**
   * postValue lets this be called from any thread; the value reaches observers later on the main
   * thread.
   */
  public void setLoading(Boolean loading) {
    this.fullscreenState.postValue(loading);
  }

  /**
   * postValue lets this be called from any thread; the value reaches observers later on the main
   * thread.
   */
  public void setReady(Boolean ready) {
    this.controlsVisible.postValue(ready);
  }

  public void setAutoplay(boolean autoplay) {
    this.autoplay = autoplay;
  }

  /**
   * Either format is null with no player or before a track of that type is selected.
   */
  public Pair<Format, Format> getCurrentFormats() {
    Format videoFormat = player != null ? player.getVideoFormat() : null;
    Format audioFormat = player != null ? player.getAudioFormat() : null;
    return new Pair<>(videoFormat, audioFormat);
  }

  /**
   * Sets the shared flag read by isIrdetoBlocked, so later addStreamingFilter calls skip the
   * filter and report a fallback.
   */
  public void enableDrmBypass() {
    PlayerHelper.updateDrmFlag(true);
  }

  /**
   * -1 with no player; scheduleBookmarkSync treats that as nothing to sync.
   */
  public long getCurrentPosition() {
    return player != null ? player.getCurrentPosition() : -1;
  }

  /**
   * Uses the same language search as setAudioLanguage, but always applies the parameters,
   * including the bitrate cap, even when no language matches.
   */
  public void setAudioTrack(int maxAudioBitrate, AudioLanguage language) {
    if (player == null || trackSelector == null || trackSelector.buildUponParameters() == null) {
      return;
    }
    DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
    builder.setMaxVideoBitrate(maxAudioBitrate);

    if (language != null) {
      Tracks tracks = player.getCurrentTracks();
      tracks.getGroups().stream()
          .filter(t -> t.length > language.getTrackIndex()
              && Objects.equals(t.getTrackFormat(language.getTrackIndex()).language, language.getCode()))
          .findFirst()
          .ifPresent(
              group -> {
                builder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false);
                builder.setOverrideForType(
                    new TrackSelectionOverride(
                        group.getMediaTrackGroup(), language.getTrackIndex()));
              });
    }
    trackSelector.setParameters(builder.build());
  }

  /**
   * Stores the item, keeps stream keys only for downloaded items, builds the VIEW intent with a
   * Widevine licence URL and resets state through applyIntent. The player is rebuilt here only
   * when a playlist is loaded; otherwise initializePlayer or prepareAtPosition must follow.
   */
  public void loadVideo(VideoMetadata item, org.threeten.bp.Duration startPosition, List<StreamKey> streamKeys) {
    timber.log.Timber.d("setVideo : %s", item);
    // item must be non-null, since it is dereferenced right after.
    metadata = item;

    if (metadata.isDownloaded() && streamKeys != null && !streamKeys.isEmpty()) {
      this.streamKeys = streamKeys;
    } else {
      this.streamKeys = Collections.emptyList();
    }
    Intent buildIntent = new Intent();
    buildIntent.setData(Uri.parse(metadata.getVideoUrl()));
    buildIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
    buildIntent.putExtra("drm_scheme", "widevine");
    buildIntent.putExtra(
        "drm_license_url", WidevineDrmCallback.buildLicenseUrl(metadata.getExtendedManItemId()));
    applyIntent(buildIntent);

    // Built after applyIntent, so initCache has already opened the cache the offline factory
    // reads.
    dataSourceFactory = buildDataSourceFactory();
    // On-demand items resume at startPosition, or 0 if null, in the first window; live items keep
    // no resume point and start at the live default.
    if (!metadata.isLiveFlag()) {
      startPositionMs = startPosition != null ? startPosition.toMillis() : 0;
      windowIndex = 0;
    }
    // The session is released and cleared so a new one is built for this item. On the first load
    // there is no player yet, so initializePlayer builds the session later.
    if (mediaSession != null) {
      mediaSession.release();
      if (mediaSessionConnector != null) {
        mediaSessionConnector.setPlayer(null);
      }
    }
    mediaSession = null;

    setupMediaSession();

    // Only downloaded and live items play at once and count as started; on-demand items wait for
    // prepareAtPosition.
    playWhenReady = metadata != null && (metadata.isDownloaded() || metadata.isLiveFlag());
    if (metadata != null && (metadata.isDownloaded() || metadata.isLiveFlag())) {
      started = true;
    }
    seekPending = false;
    if (playlistLoaded) {
      initializePlayer();
    }
  }

  /**
   * Returns ZERO with no player or while the duration is the unknown-time literal.
   */
  public org.threeten.bp.Duration getDuration() {
    org.threeten.bp.Duration duration = org.threeten.bp.Duration.ZERO;
    if (player != null) {
      final long exoDuration = player.getDuration();
      if (exoDuration != -9223372036854775807L) {
        duration = org.threeten.bp.Duration.ofMillis(exoDuration);
      }
    }
    return duration;
  }

  public void setScalingMode(int mode) {
    if (player != null) {
      player.setVideoScalingMode(mode);
    }
  }

  public void setHdntsToken(String hdntsToken) {
    this.hdntsToken = hdntsToken;
  }

  public ExoPlayer getPlayer() {
    return player;
  }

  /**
   * -1 with no player or an unknown duration; otherwise duration minus current position in
   * milliseconds.
   */
  public long getRemainingTime() {
    long remaining = -1;
    if (player == null) {
      return remaining;
    }
    final long exoDuration = player.getDuration();
    if (exoDuration == -9223372036854775807L) {
      return remaining;
    }

    return exoDuration - player.getCurrentPosition();
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    this.playWhenReady = playWhenReady;
  }

  /** Returns the player start position in milliseconds. */
  public long getStartPositionMs() {
    return startPositionMs;
  }

  /**
   * Returns 1 when no player exists, otherwise the player's own state.
   */
  public int getPlaybackState() {
    return player == null ? 1 : player.getPlaybackState();
  }

  public String getHdntsToken() {
    return hdntsToken;
  }

  /**
   * Reads URIs and extensions from the intent: one for VIEW, a list for VIEW_LIST; any other
   * action is logged and ends the call. With no player or a loaded playlist it builds DRM, track
   * selection, media source and load control, creating the player only when none exists. Then it
   * either appends the newest item or sets the whole list, seeks and plays or pauses.
   */
  @SuppressLint("StringFormatInvalid")
  public void initializePlayer() {
    timber.log.Timber.v("initializePlayer");
    initCache();
    String action = intent.getAction();
    Uri[] uris;
    String[] extensions;
    if ("com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
      uris = new Uri[] {intent.getData()};
      extensions = new String[] {intent.getStringExtra("extension")};
    } else if ("com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)) {
      String[] uriStrings = intent.getStringArrayExtra("uri_list");
      uris = new Uri[uriStrings.length];
      for (int i = 0; i < uriStrings.length; i++) {
        uris[i] = Uri.parse(uriStrings[i]);
      }
      extensions = intent.getStringArrayExtra("extension_list");
      // Missing extensions become a null-filled array of the same length, so buildMediaItem infers
      // each type from its URI.
      if (extensions == null) {
        extensions = new String[uriStrings.length];
      }
    } else {
      logMessage(context.getString(AppStrings.unexpected_intent_action, action));
      return;
    }

    boolean noExistingPlayer = player == null;
    com.google.android.exoplayer2.source.MediaSource.Factory mediaSourceFactory = null;
    // With a player and no playlist this block is skipped and mediaSourceFactory stays null, which
    // works because only the playlist branch uses it.
    if (noExistingPlayer || playlistLoaded) {
      UUID drmSchemeUuid = null;
      if (intent.hasExtra("drm_scheme")) {
        drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra("drm_scheme"));
      }

      DefaultDrmSessionManager drmSessionManager = null;
      if (drmSchemeUuid != null) {
        String drmLicenseUrl = intent.getStringExtra("drm_license_url");

        String[] keyRequestPropertiesArray =
            intent.getStringArrayExtra("drm_key_request_properties");

        boolean multiSession = intent.getBooleanExtra("drm_multi_session", false);

        UnsupportedDrmException exception = null;
        int error = AppStrings.error_drm_unknown;
        try {
          // Downloaded items set the manager's mode with their stored bytes; streamed items use
          // the plain manager.
          drmSessionManager =
              metadata.isDownloaded()
                  ? createDrmManagerWithMode(
                      drmSchemeUuid,
                      drmLicenseUrl,
                      keyRequestPropertiesArray,
                      multiSession,
                      drmCallback)
                  : createDrmSessionManager(
                      drmSchemeUuid,
                      drmLicenseUrl,
                      keyRequestPropertiesArray,
                      multiSession,
                      drmCallback);
        } catch (UnsupportedDrmException e) {
          exception = e;
          error =
              e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                  ? AppStrings.error_drm_unsupported_scheme
                  : AppStrings.error_drm_unknown;
        }
        // A failed manager is logged and passed to the listener as a renderer ExoPlaybackException
        // wrapping the cause, which may be null; no player is built.
        if (drmSessionManager == null) {
          showErrorMessageRes(error);
          playerListener.onPlaybackException(
              ExoPlaybackException.createForRenderer(
                  exception,
                  "ERROR_CODE_DRM_SCHEME_UNSUPPORTED",
                  0,
                  null,
                  2,
                  false,
                  6001));
          return;
        }
      }

      String abrAlgorithm = intent.getStringExtra("abr_algorithm");
      com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory trackSelectionFactory;
      // A missing or default value uses adaptive selection; any value other than random throws
      // IllegalArgumentException.
      if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {
        trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
      } else if ("random".equals(abrAlgorithm)) {
        trackSelectionFactory = new com.google.android.exoplayer2.trackselection.RandomTrackSelection.Factory();
      } else {
        throw new IllegalArgumentException("Unknown ABR algorithm");
      }

      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
      renderersFactory.setExtensionRendererMode(0);

      // The selector is created only with the player and seeded with trackParameters saved from
      // any earlier player.
      if (player == null) {
        trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        trackSelector.setParameters(trackParameters);
      }
      DefaultMediaSourceFactory mediaDataSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

      // The provider gets null when the intent names no DRM scheme.
      mediaDataSourceFactory.setDrmSessionManagerProvider(new DrmSessionManagerProvider(drmSessionManager));

      mediaSourceFactory = mediaDataSourceFactory;
      trackGroups = null;

      // Buffer settings are longs cast to int, so values above Integer.MAX_VALUE wrap.
      final int minBufferMs = (int) settings.getMinBufferMs();
      final int maxBufferMS = (int) settings.getMaxBufferMs();
      final int bufferForPlaybackMs = (int) settings.getBufferForPlaybackMs();
      final int bufferForPlaybackAfterRebufferMs = (int) settings.getBufferForPlaybackAfterRebufferMs();

      DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
      builder.setBufferDurationsMs(minBufferMs, maxBufferMS, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
      builder.setPrioritizeTimeOverSizeThresholds(appConfig.provideSettingsRepository().prioritizeTimeOverSizeThresholds());
      DefaultLoadControl loadControl = builder.build();

      if (player == null) {
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(context, renderersFactory);
        playerBuilder.setTrackSelector(trackSelector);
        playerBuilder.setMediaSourceFactory(mediaDataSourceFactory);
        playerBuilder.setLoadControl(loadControl);
        // Both timeouts use bufferTimeout, 30 000 ms.
        playerBuilder.setReleaseTimeoutMs((int) bufferTimeout.toMillis());
        playerBuilder.setDetachSurfaceTimeoutMs((int) bufferTimeout.toMillis());

        player = playerBuilder.build();
        player.addListener(this);
        // Applied before prepare; on the list branch the later play or pause call decides again,
        // with play also needing audio focus.
        player.setPlayWhenReady(playWhenReady);
        player.addAnalyticsListener(new com.google.android.exoplayer2.util.EventLogger());
        // Passes format changes on to the listener.
        player.addAnalyticsListener(new AnalyticsFormatListener(playerListener));
        playerListener.onPlayerStateChanged(player);
      }
    }
    // With playlistLoaded the new items are appended, so the last element belongs to this call.
    buildMediaItems(uris, extensions);

    boolean haveResumePosition = windowIndex != -1;

    if (playlistLoaded) {

      if (!mediaItems.isEmpty()) {
        // setMediaSource replaces the whole playlist, so after these two calls the player holds
        // only the newest item.
        player.addMediaItem(mediaItems.get(mediaItems.size() - 1));
        player.setMediaSource(mediaSourceFactory.createMediaSource(mediaItems.get(mediaItems.size() - 1)));
        player.prepare();
        setupMediaSession();
        setupAnalytics();
      }
    } else {
      player.setMediaItems(mediaItems);
      player.prepare();

      setupMediaSession();
      if (haveResumePosition) {
        // windowIndex and startPositionMs come from loadVideo, prepareAtPosition or
        // savePlaybackState.
        player.seekTo(windowIndex, startPositionMs);
      } else if (startPositionMs > 0) {
        player.seekTo(startPositionMs);
      }
      if (metadata != null && !metadata.isLiveFlag() && !metadata.isDownloaded()) {
        // Gives bookmark sync a baseline for streamed on-demand items before any licence callback
        // updates it.
        licensePositionMs = startPositionMs;
      }

      // Playback will start immediately if requested
      if (playWhenReady) {
        // play also requests audio focus and does not start if it is denied.
        play();
      } else {
        pause();
      }
    }
    // Analytics attach once per created player; on the playlist branch setupAnalytics has also
    // just run.
    if (noExistingPlayer) {
      setupAnalytics();
    }
  }

  public boolean isLive() {
    return metadata != null && metadata.isLiveFlag();
  }

  public boolean isAutoplay() {
    return autoplay;
  }

  public boolean isIrdetoBlocked() {
    return PlayerHelper.getDrmFlag();
  }

  public boolean isStarted() {
    return started;
  }

  @Override
  public void onIsLoadingChanged(boolean isLoading) {
    if (player != null) {
      final org.threeten.bp.Duration totalBufferedDuration =
          org.threeten.bp.Duration.ofMillis(player.getBufferedPosition() - player.getCurrentPosition());
    }
  }

  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

  /**
   * Errors are ignored while autoplay is on or before started. The cast expects ExoPlayer to
   * report an ExoPlaybackException.
   */
  @Override
  @SuppressLint("StringFormatInvalid")
  public void onPlayerError(PlaybackException error) {
    ExoPlaybackException exception = (ExoPlaybackException) error;
    if (isAutoplay() || !started) return;
    String message = getErrorMessage(exception, context);
    if (message != null) {
      logMessage(message);
    }
    // Falling behind the live window returns to the live default position and prepares again
    // without telling the listener; other errors save the position and go to the listener.
    if (exception.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW && player != null) {
      player.seekToDefaultPosition();
      player.prepare();
    } else {
      savePlaybackState();
      playerListener.onPlaybackException(exception);
    }
  }

  /**
   * Maps player states to media-session states for the listener, leaving idle as NONE; in READY
   * for on-demand content it may publish a seek position based on the last discontinuity.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    timber.log.Timber.d("playWhenReady [%s], playbackState [%s]", playWhenReady, playbackState);
    int state = PlaybackStateCompat.STATE_NONE;
    switch (playbackState) {
      case Player.STATE_BUFFERING:
        state = PlaybackStateCompat.STATE_BUFFERING;
        break;
      case Player.STATE_READY:
        boolean isPlaying = player != null && player.getPlayWhenReady();
        state = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        if (!metadata.isLiveFlag()) {
          if (nearEnd) {
            // Example: positionDiscontinuityMs 8 000 publishes 7 000, one second before the
            // distance to the end.
            updateSeekPosition(positionDiscontinuityMs - 1000L);
          } else if (player.getCurrentPosition() > nearEndPositionMs
              && !seekPending
              && positionDiscontinuityMs != null
              && positionDiscontinuityMs > 2000L) {
            // Published only after playback passes nearEndPositionMs with no seek pending and more
            // than 2 s to the end; the setting is in seconds, so 20 becomes 20 000.
            updateSeekPosition(settings.getUpNextOffsetSeconds() * 1000L);
          }
        }
        break;
      case Player.STATE_ENDED:
        state = autoplay ? PlaybackStateCompat.STATE_NONE : PlaybackStateCompat.STATE_STOPPED;
        nearEnd = false;
        break;
    }
    // Example: duration 60 000 at 59 500 leaves 500 ms, so for streamed items the state reaches
    // the listener one second later.
    long remainingTime = player.getContentDuration() - player.getCurrentPosition();
    if (remainingTime <= 1000L && (metadata == null || !metadata.isDownloaded())) {
      int finalState = state;
      // new Handler() binds to the calling thread's looper, which must exist.
      new Handler().postDelayed(() -> playerListener.onRepeatModeChanged(finalState), 1000L);
    } else {
      playerListener.onRepeatModeChanged(state);
    }
  }

  /**
   * Computes the distance from the new position to the metadata timestamp; between 2 s and the
   * up-next offset it sets nearEnd for the next READY state. Example: 30 s offset, timestamp 3 600
   * 000, seek to 3 580 000 gives 20 000, so nearEnd is set.
   */
  @Override
  public void onPositionDiscontinuity(
      Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    timber.log.Timber.i(
        "onPositionDiscontinuity() - reason: %s, videoId: %s", reason, metadata.getMediaId());
    // Saving here keeps the resume point current when a discontinuity comes while the player holds
    // an error.
    if (player != null && player.getPlayerError() != null) {
      timber.log.Timber.i("onPositionDiscontinuity() ermessage: %s", player.getPlayerError().getMessage());
      savePlaybackState();
    }
    positionDiscontinuityMs =
        metadata.getTimestampDate().toMillis() - newPosition.positionMs;
    if (positionDiscontinuityMs < settings.getUpNextOffsetSeconds() * 1000L
        && positionDiscontinuityMs > 2000L) {
      nearEnd = true;
    } else {
      nearEnd = false;
      // After an earlier publish, a new message at nearEndPositionMs publishes the offset again
      // when playback reaches that point.
      if (seekPending) {
        PlayerMessage message =
            player.createMessage((target, payload) -> updateSeekPosition(settings.getUpNextOffsetSeconds() * 1000L));
        message.setPosition(nearEndPositionMs);
        // Delivered on playbackLooper, where seekPosition.setValue runs.
        message.setLooper(playbackLooper);
        message.send();
        seekPending = false;
      }
    }
  }

  @Override
  public void onRenderedFirstFrame() {
    if (player != null) {
      timber.log.Timber.d("onRenderedFirstFrame, isAdPLaying: %s", player.isPlayingAd());
    }
    playerListener.onRenderedFirstFrame();
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {}

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
    timber.log.Timber.d(
        "onTimelineChanged() called with: timeline %s, reason: %s",
        timeline, reason);
    // Timeline changes are forwarded as onTracksChanged on the listener.
    playerListener.onTracksChanged(timeline);
  }

  /**
   * For started on-demand content, computes nearEndPositionMs and sends a player message that
   * publishes the up-next offset when playback reaches it. Also logs unsupported video or audio
   * when the tracks object changes.
   */
  @Override
  public void onTracksChanged(Tracks trackGroups) {
    timber.log.Timber.d("onTracksChanged()");

    if (!metadata.isLiveFlag() && started) {
      long latencyNs = settings.getUpNextOffsetSeconds() * 1000;
      // Watch position is in seconds and becomes milliseconds; it is used only if it plus the
      // offset still fits before the timestamp.
      long watchPositionNs = metadata.getWatchPosition() != 0 ? metadata.getWatchPosition() * 1000 : 0;
      if (watchPositionNs > 0
          && metadata.getTimestampDate().toMillis() - (watchPositionNs + latencyNs) >= 0) {
        nearEndPositionMs = watchPositionNs;
      } else {
        // Example: timestamp 3 600 000, percentage 95, no watch position gives 36 000 times 95 = 3
        // 420 000.
        nearEndPositionMs =
            (long)
                (Math.abs(metadata.getTimestampDate().toMillis() / 100)
                    * Double.valueOf(settings.getUpNextPercentage()));
      }
      // Clamps so at least the offset is left. Example: timestamp 50 000 and offset 30 000: 50 000
      // minus 30 000 is 20 000, not above 30 000, so the point becomes 30 000.
      if (nearEndPositionMs < latencyNs
          || metadata.getTimestampDate().toMillis() - nearEndPositionMs <= latencyNs) {
        if (metadata.getTimestampDate().toMillis() - latencyNs > latencyNs) {
          nearEndPositionMs = metadata.getTimestampDate().toMillis() - latencyNs;
        } else {
          nearEndPositionMs = latencyNs;
        }
      }

      // The message fires once when playback reaches nearEndPositionMs and is delivered on
      // playbackLooper.
      PlayerMessage message = player.createMessage((target, payload) -> updateSeekPosition(latencyNs));
      message.setPosition(nearEndPositionMs);
      message.setLooper(playbackLooper);
      message.send();
    }

    // Check for unsupported tracks.
    if (trackGroups != this.trackGroups) {
      com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = null;
      if (trackSelector != null) {
        mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
      }
      if (mappedTrackInfo != null) {
        // Support level 1 means unsupported tracks
        if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == 1) {
          showErrorMessageRes(AppStrings.error_unsupported_video);
        }
        if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == 1) {
          showErrorMessageRes(AppStrings.error_unsupported_audio);
        }
      }
      // Stored after the check, so the same tracks object is not checked again.
      this.trackGroups = trackGroups;
    }
  }

  @Override
  public void onVideoSizeChanged(com.google.android.exoplayer2.video.VideoSize videoSize) {
    // Forwards size, rotation and pixel ratio so the view can set its aspect ratio.
    playerListener.onVideoSizeChanged(
        videoSize.width,
        videoSize.height,
        videoSize.unappliedRotationDegrees,
        videoSize.pixelWidthHeightRatio);
  }

  /**
   * Releases the session before detaching the connector, then releasePlayer saves state and frees
   * the player, audio focus, DRM object and cache.
   */
  public void release() {
    if (mediaSession != null) {
      mediaSession.release();
      mediaSession = null;
    }
    if (mediaSessionConnector != null) {
      mediaSessionConnector.setPlayer(null);
    }
    releasePlayer();
  }
}
