/*
 * Models one smart card entry of a JSON response, with its description, active flag, card number
 * and linked packages, and lets it pass between Android components as a Parcelable. Jackson binds
 * the annotated fields by name and sends unknown keys to additionalProperties, which is not
 * written to the parcel. writeToParcel and the Parcel constructor use the same order: two strings,
 * three flag bytes, then the package list. The Boolean flags can be null after JSON parsing but
 * come back as false after a parcel round trip.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonPropertyOrder({
        "description",
        "active",
        "linkedPackages",

        "smartCardNumber"
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LinkedSmartcardsResponse implements Parcelable {

    // Rebuilds instances through the Parcel constructor; newArray returns an array of nulls of the
    // requested size.
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LinkedSmartcardsResponse createFromParcel(Parcel in) {
            return new LinkedSmartcardsResponse(in);
        }

        public LinkedSmartcardsResponse[] newArray(int size) {
            return (new LinkedSmartcardsResponse[size]);
        }

    };

    @JsonProperty("description")
    private String description;
    @JsonProperty("active")
    private Boolean isActive;

    // These two flags carry no JSON annotation, unlike the fields around them, and are not in the
    // property order list.
    private Boolean decoderOnline;
    private Boolean channelInBouquet;

    @JsonProperty("linkedPackages")
    private ArrayList<LinkedPackage> linkedPackages = new ArrayList<>();

    @JsonProperty("smartCardNumber")
    private String smartCardNumber;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    // Reads values in exactly the order writeToParcel writes them; changing one side without the
    // other shifts every later read. Any nonzero flag byte reads as true.
    public LinkedSmartcardsResponse(Parcel in) {
        this.description = in.readString();
        this.smartCardNumber = in.readString();
        this.isActive = in.readByte() != 0;
        this.decoderOnline = in.readByte() != 0;
        this.channelInBouquet = in.readByte() != 0;
        this.linkedPackages = new ArrayList<>();
        // The LinkedPackage class loader lets each list element be recreated as a LinkedPackage
        // through its CREATOR; the result replaces the empty list assigned on the line before.
        this.linkedPackages = in.readArrayList(LinkedPackage.class.getClassLoader());
    }

    public LinkedSmartcardsResponse() {
    }

    /**
     * @return description
     */
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     */
    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return isActive
     */
    @JsonProperty("active")
    public Boolean getIsActive() {
        return isActive;
    }

    /**
     * @param isActive
     */
    @JsonProperty("active")
    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * @return linkedPackages
     */
    @JsonProperty("linkedPackages")
    public List<LinkedPackage> getLinkedPackages() {
        // Returns the live list, so changes made through it change this object.
        return linkedPackages;
    }

    /**
     * @param linkedPackages
     */
    @JsonProperty("linkedPackages")
    public void setLinkedPackages(ArrayList<LinkedPackage> linkedPackages) {
        this.linkedPackages = linkedPackages;
    }

    /**
     * @return smartCardNumber
     */
    @JsonProperty("smartCardNumber")
    public String getSmartCardNumber() {
        return smartCardNumber;
    }

    /**
     * @param smartCardNumber
     */
    @JsonProperty("smartCardNumber")
    public void setSmartCardNumber(String smartCardNumber) {
        this.smartCardNumber = smartCardNumber;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Boolean getDecoderOnline() {
        return decoderOnline;
    }

    public void setDecoderOnline(Boolean decoderOnline) {
        this.decoderOnline = decoderOnline;
    }

    public Boolean getChannelInBouquet() {
        return channelInBouquet;
    }

    public void setChannelInBouquet(Boolean channelInBouquet) {
        this.channelInBouquet = channelInBouquet;
    }

    @Override
    public String toString() {
        // A decoderOnline never set (null) reads as offline, as writeToParcel writes it.
        String online = Boolean.TRUE.equals(decoderOnline) ? "online" : "offline";
        // With description "Box", smartCardNumber null and decoderOnline true, this gives "Box
        // (null) - online"; null text fields print as null.
        return description + " (" + smartCardNumber + ") - " + online;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(smartCardNumber);
        // Each flag is written as one byte, 1 for true and 0 for false or null.
        dest.writeByte((byte) (Boolean.TRUE.equals(isActive) ? 1 : 0));
        dest.writeByte((byte) (Boolean.TRUE.equals(decoderOnline) ? 1 : 0));
        dest.writeByte((byte) (Boolean.TRUE.equals(channelInBouquet) ? 1 : 0));
        // writeList writes each LinkedPackage through its own writeToParcel; a null list is
        // written as a null marker and read back as null.
        dest.writeList(linkedPackages);
    }
}
