/*
 * Holds an error code and reason read from a failed HTTP response's body. The body is converted by
 * the Jackson converter of the Retrofit instance that NetworkModule provides, and NON_NULL leaves
 * a null reason out when the object is written.
 */
package com.seltetor.now.android.repository.remote.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.network.di.NetworkModule;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Response;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class BookMarkErrorResponseDto {

    @JsonProperty("errorCode")
    public int errorCode;
    @JsonProperty("reason")
    public String reason;

    public static BookMarkErrorResponseDto parseError(final Response<?> response) throws IOException {
        final ResponseBody errorBody = response.errorBody();
        // Returns null when the response has no error body, and a conversion failure reaches the
        // caller as an IOException.
        return errorBody == null ? null : (BookMarkErrorResponseDto) NetworkModule.INSTANCE.provideJacksonRetrofit().responseBodyConverter(BookMarkErrorResponseDto.class, new Annotation[0]).convert(errorBody);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getReason() {
        return this.reason;
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    public void setReason(final String reason) {
        this.reason = reason;
    }
}
