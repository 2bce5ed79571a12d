/*
 * Declares a Retrofit endpoint that fetches editorials for one video as a single RxJava result. It
 * sends authorization and profile headers, and packs the product, platform, video and kids values
 * into one matrix-style path segment.
 */
package com.seltetor.now.android.repositories.autoplay.trythiseditorials;

import com.seltetor.now.android.model.autoplaynextepisode.TryThisEditorialsModel;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface TryThisEditorialsService {

    /**
     * The path values are joined by semicolons inside a single segment. Retrofit writes kids as
     * true or false.
     */
    @GET("api/cs-mobile/editorial/v7/getEditorialsForItem;productId={productId};platformId={platformId};videoId={videoId};kids={kids}")
    @Headers({
            "api-consumer: ExampleMobileClient",
            "Content-Type: application/json;charset=UTF-8"
    })
    Single<TryThisEditorialsModel> fetchTryThisEditorialsInfo(
            @Header("Authorization") String authorization,
            @Header("x-profile-id") String profileId,
            @Path("productId") String productId,
            @Path("platformId") String platformId,
            @Path("videoId") String videoId,
            @Path("kids") boolean kids);

}
