package com.seltetor.now.android.model.autoplaynextepisode

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The episode to play next, from continue_watching/videos/{id}/auto_play.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AutoPlayNextEpisodeModel(
    @JsonProperty("id") var id: String? = null,
    @JsonProperty("title") var title: String? = null,
    @JsonProperty("episode_title") var episodeTitle: String? = null,
    @JsonProperty("season") var season: Int = 0,
    @JsonProperty("episode") var episode: Int = 0
)
