package com.seltetor.now.android.model.pageBuilder

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The event airing now on a card's channel, from the card's "event_info" link.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class EventInfo(
    @JsonProperty("main_title") var mainTitle: String? = null,
    @JsonProperty("start_date_time") var startDateTime: String? = null,
    @JsonProperty("end_date_time") var endDateTime: String? = null,
    @JsonProperty("links") var links: ArrayList<Link> = ArrayList(),
    @JsonProperty("images") var images: ArrayList<Link> = ArrayList(),
)
