/*
 * Models an error reply that carries an errorCode and an errorMessage, and keeps any other JSON
 * fields in a map so nothing in the body is lost. parseError converts a failed Retrofit response's
 * error body through the Jackson converter from NetworkModule. The string constants give the code
 * values that callers can compare getCode() against.
 */
package com.seltetor.now.android.repository.remote.json;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import app.network.di.NetworkModule;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Converter;
import retrofit2.Response;

import timber.log.Timber;

@JsonPropertyOrder({"message", "code"})
public class VodAuthorisationBaseResponseDto {

    // Codes are kept as strings because errorCode is read as a String, so compare them with
    // equals; one of the values is negative.
    public static final String ERROR_BLOCKED_COUNTRY = "2";
    public static final String ERROR_NON_SUBSCRIBER = "-2002";
    public static final String ERROR_MISSING_CONNECT_ID = "3";
    public static final String ERROR_SESSION_DEVICE_REGISTERED_TO_ANOTHER_USER = "7";
    public static final String ERROR_DEVICE_REGISTRATION_LIMIT_REACHED = "9";
    public static final String ERROR_REGISTRATION_DEVICE_REGISTERED_TO_ANOTHER_USER = "10";
    public static final String ERROR_DEVICE_DEREGISTRATION_LIMIT_REACHED = "13";

    @JsonProperty("errorCode")
    private String code;

    @JsonProperty("errorMessage")
    private String message;

    // Filled by setAdditionalProperty for each JSON key that has no matching property, and written
    // back out through getAdditionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    public static VodAuthorisationBaseResponseDto parseError(final Response<?> response) {
        final Converter<ResponseBody, VodAuthorisationBaseResponseDto> converter =
                NetworkModule.INSTANCE.provideJacksonRetrofit().responseBodyConverter(VodAuthorisationBaseResponseDto.class, new Annotation[0]);

        try {
            return converter.convert(response.errorBody());
        } catch (IOException e) {
            Timber.e(e, "base response conversion failed");
            // On a read failure the error is logged and an empty object is returned, so getCode()
            // and getMessage() give null instead of the call throwing.
            return new VodAuthorisationBaseResponseDto();
        }
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("errorCode")
    public String getCode() {
        return code;
    }

    @JsonProperty("errorMessage")
    public String getMessage() {
        return message;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("errorCode")
    public void setCode(String code) {
        this.code = code;
    }

    @JsonProperty("errorMessage")
    public void setMessage(String message) {
        this.message = message;
    }

}
