/*
 * Wraps the ad request for one event, which Jackson maps from "ad_request"; in a Parcel, the whole
 * item is just that AdRequestModel written with writeParcelable.
 */
package com.seltetor.now.android.pojos.rest.epg

import android.os.Parcel
import android.os.Parcelable
import com.seltetor.now.android.model.adsModel.AdRequestModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class EventItems(
    @JsonProperty("ad_request")
    var adRequest: AdRequestModel,

) : Parcelable {
    /**
     * The class loader of this class is passed so the nested AdRequestModel can be found, and !!
     * throws if the parcel held null, because adRequest cannot be null.
     */
    protected constructor(`in`: Parcel) : this(
        `in`.readParcelable<AdRequestModel>(EventItems::class.java.classLoader)!!)


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(adRequest, flags)
    }

    class Creator : Parcelable.Creator<EventItems> {
        override fun createFromParcel(`in`: Parcel): EventItems {
            return EventItems(`in`)
        }

        override fun newArray(size: Int): Array<EventItems?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field so ChannelEventDto and Android can create items from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EventItems> = Creator()
    }
}
