/*
 * Holds the object found under the JSON "response" key and parcels it with a single presence flag:
 * 0 for null, or 1 followed directly by the PageBuilder's own flag-and-value layout.
 */
package com.seltetor.now.android.model.pageBuilder

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PageBuilderRoot(
        @param:JsonProperty("response")
        var data: PageBuilder?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            // The !! is needed because data is a var and can't be smart-cast after the null check.
            when (data) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    data!!.writeToParcel(out, flags)
                }
            }
        }
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PageBuilderRoot> {
            override fun createFromParcel(parcel: Parcel): PageBuilderRoot = parcel.run {
                PageBuilderRoot(
                        when (readInt()) {
                            // A nonzero flag hands the same parcel to PageBuilder.CREATOR, which
                            // reads from the current position, so the nested fields must directly
                            // follow the flag.
                            0 -> null
                            else -> PageBuilder.CREATOR.createFromParcel(parcel)
                        }
                )
            }

            override fun newArray(size: Int): Array<PageBuilderRoot?> = arrayOfNulls(size)
        }
    }
}
