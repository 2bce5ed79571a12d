/*
 * Maps a JSON card list onto a Kotlin object through Jackson, skipping unknown keys, and copies it
 * into an Android Parcel and back out. The Parcel constructor has to read fields in exactly the
 * order writeToParcel writes them: title, refresh interval, product, links, id, type, items. Each
 * list is stored as its size followed by its elements, and Link and CardItem write and read their
 * own elements.
 */
package com.seltetor.now.android.model.pageBuilder

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class CardList(
        @JsonProperty("title")
        var title: String? = null,

        @JsonProperty("time_to_refresh_in_seconds")
        var timeToRefreshInSeconds: Int? = null,

        @JsonProperty("product")
        var product: String? = null,

        @JsonProperty("links")
        var links: ArrayList<Link> = arrayListOf(),

        @JsonProperty("id")
        var id: String? = null,

        @JsonProperty("type")
        var type: String? = null,

        @JsonProperty("items")
        var items: ArrayList<CardItem> = arrayListOf()
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readString(),
            arrayListOf<Link>().apply {
                // The range end is read once, before the loop, so the stored count sets how many
                // Links are read, and a count of 0 gives an empty list.
                for (i in 0 until parcel.readInt()) {
                    add(Link.CREATOR.createFromParcel(parcel))
                }
            },
            parcel.readString(),
            parcel.readString(),
            arrayListOf<CardItem>().apply {
                for (i in 0 until parcel.readInt()) {
                    add(CardItem.CREATOR.createFromParcel(parcel))
                }
            })

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        // Presence flag, followed by the value when it is set
        val timeToRefresh = timeToRefreshInSeconds
        // Copying the mutable property into a local lets Kotlin smart-cast it to Int for writeInt.
        if (timeToRefresh == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(timeToRefresh)
        }
        out.writeString(product)
        out.writeInt(links.size)
        links.forEach { it.writeToParcel(out, flags) }
        out.writeString(id)
        out.writeString(type)
        out.writeInt(items.size)
        items.forEach { it.writeToParcel(out, flags) }
    }

    companion object CREATOR : Parcelable.Creator<CardList> {
        override fun createFromParcel(parcel: Parcel): CardList {
            return CardList(parcel)
        }

        override fun newArray(size: Int): Array<CardList?> {
            return arrayOfNulls(size)
        }
    }
}
