/*
 * Holds one card from a page-builder JSON response and lets it be passed between Android
 * components as a Parcelable. Jackson fills the constructor properties from JSON, and the body
 * properties are set on the object afterwards. writeToParcel and CREATOR.createFromParcel must
 * handle the constructor properties in the same order. Each nullable list and trackingInfo is
 * preceded by a 0/1 presence marker. The body properties are never written, so after a parcel
 * round trip they are back at their defaults.
 */
package com.seltetor.now.android.model.pageBuilder

import android.os.Parcel
import android.os.Parcelable
import com.seltetor.now.android.model.adsModel.AdRequestModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Ignoring unknown properties lets the JSON carry keys that have no matching property here without
 * failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CardItem(
        @JsonProperty("links") var links: ArrayList<Link>? = ArrayList(),
        @JsonProperty("images") var imageLinks: ArrayList<Link>? = ArrayList(),
        @JsonProperty("id") var id: String? = null,
        @JsonProperty("product") var product: String? = null,
        @JsonProperty("type") var type: String? = null,
        @JsonProperty("title") var title: String? = null,
        @JsonProperty("resume_state") var resumeState: String? = null,
        @JsonProperty("resume_video_id") var resumeVideoId: String? = null,
        @JsonProperty("resume_remaining_mins") var resumeRemainingMins: Int = 0,
        @JsonProperty("resume_progress_percentage") var resumeProgressPercentage: Int = 0,
        @JsonProperty("tracking_info") var trackingInfo: TrackingInfo? = TrackingInfo(),
        @JsonProperty("season_number") var seasonNumber: Int = 0 ,
        @JsonProperty("episode_number") var episodeNumber: Int = 0,

): Parcelable {
    // Not part of equals/hashCode/toString and not parcelled
    var streamUrl: String? = null
    var episodeTitle: String? = null
    var channelId: String? = null
    var channelLogoUrl: String? = null
    var channelNumber: String? = null
    var eventStartDateTime: String? = null
    var eventEndDateTime: String? = null
    var eventTitle: String? = null
    var eventProgress: Int = 0
    var adRequest : AdRequestModel?  = null
    /**
     * Unlike the constructor lists, this one is non-null and starts empty.
     */
    var channelInfoLinks : ArrayList<Link> = ArrayList()
    var channelThumbnailUri: String? = null
    var itemType: String? = null

    /**
     * Returns 0 because only plain values are written, with no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null list is written as a single 0. Otherwise the layout is 1, then the size, then
        // each Link. For example, two links give 1, 2, link, link.
        if (links == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(links!!.size)
            links!!.forEach { it.writeToParcel(out, flags) }
        }
        if (imageLinks == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(imageLinks!!.size)
            imageLinks!!.forEach { it.writeToParcel(out, flags) }
        }
        out.writeString(id)
        out.writeString(product)
        out.writeString(type)
        out.writeString(title)
        out.writeString(resumeState)
        out.writeString(resumeVideoId)
        out.writeInt(resumeRemainingMins)
        out.writeInt(resumeProgressPercentage)
        // Uses the same 0/1 marker as the lists, but no size follows, so a present TrackingInfo is
        // written directly after the 1.
        if (trackingInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            trackingInfo!!.writeToParcel(out, flags)
        }
        out.writeInt(seasonNumber)
        out.writeInt(episodeNumber)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CardItem> {
            override fun createFromParcel(parcel: Parcel): CardItem {
                // Kotlin evaluates these arguments left to right, so their order is the read order
                // and must mirror writeToParcel. Each list's size is read only after a nonzero
                // marker.
                return CardItem(
                        if (parcel.readInt() == 0) null else ArrayList(parcel.readInt().let { size -> (0 until size).map { Link.CREATOR.createFromParcel(parcel) } }),
                        if (parcel.readInt() == 0) null else ArrayList(parcel.readInt().let { size -> (0 until size).map { Link.CREATOR.createFromParcel(parcel) } }),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        if (parcel.readInt() == 0) null else TrackingInfo.CREATOR.createFromParcel(parcel),
                        parcel.readInt(),
                        parcel.readInt()
                )
            }

            // Parcelable.Creator needs this to build typed arrays of CardItem.
            override fun newArray(size: Int) = arrayOfNulls<CardItem>(size)
        }
        /**
         * Builds a card with itemType "SeeAll" and an empty id. Its other properties keep their
         * defaults, such as empty lists and a new TrackingInfo.
         */
        fun getSeeAllCardItem(): CardItem {
            return CardItem().also {
                it.itemType = "SeeAll"
                it.id = ""
            }
        }
    }
}
