/*
 * Holds five ad-related strings read from JSON and passes them between Android components as a
 * Parcelable. Jackson ignores unknown keys, omits nulls when writing, and maps the JSON key
 * package to packages. writeToParcel and createFromParcel must keep the same field order: title,
 * season, product, scheduling, packages.
 */
package com.seltetor.now.android.model.adsModel

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class AcpModel(
    @JsonProperty("title") var title: String,
    @JsonProperty("season") var season: String,
    @JsonProperty("product") var product: String,
    @JsonProperty("scheduling") var scheduling: String,
    @JsonProperty("package") var packages: String,
): Parcelable {
    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(season)
        out.writeString(product)
        out.writeString(scheduling)
        out.writeString(packages)

    }
    companion object CREATOR : Parcelable.Creator<AcpModel> {
        override fun createFromParcel(parcel: Parcel): AcpModel {
            // Every readString is non-null asserted, so a parcel holding a null in any slot fails
            // here.
            return AcpModel(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AcpModel?> {
            return arrayOfNulls(size)
        }
    }
}
