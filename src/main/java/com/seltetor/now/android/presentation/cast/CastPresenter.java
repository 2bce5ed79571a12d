/*
 * Connects the app's player to a Google Cast receiver: it tracks the current cast session, fetches
 * a DRM session for the chosen video, and sends the receiver a load request with stream metadata,
 * custom auth data and a resume position. The inner session listener stores the session and
 * notifies the view, but it only receives events between onResumeCastSessionManager and
 * onPauseCastSessionManager. loadRemoteMedia does its network work on the IO scheduler and handles
 * the result on the main thread. It builds the request from getMediaInfo and getAssetInfo, and a
 * one-shot media client listener then starts the cast player. Each new load call cancels the
 * previous pending request.
 */
package com.seltetor.now.android.presentation.cast;

import android.net.Uri;
import android.text.TextUtils;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.api.UserDeviceApi;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.analytics.tracking.ContentCategory;
import com.seltetor.now.android.analytics.tracking.TrackingPayload;
import com.seltetor.now.android.common.Constants;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.common.CountryBlockedException;
import com.seltetor.now.android.repository.common.DeviceDeregistrationLimitReachedException;
import com.seltetor.now.android.repository.common.DeviceRegisteredToAnotherUserException;
import com.seltetor.now.android.repository.common.DeviceRegistrationLimitReachedException;
import com.seltetor.now.android.repository.common.MissingConnectIdException;
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc;
import com.seltetor.now.android.repository.common.UserNotEligibileException;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;
import com.seltetor.now.settings.repository.AppPreferences;
import com.velraro.android.connectlitecontrols.data.SecureStorage;
import app.network.di.AnalyticsConfigHolder;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.Duration;

import rx.Scheduler;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CastPresenter extends BasePresenter<CastContract.View> implements CastContract.Presenter {

    /**
     * Keys of the customData JSON object sent to the receiver with each load request.
     */
    private static final String CAST_CUSTOM_DATA_SESSION_ID = "SessionId";
    private static final String CAST_CUSTOM_DATA_ID_TOKEN = "idToken";
    private static final String CAST_CUSTOM_DATA_ENVIRONMENT = "env";
    private static final String CAST_CUSTOM_DATA_ENVIRONMENT_PROD_VALUE = "prod";
    private static final String CAST_CUSTOM_DATA_BASE36ID = "base36Id";
    private static final String CAST_CUSTOM_DATA_PROFILE_ID = "ProfileId";
    private static final String CAST_CUSTOM_DATA_GENREF_ID = "GenRefId";
    private static final String CAST_CUSTOM_DATA_ASSET_ID = "assetId";
    private static final String CAST_CUSTOM_DATA_JWT_DRM_ACCESS_TOKEN = "accessToken";
    private static final String CAST_CUSTOM_DATA_TICKET = "Ticket";
    private static final String CAST_CUSTOM_DATA_ASSET_INFO = "assetInfo";
    private static final String CAST_CUSTOM_DATA_DRM_SESSION_ID = "drmSessionId";
    /**
     * Key under which the id token is read from SecureStorage; it is not sent as a customData key
     * itself.
     */
    private static final String CAST_CUSTOM_DATA_ID_TOKEN_PREF_KEY = "id_token";

    private CastContext castContext;
    /**
     * Last known cast session, set by the session listener or refreshed by isConnected; onSuccess
     * returns early if it is still null.
     */
    private CastSession castSession;
    private SessionManagerListener<CastSession> sessionManagerListener;
    /**
     * Pending user-id and DRM-session request; it is cancelled and cleared before a new one
     * starts.
     */
    private Subscription widevineUrlCheckSubscription = null;

    private SessionManager loginRepository;
    private UserDeviceApi userInfoRepository;

    private final Scheduler uiScheduler;
    private final Scheduler ioScheduler;

    /**
     * Maps Cast framework session callbacks onto the view: started or resumed sessions count as
     * connected, while ended, start-failed or resume-failed sessions count as disconnected. The
     * transitional callbacks (starting, ending, resuming, suspended) are ignored.
     */
    private class CastSessionManagerListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionEnded(CastSession castSession, int error) {
            onApplicationDisconnected();
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
            onApplicationConnected(castSession);
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int error) {
            onApplicationDisconnected();
        }

        @Override
        public void onSessionStarted(CastSession castSession, String sessionId) {
            onApplicationConnected(castSession);
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int error) {
            onApplicationDisconnected();
        }

        @Override
        public void onSessionStarting(CastSession castSession) {
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
        }

        @Override
        public void onSessionResuming(CastSession castSession, String sessionId) {
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int reason) {
        }

        /**
         * Stores the session so a later loadRemoteMedia can reach its RemoteMediaClient without
         * querying CastContext again.
         */
        private void onApplicationConnected(CastSession castSession) {
            CastPresenter.this.castSession = castSession;
            getView().onApplicationConnected(castSession);
        }

        /**
         * The stored castSession is left as is here; isConnected re-reads it from CastContext when
         * called.
         */
        private void onApplicationDisconnected() {
            getView().onApplicationDisconnected();
        }

    }

    /**
     * Dependencies come from the app-wide ServiceModule. The listener is created once so the same
     * instance can be added and removed in the resume and pause hooks.
     */
    public CastPresenter(CastContext castContext) {

        final ServiceModule moduleManager = AppComponents.getAppManager();
        loginRepository = moduleManager.getSessionManager();
        sessionManagerListener = new CastSessionManagerListener();
        this.castContext = castContext;
        this.userInfoRepository = moduleManager.getUserDeviceApi();
        this.uiScheduler = AndroidSchedulers.mainThread();
        this.ioScheduler = Schedulers.io();
    }

    @Override
    public boolean isConnected() {
        // Overwrites the cached field as a side effect, so a later load uses the session
        // CastContext currently reports.
        castSession = castContext.getSessionManager().getCurrentCastSession();
        return castSession != null && castSession.isConnected();
    }

    /**
     * One-shot listener: it starts the cast player on the first status update after a load and
     * then unregisters itself, so later status changes do not restart the player.
     */
    private class RemoteMediaClientListener implements RemoteMediaClient.Listener {

        private RemoteMediaClient remoteMediaClient;

        RemoteMediaClientListener(RemoteMediaClient remoteMediaClient) {
            this.remoteMediaClient = remoteMediaClient;
        }

        @Override
        public void onStatusUpdated() {
            // Removed before touching the view, so a status update arriving after detach cannot
            // fire again.
            remoteMediaClient.removeListener(this);
            // The view may already be detached when the receiver replies.
            if (getView() != null) {
                getView().startCastPlayer();
            }
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onMetadataUpdated() {
        }

    }

    /**
     * Resolves the user id, requests a DRM session of type "download" for downloaded videos or
     * "streaming" otherwise, and pairs both in a CastResponse. Unauthorized failures are handed to
     * UnauthorizedRetryFunc for retry. Because of defer, the chain is built only when it is
     * subscribed, and the work runs on the IO scheduler with the result delivered on the main
     * thread. The subscription is registered with the base presenter through addSubscription.
     */
    @Override
    public void loadRemoteMedia(final Duration resumePosition,
                                final VideoMetadata videoMetadata,
                                final AnalyticsListener.RequestParamsBuilder contentDiscovery,
                                final String cdnToken) {
        getView();
        //stop any previously initiated requests
        unsubscribeWidevineCheck();
        // Read once here on the calling thread and captured by the success callback for the
        // profile id.
        final AppPreferences settingsRepository = AnalyticsConfigHolder.provideSettingsRepository();

        // Resolve the session id, then request the DRM session for it
        widevineUrlCheckSubscription = Single.defer(() ->
                hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(loginRepository.getUserIdObservable())
                        .flatMap(sessionId -> userInfoRepository.getDrmSessionById(videoMetadata.isDownloaded() ?
                                "download" :
                                "streaming")
                                .subscribeOn(ioScheduler)
                                .map(drmSessionDto -> new CastResponse(drmSessionDto, sessionId))))
                .retryWhen(new UnauthorizedRetryFunc(loginRepository))
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(new SingleSubscriber<CastResponse>() {
                    // onCastInitCompleted is called first on both success and error, so the view
                    // can end its waiting state whether or not a session exists.
                    @Override
                    public void onSuccess(CastResponse castResponse) {
                        getView().onCastInitCompleted();

                        //No current cast session
                        if (null == castSession) {
                            timber.log.Timber.d("CastSession null - not casting");
                            return;
                        }

                        // Both the session and its RemoteMediaClient must exist; if either is
                        // missing, nothing is loaded and no tracking event is sent.
                        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                        //No current cast channel
                        if (null == remoteMediaClient) {
                            timber.log.Timber.d("RemoteMediaClient null - not casting");
                            return;
                        }

                        //Listen for remoteMediaClients status update
                        remoteMediaClient.addListener(new RemoteMediaClientListener(remoteMediaClient));

                        //Chromecast
                        //-----------------------------------------------------------------------------------------------
                        final TrackingPayload payload = getAssetInfo(videoMetadata);
                        // A JSONException stops filling at the failing key and is only logged, so
                        // the load still goes ahead with whatever keys were already put.
                        JSONObject customData = new JSONObject();

                        try {
                            final String idToken = SecureStorage.getInstance(AppComponents.getAppManager().getAppContext())
                                    .getString(CAST_CUSTOM_DATA_ID_TOKEN_PREF_KEY);

                            customData.put(CAST_CUSTOM_DATA_SESSION_ID, castResponse.sessionId);
                            customData.put(CAST_CUSTOM_DATA_ID_TOKEN, idToken);
                            // The DRM access token is the session value of the control object in
                            // the fetched DRM session.
                            customData.put(CAST_CUSTOM_DATA_JWT_DRM_ACCESS_TOKEN, castResponse.drmSessionDto.getIrdetoControlDto().getSession());
                            customData.put(CAST_CUSTOM_DATA_ASSET_ID, payload.getName());
                            customData.put(CAST_CUSTOM_DATA_ENVIRONMENT, CAST_CUSTOM_DATA_ENVIRONMENT_PROD_VALUE);
                            // base36Id, the payload label, is added only when the debug flag is
                            // on.
                            if (Constants.debugEnabled) {
                                customData.put(CAST_CUSTOM_DATA_BASE36ID, payload.getLabel());
                            }

                            customData.put(CAST_CUSTOM_DATA_PROFILE_ID, settingsRepository.getProfileId());
                            customData.put(CAST_CUSTOM_DATA_GENREF_ID, payload.getValue());
                            // assetInfo is the tracking map from buildBaseMediaTrackingDictionary,
                            // nested as a JSON object.
                            customData.put(CAST_CUSTOM_DATA_ASSET_INFO, new JSONObject(payload.getParams()));

                        } catch (final JSONException json) {
                            timber.log.Timber.e(json);
                        }

                        MediaInfo mediaInfo = getMediaInfo(videoMetadata, cdnToken);
                        MediaLoadOptions.Builder loadOptionsBuilder = new MediaLoadOptions.Builder();

                        loadOptionsBuilder.setAutoplay(true);
                        // The session id is sent twice, as load credentials and as the SessionId
                        // key in customData.
                        loadOptionsBuilder.setCredentials(castResponse.sessionId);
                        loadOptionsBuilder.setCustomData(customData);
                        // getMediaInfo marks a stream as live only when isLiveFlag is set, so
                        // series items still get a resume position. For example, a 90 second
                        // resume becomes 90000 ms.
                        if (mediaInfo.getStreamType() != MediaInfo.STREAM_TYPE_LIVE) {
                            loadOptionsBuilder.setPlayPosition(resumePosition.toMillis());
                        }

                        // The listener was added before load, so the first status update caused by
                        // this load reaches it.
                        remoteMediaClient.load(mediaInfo, loadOptionsBuilder.build());
                        //-----------------------------------------------------------------------------------------------

                        AppComponents.getAppManager().requireTrackingManager()
                                .onMetadataLoaded(
                                        videoMetadata,
                                        resumePosition,
                                        UUID.randomUUID().toString(),
                                        true,
                                        contentDiscovery);
                    }

                    @Override
                    public void onError(Throwable e) {
                        timber.log.Timber.e(e, "onError");
                        getView().onCastInitCompleted();

                        // Checked in order with instanceof; exception types without a specific
                        // view message fall through to showError.
                        if (e instanceof CountryBlockedException) {
                            getView().showCountryBlocked();
                        } else if (e instanceof DeviceRegistrationLimitReachedException) {
                            getView().showDeviceLimitReached();
                        } else if (e instanceof DeviceDeregistrationLimitReachedException) {
                            getView().showDeregistrationLimitReached();
                        } else if (e instanceof MissingConnectIdException || e instanceof UserNotEligibileException) {
                            getView().showAccountStatusNotValid();
                        } else if (e instanceof DeviceRegisteredToAnotherUserException) {
                            getView().showDeviceRegisteredToAnotherUser();
                        } else {
                            getView().showError(e);
                        }
                    }
                });

        addSubscription(widevineUrlCheckSubscription);
    }

    /**
     * Paired with onResumeCastSessionManager; while removed, session changes do not reach the view
     * or update castSession.
     */
    @Override
    public void onPauseCastSessionManager() {
        castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
    }

    @Override
    public void onResumeCastSessionManager() {
        castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
    }

    /**
     * The local streamType only picks the metadata media type: live or series items get
     * MEDIA_TYPE_MOVIE, other items get MEDIA_TYPE_TV_SHOW. The builder's stream type and duration
     * depend on isLive alone. For example, a series item with isLive false is sent as
     * STREAM_TYPE_BUFFERED.
     */
    private MediaInfo getMediaInfo(VideoMetadata metadata, String cdnToken) {
        boolean isLive = metadata.isLiveFlag();
        boolean isSeries = !StringUtils.isEmpty(metadata.getSeriesId());
        int streamType = (isLive || isSeries) ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;

        String manifest = metadata.getVideoUrl();
        MediaMetadata mediaMetadata = new MediaMetadata(streamType == MediaInfo.STREAM_TYPE_LIVE ?
                MediaMetadata.MEDIA_TYPE_MOVIE :
                MediaMetadata.MEDIA_TYPE_TV_SHOW);
        // The card image is attached only when its URL is non-empty.
        if (!StringUtils.isEmpty(metadata.getCardImageUrl())) {
            mediaMetadata.addImage(new WebImage(Uri.parse(metadata.getCardImageUrl())));
        }
        // Live items get only a title, plus the CDN token appended to the manifest when one is
        // given.
        if (isLive) {
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getTitle());

            // Live streams carry the CDN watermark token as an hdnts query parameter
            if (!TextUtils.isEmpty(cdnToken)) {
                manifest = appendManifestForLiveTvWatermarkCastFeature(manifest, cdnToken);
            }
        } else if (isSeries) {
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getTitle());
        } else {
            // Items that are neither live nor series also carry the series title and season and
            // episode numbers, narrowed to int.
            mediaMetadata.putString(MediaMetadata.KEY_SERIES_TITLE, metadata.getSeriesTitle());
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getTitle());

            mediaMetadata.putInt(MediaMetadata.KEY_EPISODE_NUMBER, (int) metadata.getEpisodeNumber());
            mediaMetadata.putInt(MediaMetadata.KEY_SEASON_NUMBER, (int) metadata.getSeasonNumber());
        }

        // A live stream has duration -1; other streams use the seconds of the metadata's timestamp
        // date.
        final MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(manifest)
                .setStreamType(isLive ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setStreamDuration(isLive ? -1 : metadata.getTimestampDate().getSeconds())
                .setContentType("videos/mp4")
                .setMetadata(mediaMetadata);
        return mediaInfoBuilder.build();
    }

    /**
     * Builds the flat tracking map sent as assetInfo. Live items record the title as channel name,
     * getDurationValue as channel number, and the live section and category. Other items record
     * the series title (or the title when it is empty), the programme title, the genref id and the
     * catch-up section.
     */
    private HashMap buildBaseMediaTrackingDictionary(VideoMetadata videoMetadata) {
        HashMap trackingParams = new HashMap<>();

        if (videoMetadata.isLiveFlag()) {
            trackingParams.put("dstv.channel.name", videoMetadata.getTitle());
            trackingParams.put("dstv.channel.number", videoMetadata.getDurationValue());

            trackingParams.put("dstv.category", ContentCategory.CAST_LIVE.getValue());
            trackingParams.put("dstv.section", AppSection.LIVETV.getValue());
            trackingParams.put("videoType", ContentCategory.CAST_LIVE.getValue());
        } else {
            String seriesTitle = videoMetadata.getSeriesTitle();
            trackingParams.put("dstv.video.title", StringUtils.isEmpty(seriesTitle) ? videoMetadata.getTitle() : seriesTitle);
            trackingParams.put("dstv.video.programtitle", videoMetadata.getTitle());
            trackingParams.put("dstv.video.genrefid", videoMetadata.getGenRefId());

            trackingParams.put("dstv.section", AppSection.CATCHUP.getValue());
            trackingParams.put("videoType", ContentCategory.CAST_VOD.getValue());

            // Season and episode are added only when non-zero, so a value of 0 leaves the key out
            // entirely.
            if (videoMetadata.getSeasonNumber() != 0) {
                trackingParams.put("dstv.video.season", videoMetadata.getSeasonNumber());
            }
            if (videoMetadata.getEpisodeNumber() != 0) {
                trackingParams.put("dstv.video.episode", videoMetadata.getEpisodeNumber());
            }
        }
        return trackingParams;
    }

    /**
     * For live items the asset name is getDurationValue as a string, which the tracking map also
     * records as the channel number. For other items it is the media id. The name becomes
     * customData assetId, the genref id becomes GenRefId, and the map becomes assetInfo.
     */
    private TrackingPayload getAssetInfo(final VideoMetadata videoMetadata) {
        return new TrackingPayload(
                videoMetadata.isLiveFlag() ? String.valueOf(videoMetadata.getDurationValue()) : videoMetadata.getMediaId(),
                loginRepository.getAccessToken(),
                videoMetadata.getGenRefId(),
                buildBaseMediaTrackingDictionary(videoMetadata));
    }

    /**
     * Holds the DRM session and the user id together so the success callback gets both from one
     * emission.
     */
    private class CastResponse {
        DrmSessionDto drmSessionDto;
        String sessionId;

        CastResponse(DrmSessionDto drmSessionDto, String sessionId) {
            this.drmSessionDto = drmSessionDto;
            this.sessionId = sessionId;
        }


        @Override
        public String toString() {
            return "CastResponse{" +
                    "drmSessionDto=" + drmSessionDto +
                    ", sessionId='" + sessionId + '\'' +
                    '}';
        }
    }

    /**
     * Unsubscribing stops a pending request from delivering a stale result. Setting the field to
     * null makes repeated calls do nothing.
     */
    private void unsubscribeWidevineCheck() {
        if (widevineUrlCheckSubscription != null) {
            widevineUrlCheckSubscription.unsubscribe();
            widevineUrlCheckSubscription = null;
        }
    }

    /**
     * Encodes the token as UTF-8 form data, so "a=b" becomes "a%3Db". If encoding throws, the
     * original token is returned unchanged.
     */
    private String getURLEncodedWatermarkAccessToken(String watermarkAccessToken) {
        try {
            watermarkAccessToken = URLEncoder.encode(watermarkAccessToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return watermarkAccessToken;
    }

    /**
     * Appends the token as an hdnts query parameter, choosing the separator from the existing
     * query. For example, ".../live.m3u8" becomes ".../live.m3u8?hdnts=TOKEN", and
     * ".../live.m3u8?x=1" becomes ".../live.m3u8?x=1&hdnts=TOKEN".
     */
    private String appendManifestForLiveTvWatermarkCastFeature(String manifest, final String watermarkAccessToken) {
        String encodedToken = getURLEncodedWatermarkAccessToken(watermarkAccessToken);
        String manifestAppendText;
        Uri uriFromUrl = Uri.parse(manifest);
        Set<String> manifestQueryParams = uriFromUrl.getQueryParameterNames();

        // Uses '&' when the manifest already has at least one named query parameter, and '?'
        // otherwise.
        if (manifestQueryParams.size() >= 1){
            manifestAppendText = "&";
        } else {
            manifestAppendText = "?";
        }

        // Uses the encoded token when it is non-empty, and the raw token otherwise.
        if (!TextUtils.isEmpty(encodedToken)) {
            manifest += manifestAppendText + "hdnts=" + encodedToken;
        } else {
            manifest += manifestAppendText + "hdnts=" + watermarkAccessToken;
        }

        return manifest;
    }
}
