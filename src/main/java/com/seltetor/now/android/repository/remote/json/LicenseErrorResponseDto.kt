/*
 * Jackson model of a license error body with a code and a message, plus parseError, which converts
 * a failed Retrofit response's error body into it through NetworkModule's Jackson Retrofit. Any
 * other keys are collected in additionalProperties.
 */
package com.seltetor.now.android.repository.remote.json

import app.network.di.NetworkModule
import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Response

/**
 * Only code and message are bound to properties; status, timestamp, detail and any other keys in
 * the body end up in additionalProperties.
 */
@JsonPropertyOrder(
    "code",
    "message",
    "status",
    "timestamp",
    "detail"
)

class LicenseErrorResponseDto {
    @JsonProperty("code")
    var code: String? = null
        private set

    @JsonProperty("message")
    var message: String? = null
        private set

    @JsonIgnore
    private val additionalProperties: MutableMap<String, Any> = HashMap()

    @JsonAnyGetter
    fun getAdditionalProperties(): Map<String, Any> {
        return additionalProperties
    }

    @JsonAnySetter
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

    companion object {
        /**
         * Same contract as IrdetoErrorResponseDto.parseError: null without an error body, an
         * all-null DTO if conversion throws IOException, and otherwise the parsed DTO.
         */
        fun parseError(response: Response<*>): LicenseErrorResponseDto? {
            var error: LicenseErrorResponseDto? = null

            val errorConverter : Converter<ResponseBody, LicenseErrorResponseDto> = NetworkModule.provideJacksonRetrofit().responseBodyConverter<LicenseErrorResponseDto>(
                LicenseErrorResponseDto::class.java,
                arrayOfNulls<Annotation>(0)
            )

            try {
                if (response.errorBody() != null) {
                    error = errorConverter.convert(response.errorBody())
                }
            } catch (e: IOException) {
                timber.log.Timber.e(e, "base response conversion failed")
                error = LicenseErrorResponseDto()
            }
            return error
        }
    }
}
