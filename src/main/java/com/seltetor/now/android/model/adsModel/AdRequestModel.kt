/*
 * Carries an ad request both as JSON and through a Parcel. Jackson maps the snake_case keys onto
 * the nullable properties, leaves nulls out when writing, and ignores unknown keys. writeToParcel
 * and CREATOR move the same nine values through a Parcel in one fixed order.
 */
package com.seltetor.now.android.model.adsModel

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Ad request of an event or card: the Pulse host and the content metadata sent with it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class AdRequestModel(
    @JsonProperty("pulse_host") var pulseHost: String? = null,
    @JsonProperty("tags") var tags: List<String>? = null,
    @JsonProperty("shares") var shares: List<String>? = null,
    @JsonProperty("flags") var flags: List<String>? = null,
    @JsonProperty("content_id") var contentId: String? = null,
    @JsonProperty("content_duration") var contentDuration: Double? = null,
    @JsonProperty("breakpoints") var breakpoints: List<Double>? = null,
    @JsonProperty("ticket_type") var ticketType: List<String>? = null,
    @JsonProperty("acp") var accountCustomParameters: AcpModel? = null,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Fields go out in constructor order, and createFromParcel reads them back by position, so
     * adding or moving a property means changing both methods in step.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(pulseHost)
        out.writeValue(tags)
        out.writeValue(shares)
        // this.flags is the property, while the bare flags on the next line is the Parcelable
        // write-flags argument passed to writeParcelable.
        out.writeValue(this.flags)
        out.writeString(contentId)
        out.writeValue(contentDuration)
        out.writeValue(breakpoints)
        out.writeValue(ticketType)
        out.writeParcelable(accountCustomParameters, flags)
    }

    companion object CREATOR : Parcelable.Creator<AdRequestModel> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): AdRequestModel {
            // The same class loader resolves the lists and Double written by writeValue and the
            // AcpModel written by writeParcelable.
            val loader = AdRequestModel::class.java.classLoader
            return AdRequestModel(
                parcel.readString(),
                parcel.readValue(loader) as List<String>?,
                parcel.readValue(loader) as List<String>?,
                parcel.readValue(loader) as List<String>?,
                parcel.readString(),
                parcel.readValue(loader) as Double?,
                parcel.readValue(loader) as List<Double>?,
                parcel.readValue(loader) as List<String>?,
                parcel.readParcelable(loader)
            )
        }

        override fun newArray(size: Int): Array<AdRequestModel?> = arrayOfNulls(size)
    }
}
