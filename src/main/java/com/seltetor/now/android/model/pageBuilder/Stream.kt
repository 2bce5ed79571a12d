/*
 * Maps JSON active, type and player_url onto id, type and a list of Link. It parcels them as an
 * int for the boolean, then the string, then a counted list of Link records, and createFromParcel
 * reads them back in that same order.
 */
package com.seltetor.now.android.model.pageBuilder

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class Stream(
    @param:JsonProperty("active")
    var id: Boolean,
    @param:JsonProperty("type")
    var type: String?,
    @param:JsonProperty("player_url")
    var playerUrl: ArrayList<Link>): Parcelable {

    /**
     * Defaults to id false, a null type and an empty list.
     */
    constructor(): this(false, null, ArrayList())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // The boolean is written as an int, false as 0 and true as 1. The reader treats any
            // nonzero value as true.
            writeInt(
                    when (id) {
                        false -> 0
                        else -> 1
                    }
            )
            // Parcel.writeString accepts null and readString returns it, so type keeps a null
            // value without its own flag.
            writeString(type)
            writeInt(playerUrl.size)
            playerUrl.forEach{
                view ->
                view.writeToParcel(out, flags)
            }

        }
    }


    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Stream> {
            override fun createFromParcel(parcel: Parcel): Stream = parcel.run {
                Stream(
                    when(readInt()){
                        0 -> false
                        else -> true
                    },
                    readString(),
                    ArrayList<Link>().apply {
                        // The count is read before the records, and each Link.CREATOR call must
                        // take exactly one record written by Link's writeToParcel.
                        val size = readInt()
                        for (i in 0 until size) {
                            val series = Link.CREATOR.createFromParcel(parcel)
                            add(series)
                        }
                    }


                )
            }
            override fun newArray(size: Int): Array<Stream?> = arrayOfNulls(size)
        }
    }
}
