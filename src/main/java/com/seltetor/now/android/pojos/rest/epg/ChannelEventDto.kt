/*
 * Holds one page of event items that Jackson decodes from JSON, skipping unknown keys and leaving
 * out null fields on output, and lets that page travel inside an Android Parcel. writeToParcel and
 * the Parcel constructor must use the same order: four nullable Ints, each written as a presence
 * flag and then its value, then the item count, then each item.
 */
package com.seltetor.now.android.pojos.rest.epg

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class ChannelEventDto(

    @JsonProperty("page")
    var page: Int? = null,
    @JsonProperty("page_size")
    var pageSize: Int? = null,
    @JsonProperty("total")
    var total: Int? = null,
    @JsonProperty("count")
    var count: Int? = null,
    @JsonProperty("items")
    var items: ArrayList<EventItems> = arrayListOf()

) : Parcelable {
    protected constructor(`in`: Parcel) : this(

        if (`in`.readInt() == 0) {
            null
        } else {
            `in`.readInt()
        },
        if (`in`.readInt() == 0) {
            null
        } else {
            `in`.readInt()
        },
        if (`in`.readInt() == 0) {
            null
        } else {
            `in`.readInt()
        },
        if (`in`.readInt() == 0) {
            null
        } else {
            `in`.readInt()
        },
        `in`.let {
            // The count comes first, so the loop knows how many items to read, and each item reads
            // its own fields through EventItems.CREATOR.
            val size = `in`.readInt()
            val items = ArrayList<EventItems>(size)
            for (i in 0 until size) {
                items.add(EventItems.CREATOR.createFromParcel(`in`))
            }
            items
        })


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (page == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            page?.let { dest.writeInt(it) }
        }
        if (pageSize == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            pageSize?.let { dest.writeInt(it) }
        }
        if (total == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            total?.let { dest.writeInt(it) }
        }
        if (count == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            count?.let { dest.writeInt(it) }
        }
        // An empty list is written as the count 0 alone, and reading it gives back an empty
        // ArrayList.
        dest.writeInt(items.size)
        for (item in items) {
            item.writeToParcel(dest, flags)
        }
    }

    class Creator : Parcelable.Creator<ChannelEventDto> {
        override fun createFromParcel(`in`: Parcel): ChannelEventDto {
            return ChannelEventDto(`in`)
        }

        override fun newArray(size: Int): Array<ChannelEventDto?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelEventDto> = Creator()
    }
}
