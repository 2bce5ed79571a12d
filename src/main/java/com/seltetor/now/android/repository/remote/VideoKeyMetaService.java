/*
 * Declares two DRM-related calls. getDrmMeta fetches key metadata for a content id, with no
 * authorization header. getLicense posts a license challenge to a caller-chosen URL.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.pojos.rest.VideoKeyMeta;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

import rx.Single;

public interface VideoKeyMetaService {

    @GET("key-meta/{contentId}")
    Single<VideoKeyMeta> getDrmMeta(@Path("contentId") String contentId);

    /**
     * A plain Call is returned, so the caller must execute or enqueue it and close the
     * ResponseBody. Every header comes from the map, where a null key or value makes Retrofit
     * throw.
     */
    @POST()
    Call<ResponseBody> getLicense(@Url String licenseUrl, @HeaderMap Map<String, String> headerMap, @Body RequestBody challenge);
}
