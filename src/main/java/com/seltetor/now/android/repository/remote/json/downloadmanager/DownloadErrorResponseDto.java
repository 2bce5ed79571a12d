/*
 * Error reply from the download endpoints with a numeric code and a reason. It can be read from a
 * failed Retrofit response or written back out as a JSON ResponseBody.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.network.di.NetworkModule;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DownloadErrorResponseDto {

    @JsonProperty("errorCode")
    private int errorCode;
    @JsonProperty("reason")
    private String reason;

    public DownloadErrorResponseDto() {

    }

    public DownloadErrorResponseDto(int errorCode, String reason) {
        this.errorCode = errorCode;
        this.reason = reason;
    }

    public static DownloadErrorResponseDto parseError(final Response<?> response) {
        final Converter<ResponseBody, DownloadErrorResponseDto> converter =
                NetworkModule.INSTANCE.provideJacksonRetrofit().responseBodyConverter(DownloadErrorResponseDto.class, new Annotation[0]);
        try {
            return converter.convert(response.errorBody());
        } catch (IOException e) {
            // A read failure is swallowed without logging, and the empty object returned has
            // errorCode 0 and a null reason.
            return new DownloadErrorResponseDto();
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getReason() {
        return reason;
    }

    public ResponseBody toResponse() throws JsonProcessingException {
        // A fresh ObjectMapper is used here, not the converter from NetworkModule, so only this
        // class's own annotations shape the output; with errorCode 5 and a null reason, NON_NULL
        // gives the body {"errorCode":5}.
        final ObjectMapper mapper = new ObjectMapper();
        return ResponseBody.create(MediaType.parse("application/json"), mapper.writeValueAsString(this));
    }
}
