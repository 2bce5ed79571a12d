/*
 * Parses the JSON error body of a failed TV code verification call into an object holding its
 * message.
 */
package com.seltetor.now.android.pojos.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Error body of the TV code verification: {"message": ...}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LeanbackVerificationErrorResponseDto {
    @JsonProperty("message")
    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * Returns null when the response has no error body.
     */
    public static LeanbackVerificationErrorResponseDto parseError(final Response<?> response) throws IOException {
        // Retrofit gives a body here only for a non-success response; string() reads and consumes
        // it, so the caller cannot read the body again afterwards.
        final ResponseBody errorBody = response.errorBody();
        // A fresh ObjectMapper is built on each call; malformed JSON or a failed read throws
        // IOException, while a body without a message key yields an object whose message is null.
        return errorBody == null ? null : new ObjectMapper().readValue(errorBody.string(), LeanbackVerificationErrorResponseDto.class);
    }
}
