/*
 * Jackson-mapped response holding a resume state and the video ID to resume, made Parcelable by
 * hand. writeToParcel writes the two strings in order, and CREATOR reads them back in that same
 * order to rebuild the object.
 */
package com.seltetor.now.android.repositories.updatewatchbuttoninfo

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Null fields are left out when serialized, and unknown keys in the response are ignored instead
 * of failing deserialization.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
data class UpdateWatchButtonModel(
    @JsonProperty("resume_state") val resumeState: String,
    @JsonProperty("resume_video_id") val resumeVideoId: String
) : Parcelable {

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the contract: createFromParcel reads resumeState first and then
     * resumeVideoId, so both methods must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(resumeState)
        dest.writeString(resumeVideoId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateWatchButtonModel> = object : Parcelable.Creator<UpdateWatchButtonModel> {
            override fun createFromParcel(source: Parcel): UpdateWatchButtonModel {
                // Both properties are non-null, so writeToParcel never writes a null string; the
                // !! throws only on a parcel that writeToParcel did not produce.
                return UpdateWatchButtonModel(source.readString()!!, source.readString()!!)
            }

            override fun newArray(size: Int): Array<UpdateWatchButtonModel?> {
                return arrayOfNulls<UpdateWatchButtonModel>(size)
            }
        }
    }
}
