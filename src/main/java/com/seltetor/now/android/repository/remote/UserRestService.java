/*
 * Declares the Retrofit contract for user-manager calls: listing and deregistering devices,
 * requesting VOD authorisation as a DrmSessionDto, opening an entitlement session, checking
 * concurrent sessions, and reading additional user info. Most paths carry their identifiers as
 * semicolon matrix parameters after the version segment. Five methods return RxJava 1 Singles and
 * one returns an Observable. Only the user-info call adds fixed headers.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.pojos.AdditionalUserInfoModel;
import com.seltetor.now.android.repository.remote.json.DeviceListResponseDto;
import com.seltetor.now.android.repository.remote.json.session.DrmSessionDto;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;
import rx.Single;

public interface UserRestService {

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_PROFILE = "x-profile-id";
    public static final String API_CONSUMER_KEY = "api-consumer: DStvNowAndroid";
    public static final String API_CONSUMER_VALUE = "Content-Type: application/json;charset=UTF-8";

    /**
     * No profile header is sent. The result is unwrapped, so a non-2xx status fails the Single.
     */
    @GET("api/cs-mobile/user-manager/{version}/getDevices;productId={productId};videoPackageId={videoPackageId}")
    Single<DeviceListResponseDto> getDevices(@Header(HEADER_AUTHORIZATION) String token,
                                             @Path("version") String apiVersion,
                                             @Path("productId") String productId,
                                             @Path("videoPackageId") String videoPackageId);

    /**
     * The placeholders appear in a different order from getDevices, but binding is by name. The
     * raw Response lets the caller check the status, and its body must be closed after reading.
     */
    @DELETE("api/cs-mobile/user-manager/{version}/deregisterDevice;deviceId={deviceId};videoPackageId={videoPackageId};productId={productId}")
    Single<Response<ResponseBody>> deregisterDevice(@Header(HEADER_AUTHORIZATION) String token,
                                @Path("version") String apiVersion,
                                @Path("deviceId") String deviceId,
                                @Path("videoPackageId") String videoPackageId,
                                @Path("productId") String productId);

    /**
     * The template is joined by compile-time string concatenation, which annotation values allow.
     * Each of the five matrix values is path-encoded, so a space, "?" or "/" in deviceName is
     * escaped rather than breaking the URL.
     */
    @POST("api/cs-mobile/user-manager/{version}/vod-authorisation;" +
            "productId={productId};" +
            "platformId={platformId};" +
            "deviceId={deviceId};" +
            "deviceType={deviceType};" +
            "deviceName={deviceName}")
    Single<Response<DrmSessionDto>> vodAuthorisation(@Header(HEADER_AUTHORIZATION) String token,
                                                     @Path("version") String apiVersion,
                                                     @Path("deviceId") String deviceId,
                                                     @Path("productId") String productId,
                                                     @Path("platformId") String platformId,
                                                     @Path("deviceType") String deviceType,
                                                     @Path("deviceName") String deviceName,
                                                     @Header(HEADER_PROFILE) String profileId
    );

    /**
     * This is the only call here with a body: the request DTO is serialized by the converter, and
     * the reply is parsed into the nested control DTO inside a Response. No version or profile
     * value is sent.
     */
    @POST("api/vod-auth/entitlement/session")
    Single<Response<DrmSessionDto.IrdetoControlDto>> irdetoControlVodAuthorisation(
            @Header(HEADER_AUTHORIZATION) String token,
            @Body DrmSessionDto.IrdetoControlRequestDto requestBody
    );

    /**
     * For a Retrofit call, the Observable emits one Response and completes. The raw body is left
     * for the caller to parse and close.
     */
    @GET("api/cs-mobile/user-manager/{version}/getConcurrentSession;" +
            "productId={productId};" +
            "deviceId={deviceId};" +
            "sessionType={sessionType};" +
            "platformType={platformType};" +
            "assetTag={assetTag}")
    Observable<Response<ResponseBody>> getConcurrentSession(@Header(HEADER_AUTHORIZATION) String token,
                                                  @Path("version") String apiVersion,
                                                  @Path("productId") String productId,
                                                  @Path("deviceId") String deviceId,
                                                  @Path("sessionType") String sessionType,
                                                  @Path("platformType") String platformType,
                                                  @Path("assetTag") String assetTag,
                                                  @Header(HEADER_PROFILE) String profileId
    );

    /**
     * This is the only method with fixed headers, supplied by the two constant header lines above,
     * and it sends no profile header.
     */
    @Headers({API_CONSUMER_KEY, API_CONSUMER_VALUE})
    @GET("api/user/info")
    Single<AdditionalUserInfoModel> getAdditionalUserInfo(@Header(HEADER_AUTHORIZATION)String token);
}
