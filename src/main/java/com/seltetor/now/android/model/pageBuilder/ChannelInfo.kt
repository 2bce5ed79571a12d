/*
 * Holds a channel's JSON fields, which Jackson reads while skipping unknown keys, and copies them
 * through an Android Parcel. The field order is fixed as id, images, name, short name, number,
 * description, streams. The Parcel constructor reads exactly what writeToParcel writes, with each
 * list stored as a count followed by elements that Link or Stream serialize.
 */
package com.seltetor.now.android.model.pageBuilder

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class ChannelInfo(
        @JsonProperty("id")
        var id: String? = null,

        @JsonProperty("images")
        var images: ArrayList<Link> = arrayListOf(),

        @JsonProperty("name")
        var name: String? = null,

        @JsonProperty("short_name")
        var shortName: String? = null,

        @JsonProperty("number")
        var number: String? = null,

        @JsonProperty("description")
        var description: String? = null,

        @JsonProperty("streams")
        var streams: ArrayList<Stream> = arrayListOf()
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            arrayListOf<Link>().apply {
                // The image count is read before any element, and each pass takes one Link from
                // the Parcel. A count that differs from what was written would shift every field
                // read after it.
                for (i in 0 until parcel.readInt()) {
                    add(Link.CREATOR.createFromParcel(parcel))
                }
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            arrayListOf<Stream>().apply {
                for (i in 0 until parcel.readInt()) {
                    add(Stream.CREATOR.createFromParcel(parcel))
                }
            })

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Every scalar field here is a nullable String, which writeString accepts directly, so no
        // separate presence flag is written.
        out.writeString(id)
        out.writeInt(images.size)
        images.forEach { it.writeToParcel(out, flags) }
        out.writeString(name)
        out.writeString(shortName)
        out.writeString(number)
        out.writeString(description)
        out.writeInt(streams.size)
        streams.forEach { it.writeToParcel(out, flags) }
    }

    companion object CREATOR : Parcelable.Creator<ChannelInfo> {
        override fun createFromParcel(parcel: Parcel): ChannelInfo {
            return ChannelInfo(parcel)
        }

        override fun newArray(size: Int): Array<ChannelInfo?> {
            return arrayOfNulls(size)
        }
    }
}
