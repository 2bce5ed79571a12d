/*
 * Carries the server's reply to creating a download (its ids, URL, expiry limits and state) and
 * lets that reply be passed between Android components as a Parcelable. Jackson fills the fields
 * by their property names, skips unknown keys and parses ultimateExpiryDate with
 * ZonedDateTimeDeserializer. The Parcel constructor reads the fields in exactly the order that
 * writeToParcel writes them.
 */
package com.seltetor.now.android.repository.remote.json.downloadmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltetor.now.android.repository.remote.infrastructure.serialization.ZonedDateTimeDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.threeten.bp.ZonedDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateDownloadResponseDto implements Parcelable {

    /**
     * Parcelable factory that the platform looks up by this field name to rebuild single instances
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CreateDownloadResponseDto> CREATOR = new Parcelable.Creator<CreateDownloadResponseDto>() {

        @Override
        public CreateDownloadResponseDto createFromParcel(Parcel in) {
            return new CreateDownloadResponseDto(in);
        }

        @Override
        public CreateDownloadResponseDto[] newArray(int size) {
            return (new CreateDownloadResponseDto[size]);
        }
    };

    @JsonProperty("downloadId")
    private String downloadId;

    @JsonProperty("downloadURL")
    private String downloadURL;

    @JsonProperty("assetId")
    private String assetId;

    /**
     * Expiry limits are whole seconds, and a missing key leaves the int at 0.
     */
    @JsonProperty("completeExpiryInSeconds")
    private int completeExpiryInSeconds;

    @JsonProperty("playedExpiryInSeconds")
    private int playedExpiryInSeconds;

    @JsonProperty("ultimateExpiryDate")
    @JsonDeserialize(using = ZonedDateTimeDeserializer.class)
    private ZonedDateTime ultimateExpiryDate;

    @JsonProperty("downloadState")
    private int downloadState;

    /**
     * No-argument constructor that Jackson needs to create the object before it sets the fields.
     */
    public CreateDownloadResponseDto() {

    }

    /**
     * Must read in the same order and with the same types as writeToParcel; swapping two
     * readString calls would silently swap the two values.
     */
    protected CreateDownloadResponseDto(Parcel in) {
        this.downloadId = in.readString();
        this.downloadURL = in.readString();
        this.assetId = in.readString();
        this.completeExpiryInSeconds = in.readInt();
        this.playedExpiryInSeconds = in.readInt();
        // ZonedDateTime is not one of Parcel's typed values, so writeValue stores it as a
        // Serializable and readValue with this class loader restores it, null included.
        this.ultimateExpiryDate = (ZonedDateTime) in.readValue(ZonedDateTime.class.getClassLoader());
        this.downloadState = in.readInt();
    }

    public CreateDownloadResponseDto(String downloadId, String downloadURL, String assetId, int completeExpiryInSeconds, int playedExpiryInSeconds, ZonedDateTime ultimateExpiryDate, int downloadState) {
        this.downloadId = downloadId;
        this.downloadURL = downloadURL;
        this.assetId = assetId;
        this.completeExpiryInSeconds = completeExpiryInSeconds;
        this.playedExpiryInSeconds = playedExpiryInSeconds;
        this.ultimateExpiryDate = ultimateExpiryDate;
        this.downloadState = downloadState;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getAssetId() {
        return assetId;
    }

    public int getCompleteExpiryInSeconds() {
        return completeExpiryInSeconds;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public int getPlayedExpiryInSeconds() {
        return playedExpiryInSeconds;
    }

    public ZonedDateTime getUltimateExpiryDate() {
        return ultimateExpiryDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.downloadId);
        dest.writeString(this.downloadURL);
        dest.writeString(this.assetId);
        dest.writeInt(this.completeExpiryInSeconds);
        dest.writeInt(this.playedExpiryInSeconds);
        dest.writeValue(this.ultimateExpiryDate);
        dest.writeInt(this.downloadState);
    }
}
