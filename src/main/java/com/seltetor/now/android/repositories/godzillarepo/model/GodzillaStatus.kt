/*
 * Gson model of the Godzilla status payload, with each property mapped by @SerializedName to the
 * JSON key of the same name.
 */
package com.seltetor.now.android.repositories.godzillarepo.model

import com.google.gson.annotations.SerializedName

/**
 * Because streams is typed List<Any>, Gson fills it with its generic forms: strings, Doubles,
 * Booleans, nested maps and lists.
 */
data class GodzillaStatus(
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("webImage")
    val webImage: String,
    @SerializedName("mobileImage")
    val mobileImage: String,
    @SerializedName("heading")
    val heading: String,
    @SerializedName("subtext")
    val subtext: String,
    @SerializedName("streams")
    val streams: List<Any>
) {
    /**
     * Replaces the generated data-class toString so the output is labelled Godzilla rather than
     * GodzillaStatus; all six fields are still listed.
     */
    override fun toString(): String {
        return "Godzilla(enabled=$enabled, webImage=$webImage, mobileImage=$mobileImage, heading=$heading, subtext=$subtext, streams=$streams)"
    }
}
