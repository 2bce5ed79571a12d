/*
 * Jackson root of an event-info reply; events stays null when the JSON has no events key.
 */
package com.seltetor.now.android.model.pageBuilder

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ItemsEventInfoRoot(
    @JsonProperty("events") var events: List<EventInfo>? = null,
)
