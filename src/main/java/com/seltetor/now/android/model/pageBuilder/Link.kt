/*
 * Page-builder link that Jackson reads from JSON and that is passed between Android components as
 * a Parcelable.
 */
package com.seltetor.now.android.model.pageBuilder

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A page-builder link: its relations (e.g. "poster", "event_info") and the address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Link(
    @JsonProperty("rel") var rel: ArrayList<String> = ArrayList(),
    @JsonProperty("href") var href: String? = null,
    @JsonProperty("title") var title: String? = null,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes rel, href and title in that order, and createFromParcel reads them back in the same
     * order, so changing only one side shifts the fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(rel)
        out.writeString(href)
        out.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<Link> {
        override fun createFromParcel(parcel: Parcel): Link {
            // readStringList fills an existing list, so an empty one is made first.
            val rel = ArrayList<String>()
            parcel.readStringList(rel)
            return Link(rel, parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Link?> = arrayOfNulls(size)
    }
}
