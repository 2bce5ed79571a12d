/*
 * Retrofit endpoint that returns auto-play information for a video. The id fills the {id} path
 * segment under the continue-watching videos path, and the authorization value and profile id are
 * sent as headers, along with fixed consumer and content-type headers.
 */
package com.seltetor.now.android.repositories.autoplay.nextepisode;

import com.seltetor.now.android.model.autoplaynextepisode.AutoPlayNextEpisodeModel;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface AutoPlayNextEpisodeService {


    @Headers({
            "api-consumer: DStvNowAndroid",
            "Content-Type: application/json;charset=UTF-8"
    })
    @GET("api/dstv_now/continue_watching/videos/{id}/auto_play")
    Single<AutoPlayNextEpisodeModel> getNextAutoPlayVideoInfo(
            @Header("Authorization") String bearer,
            @Header("x-profile-id") String profileId,
            @Path("id") String id);
}
