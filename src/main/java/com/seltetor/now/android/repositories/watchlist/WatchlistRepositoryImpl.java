/*
 * Implements the watchlist calls on top of WatchlistAddRemoveService. Each call waits for the
 * session manager's user-id observable and sends its value as the Authorization header, along with
 * the current profile id. The returned DTO is then mapped to app models on the computation
 * scheduler. mapError turns HTTP failures whose error body carries a reason into WatchlistError.
 * Every chain is wrapped in defer and retried through RetryOnAuthErrorFunction, so each retry asks
 * the session again for the header.
 */
package com.seltetor.now.android.repositories.watchlist;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.analytics.tracking.SegmentEventTracker;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.profiles.WatchlistError;
import com.seltetor.now.android.pojos.PreferenceItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.pojos.rest.watchlist.PreferenceDto;
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction;

import app.network.di.NetworkModule;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;

import timber.log.Timber;

import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;

public class WatchlistRepositoryImpl implements WatchlistRepository {

  /**
   * Supplies the Authorization value through getUserIdObservable. It is also handed to each retry
   * function, which clears its session on auth errors.
   */
  private final SessionManager clientProvider;
  private final WatchlistAddRemoveService watchlistService;
  /**
   * Media type of the JSON request bodies; it matches the Content-Type header declared on the
   * service.
   */
  private final MediaType jsonMediaType = MediaType.parse("application/json;charset=UTF-8");
  /**
   * Builds the analytics event JSON that becomes the add and remove request bodies.
   */
  private final SegmentEventTracker endpointBuilder;

  public WatchlistRepositoryImpl(SessionManager clientProvider, WatchlistAddRemoveService watchlistService, final SegmentEventTracker endpointBuilder) {
    this.clientProvider = clientProvider;
    this.watchlistService = watchlistService;
    this.endpointBuilder = endpointBuilder;
  }

  /**
   * Called inside the deferred chain, so each attempt, including retries, sends the profile id
   * current at that moment.
   */
  private String getProfileId() {
    return NetworkModule.AnalyticsConfigHolder.getProfilesRepository().getProfileId();
  }

  /**
   * A null DTO becomes a default PreferenceItem instead of null, which RxJava's map would reject
   * with an exception.
   */
  private PreferenceItem toPreferenceItem(PreferenceDto preferenceDto) {
    if (preferenceDto == null) {
      return new PreferenceItem();
    } else {
      return new PreferenceItem(preferenceDto.isWatchlistItem(), preferenceDto.getWatchlistToggleEndpoint());
    }
  }

  /**
   * Handles two null levels. A null response gives a WatchlistInfoItem with no PreferenceItem. A
   * response without preferences gives one holding a default PreferenceItem. Otherwise the flag
   * and toggle endpoint are copied over.
   */
  private WatchlistInfoItem toWatchlistInfoItem(PreferencesResponse preferencesResponse) {
    if (preferencesResponse == null) {
      return new WatchlistInfoItem();
    } else {
      PreferenceItem preferenceItem = new PreferenceItem();
      final PreferenceDto preferenceDto = preferencesResponse.getPreferences();
      if (preferenceDto != null) {
        preferenceItem.setWatchlistItem(preferenceDto.isWatchlistItem());
        preferenceItem.setWatchlistToggleEndpoint(preferenceDto.getWatchlistToggleEndpoint());
      }

      return new WatchlistInfoItem(preferenceItem);
    }
  }

  @Override
  public Single<WatchlistInfoItem> getWatchlistInfo(String endpoint) {
    // defer builds a fresh chain per subscription, so each resubscription from retryWhen fetches
    // the auth header again instead of reusing the first. The session lookup and HTTP call run on
    // io and the mapping on computation. Errors pass through mapError before reaching retryWhen,
    // so a WatchlistError with an auth code can still trigger a retry.
    return Single
        .defer(() -> clientProvider.getUserIdObservable()
            .subscribeOn(Schedulers.io())
            .flatMap(authHeader -> watchlistService.getWatchlistInfo(authHeader, endpoint, getProfileId())
                .onErrorResumeNext(e -> Single.error(mapError(e)))
                .subscribeOn(Schedulers.io()))
            .observeOn(Schedulers.computation())
            .map(this::toWatchlistInfoItem))
        .retryWhen(new RetryOnAuthErrorFunction(clientProvider));
  }

  @Override
  public Single<PreferenceItem> removeFromWatchlist(String endpoint, VideoItem videoItem, ProgramItem programItem) {
    // With a null videoItem no properties are built, and the DELETE is sent with an empty body.
    String param = "";
    if (videoItem != null) {
      // The removal properties of the video and its program item are serialized to the JSON string
      // sent as the DELETE body.
      param = endpointBuilder.buildRemovedVideoProperties(videoItem, programItem)
          .toJsonObject()
          .toString();
    }
    // Built once outside defer, so every retry resends the same bytes.
    final RequestBody requestBody = RequestBody.create(jsonMediaType, param);
    // Same deferred, retried chain as getWatchlistInfo, except that it sends the DELETE and maps
    // the returned DTO to a PreferenceItem.
    return Single
        .defer(() -> clientProvider.getUserIdObservable()
            .subscribeOn(Schedulers.io())
            .flatMap(authHeader -> watchlistService.removeFromWatchlist(authHeader, endpoint, getProfileId(), requestBody)
                .onErrorResumeNext(e -> Single.error(mapError(e)))
                .subscribeOn(Schedulers.io()))
            .observeOn(Schedulers.computation())
            .map(this::toPreferenceItem))
        .retryWhen(new RetryOnAuthErrorFunction(clientProvider));
  }

  @Override
  public Single<PreferenceItem> addToWatchlist(String endpoint, VideoItem videoItem, ProgramItem programItem, AnalyticsListener.RequestParamsBuilder requestParams) {
    String param = "";
    if (videoItem != null) {
      // The video event properties also take the request parameters, so the add body includes the
      // caller's analytics context.
      param = endpointBuilder.buildVideoEventProperties(videoItem, programItem, requestParams)
          .toJsonObject()
          .toString();
    }
    // Requests coming from a deep link send the deep link payload instead
    if (requestParams != null) {
      // A null requestParams skips this check and keeps the video payload.
      String id = requestParams.getId();
        // The match ignores case, so an id of "DEEP LINK" selects the base event, while "Home",
        // null or empty keeps the video properties.
        if (!StringUtils.isEmpty(id)&&id.equalsIgnoreCase("Deep Link")) {
          // The base event JSON replaces any payload built above and is used even when videoItem
          // is null.
          param = endpointBuilder.createBaseEvent()
              .toJsonObject()
              .toString();
        }
    }

    // Built once outside defer, so retries resend the identical payload.
    final RequestBody requestBody = RequestBody.create(jsonMediaType, param);
    // Same deferred, retried chain as the other calls, sending a POST with the chosen payload.
    return Single
        .defer(() -> clientProvider.getUserIdObservable()
            .subscribeOn(Schedulers.io())
            .flatMap(authHeader -> watchlistService.addToWatchlist(authHeader, endpoint, getProfileId(), requestBody)
                .onErrorResumeNext(e -> Single.error(mapError(e)))
                .subscribeOn(Schedulers.io()))
            .observeOn(Schedulers.computation())
            .map(this::toPreferenceItem))
        .retryWhen(new RetryOnAuthErrorFunction(clientProvider));
  }

  /**
   * Turns an HTTP failure into a WatchlistError carrying the server's reason and code. Any other
   * throwable is returned unchanged, and so is an HTTP error whose body is missing, unreadable or
   * has an empty reason; callers then see the original exception.
   */
  private static Throwable mapError(Throwable throwable) {
    if (!(throwable instanceof HttpException)) {
      return throwable;
    }

    final Response<?> response = ((HttpException) throwable).response();
    final ResponseBody responseBody = response.errorBody();
    if (responseBody == null) {
      return throwable;
    }

    // Takes the converter from the app's Retrofit instance, so the error body is parsed by the
    // same configured converters as normal responses; the empty annotation array adds no
    // qualifiers.
    final Converter<ResponseBody, WatchlistErrorResponse> converter = NetworkModule.AnalyticsConfigHolder.getRetrofit()
        .responseBodyConverter(WatchlistErrorResponse.class, new Annotation[0]);
    final WatchlistErrorResponse errorResponse;
    try {
      // Reading consumes the one-shot response body, so it cannot be parsed a second time
      // afterwards.
      errorResponse = converter.convert(responseBody);
    } catch (IOException e) {
      // A parse failure is logged and the original HTTP error is kept.
      Timber.e(e);
      return throwable;
    }

    // Example: a body holding only an errorCode yields the original HttpException, while any
    // non-empty reason yields a WatchlistError.
    if (errorResponse == null || StringUtils.isEmpty(errorResponse.getReason())) {
      return throwable;
    }

    // Once mapped, the error is no longer an HttpException. RetryOnAuthErrorFunction therefore
    // decides from the WatchlistError's code and does not report it through onHttpError.
    WatchlistError watchlistError = new WatchlistError();
    watchlistError.setErrorMessage(errorResponse.getReason());
    watchlistError.setErrorCode(errorResponse.getErrorCode());

    return watchlistError;

  }
}
