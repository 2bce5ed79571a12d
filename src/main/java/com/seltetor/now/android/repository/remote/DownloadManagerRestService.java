/*
 * Declares the Retrofit calls for the download manager, each returning an rx Single that emits the
 * decoded body once or fails. Every call sends the caller's token in Authorization and the profile
 * id in x-profile-id, so callers need both before subscribing. Create, delete, completed and
 * played use fixed v2 paths under the base URL. Sync, list and quota take the whole endpoint as an
 * argument. Nothing is sent until the Single is subscribed.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadRequestDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteRequestDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadCompleteResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadItemResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedRequestDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadPlayedResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadSyncRequestItemDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadSyncResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadUserInfoResponseDto;
import com.seltetor.now.android.repository.remote.json.downloadmanager.SimpleDownloadResponseDto;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

import rx.Single;

/**
 * The download manager service: create a download, delete it, mark it completed or played,
 * sync the device's list, list all downloads and read the account's download quota. The list,
 * quota and sync URLs come from the navigation menu.
 */
public interface DownloadManagerRestService {

    /**
     * Header names shared by every method here; Retrofit sends the token argument as given, so any
     * scheme prefix must already be in the string.
     */
    String HEADER_AUTHORIZATION = "Authorization";
    /**
     * When profileId is null, Retrofit leaves this header out rather than sending an empty value.
     */
    String HEADER_PROFILE = "x-profile-id";

    /**
     * The request body goes through the Retrofit converter; CreateDownloadRequestDto drops null
     * fields, so absent ids are left out of the JSON.
     */
    @POST("api/download-manager/v2/download")
    Single<CreateDownloadResponseDto> createDownload(@Header(HEADER_AUTHORIZATION) String token,
                                                     @Body CreateDownloadRequestDto request,
                                                     @Header(HEADER_PROFILE) String profileId);

    /**
     * downloadId fills the path segment and is URL-encoded by Retrofit; a null value makes
     * Retrofit throw instead of sending the request.
     */
    @DELETE("api/download-manager/v2/download/{downloadId}")
    Single<SimpleDownloadResponseDto> deleteDownload(@Header(HEADER_AUTHORIZATION) String token,
                                                     @Path("downloadId") String downloadId,
                                                     @Header(HEADER_PROFILE) String profileId);

    /**
     * Both mark calls PUT a body to a sub-path of the same download, completed here and played
     * below.
     */
    @PUT("api/download-manager/v2/download/{downloadId}/completed")
    Single<DownloadCompleteResponseDto> markDownloadAsCompleted(@Header(HEADER_AUTHORIZATION) String token,
                                                                @Path("downloadId") String downloadId,
                                                                @Body DownloadCompleteRequestDto request,
                                                                @Header(HEADER_PROFILE) String profileId);

    @PUT("api/download-manager/v2/download/{downloadId}/played")
    Single<DownloadPlayedResponseDto> markDownloadAsPlayed(@Header(HEADER_AUTHORIZATION) String token,
                                                           @Path("downloadId") String downloadId,
                                                           @Body DownloadPlayedRequestDto request,
                                                           @Header(HEADER_PROFILE) String profileId);

    @POST
    Single<DownloadSyncResponseDto> syncDownloads(@Url String url,
                                                  @Header(HEADER_AUTHORIZATION) String token,
                                                  @Body List<DownloadSyncRequestItemDto> items,
                                                  @Header(HEADER_PROFILE) String profileId);

    /**
     * Follows the same url rule as syncDownloads; the response must be a JSON array, decoded into
     * one DownloadItemResponseDto per element.
     */
    @GET
    Single<List<DownloadItemResponseDto>> retrieveAllDownloads(@Url String url,
                                                               @Header(HEADER_AUTHORIZATION) String token,
                                                               @Header(HEADER_PROFILE) String profileId);

    /**
     * Decodes into DownloadUserInfoResponseDto, where callers can compare the active count against
     * the maximum allowed.
     */
    @GET
    Single<DownloadUserInfoResponseDto> retrieveUserInfo(@Url String url,
                                                         @Header(HEADER_AUTHORIZATION) String token,
                                                         @Header(HEADER_PROFILE) String profileId);
}
