/*
 * Maps JSON column and row into nullable ints and parcels each one as a 0/1 presence flag,
 * followed by the value when present, with column first. For example, column 2 and row null write
 * the ints 1, 2, 0, and createFromParcel reads them back in that order.
 */
package com.seltetor.now.android.model.pageBuilder

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TrackingInfo(
        @param:JsonProperty("column")
        var column: Int?,
        @param:JsonProperty("row")
        var row: Int?) : Parcelable {

    /**
     * Both positions start as null, which writes two 0 flags.
     */
    constructor(): this(null, null)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // The !! is needed because column and row are vars, which Kotlin won't smart-cast
            // after a null check.
            when(column){
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(column!!)
                }
            }
            when(row){
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(row!!)
                }
            }
        }
    }


    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<TrackingInfo> {
            override fun createFromParcel(parcel: Parcel): TrackingInfo = parcel.run {
                TrackingInfo(
                        when(readInt()){
                            // A 0 flag gives null without reading a value, so the next readInt
                            // belongs to row. Any other flag consumes one more int.
                            0 -> null
                            else -> readInt()
                        },
                        when(readInt()){
                            0 -> null
                            else -> readInt()
                        }
                        )
            }
            override fun newArray(size: Int): Array<TrackingInfo?> = arrayOfNulls(size)
        }
    }
}
