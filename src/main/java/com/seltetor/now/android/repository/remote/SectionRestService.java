/*
 * Declares one Retrofit call that loads a SectionListDto from a caller-supplied URL. It sends an
 * Authorization header and a JSON content type but no api-consumer header.
 */
package com.seltetor.now.android.repository.remote;

import com.seltetor.now.android.pojos.rest.SectionListDto;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public interface SectionRestService {

    String HEADER_AUTHORIZATION = "Authorization";

    @Headers
    ({
            "Content-Type: application/json;charset=UTF-8"
    })
    @GET
    Single<SectionListDto> retrieveTabs(@Header(HEADER_AUTHORIZATION) String token, @Url String sectionPath);
}
