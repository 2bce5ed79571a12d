/*
 * Holds one package code from a JSON payload and carries it between Android components as a
 * Parcelable. Jackson binds packageCode by name. Any other JSON key goes into additionalProperties
 * through the any-setter, and the any-getter writes those keys back out when serializing. Only
 * packageCode crosses a parcel, because writeToParcel and the Parcel constructor handle just that
 * one string, so extra properties are empty after a parcel round trip.
 */
package com.seltetor.now.android.pojos.rest.epg.remoterec;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonPropertyOrder({
        "packageCode"
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LinkedPackage implements Parcelable {

    // Parcel readers, including readArrayList in LinkedSmartcardsResponse, use this to rebuild
    // instances; newArray gives an all-null array of the requested size.
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LinkedPackage createFromParcel(Parcel in) {
            return new LinkedPackage(in);
        }

        public LinkedPackage[] newArray(int size) {
            return (new LinkedPackage[size]);
        }

    };

    @JsonProperty("packageCode")
    private String packageCode;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    public LinkedPackage() {
    }

    public LinkedPackage(Parcel in) {
        this.packageCode = in.readString();
    }

    /**
     * @return packageCode
     */
    @JsonProperty("packageCode")
    public String getPackageCode() {
        return packageCode;
    }

    /**
     * @param packageCode
     */
    @JsonProperty("packageCode")
    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageCode);
    }
}
