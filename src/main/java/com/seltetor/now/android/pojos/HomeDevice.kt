package com.seltetor.now.android.pojos

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Details of the home decoder linked to the session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HomeDevice(
    @JsonProperty("ip") var ip: String? = null,
    @JsonProperty("proximityStatus") var proximityStatus: Boolean? = null,
    @JsonProperty("proximityStatusText") var proximityStatusText: String? = null,
    @JsonProperty("proximityStatusDescription") var proximityStatusDescription: String? = null
)
