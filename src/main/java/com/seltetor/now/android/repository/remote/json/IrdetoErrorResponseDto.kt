/*
 * Jackson model of the error body returned by the video service, plus parseError, which turns a
 * failed Retrofit response into this model using the Jackson converter from NetworkModule. Keys
 * without a declared property are kept in additionalProperties through the any-setter and written
 * back out by the any-getter. The ERROR_TYPE constants are the type values this model can be
 * matched against.
 */
package com.seltetor.now.android.repository.remote.json

import app.network.di.NetworkModule
import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import java.io.IOException
import retrofit2.Response

/**
 * Fixes the order of the five declared keys when this object is serialized.
 */
@JsonPropertyOrder(
    "type",
    "title",
    "status",
    "timestamp",
    "detail"
)

class IrdetoErrorResponseDto {
    /**
     * Setters are private, so outside this class the values can only be read.
     */
    @JsonProperty("type")
    var type: String? = null
        private set
    @JsonProperty("title")
    var errorTitle: String? = null
        private set
    @JsonProperty("status")
    var status: String? = null
        private set

    @JsonProperty("timestamp")
    var timestamp: String? = null
        private set

    @JsonProperty("detail")
    var errorDetail: String? = null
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
         * Known values of type; a parsed error is identified by comparing its type with one of
         * these strings.
         */
        const val ERROR_TYPE_DEVICE_DE_REGISTRATION_LIMIT_REACHED =
            "https://video-service.example/errors/device-management/device-de-registration-limit-reached"
        const val ERROR_TYPE_DEVICE_LIMIT_REACHED =
            "https://video-service.example/errors/device-management/device-limit-reached"
        const val ERROR_TYPE_NO_LEANBACK_OUTSIDE_HOME =
            "https://video-service.example/errors/proximity/no-leanback-outside-home"
        const val ERROR_TYPE_PROXIMITY_MODE_ALREADY_IN_USE =
            "https://video-service.example/errors/proximity/proximity-mode-already-in-use"

        /**
         * The result has three cases: null when the response has no error body, a populated DTO
         * when conversion succeeds, and an empty DTO with every field null when conversion throws
         * IOException, which includes Jackson parse errors. Exceptions other than IOException
         * reach the caller.
         */
        fun parseError(response: Response<*>): IrdetoErrorResponseDto? {
            var error: IrdetoErrorResponseDto? = null

            // A new converter is built on every call, and the empty annotation array means no
            // annotations affect which converter Retrofit picks.
            val errorConverter = NetworkModule.provideJacksonRetrofit().responseBodyConverter<IrdetoErrorResponseDto>(
                IrdetoErrorResponseDto::class.java,
                arrayOfNulls<Annotation>(0)
            )

            try {
                if (response.errorBody() != null) {
                    // Conversion consumes the error body stream, which OkHttp allows to be read
                    // only once, so a second parseError call on the same response will not see the
                    // same content.
                    error = errorConverter.convert(response.errorBody())
                }
            } catch (e: IOException) {
                timber.log.Timber.e(e, "base response conversion failed")
                error = IrdetoErrorResponseDto()
            }

            return error
        }
    }
}
