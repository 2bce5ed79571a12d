/*
 * Maps a package's JSON "id" and "name", keeping the name in title, and leaves null fields out on
 * output.
 */
package com.seltetor.now.android.pojos.rest.epg

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class PackagesDto(
    @JsonProperty("id")
    var id: String? = null,
    @JsonProperty("name")
    var title: String? = null
)
