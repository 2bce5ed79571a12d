/*
 * Carries one category and sub-category pair. Jackson maps it from JSON, and it passes between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel move the four
 * mapped strings in one fixed order. additionalProperties, filled from unbound JSON keys by the
 * any-setter, is not parcelled and comes back empty. toString yields only the sub-category name.
 */
package com.seltetor.now.android.pojos.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "categoryId",
        "categoryName",
        "subCategoryId",
        "subCategoryName"
})
public class VideoCategorisationDto implements Parcelable {

    @JsonProperty("categoryId")
    private String categoryId;
    @JsonProperty("categoryName")
    private String categoryName;
    @JsonProperty("subCategoryId")
    private String subCategoryId;
    @JsonProperty("subCategoryName")
    private String subCategoryName;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    // Leaves all four fields null, for callers such as Jackson that fill an instance through
    // setters.
    public VideoCategorisationDto() {
    }

    // Sets only the category pair; subCategoryId and subCategoryName stay null and are then left
    // out of JSON output.
    public VideoCategorisationDto(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    // All four mapped fields cross a parcel: categoryId, subCategoryId, categoryName, then
    // subCategoryName.
    public VideoCategorisationDto(Parcel in) {
        // A mismatch with the write order would not fail; the strings would silently land in the
        // wrong fields, for example an id read into categoryName.
        categoryId = in.readString();
        subCategoryId = in.readString();
        categoryName = in.readString();
        subCategoryName = in.readString();
    }

    // Returns 0 because no file descriptors are written.
    @Override
    public int describeContents() {
        return 0;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("categoryId")
    public String getCategoryId() {
        return categoryId;
    }

    @JsonProperty("categoryName")
    public String getCategoryName() {
        return categoryName;
    }

    @JsonProperty("subCategoryId")
    public String getSubCategoryId() {
        return subCategoryId;
    }

    @JsonProperty("subCategoryName")
    public String getSubCategoryName() {
        return subCategoryName;
    }

    // Uses only the four mapped fields in declaration order, with null counting as 0;
    // additionalProperties takes no part.
    @Override
    public int hashCode() {
        int result = categoryId != null ? categoryId.hashCode() : 0;
        result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
        result = 31 * result + (subCategoryId != null ? subCategoryId.hashCode() : 0);
        result = 31 * result + (subCategoryName != null ? subCategoryName.hashCode() : 0);
        return result;
    }

    // Receives each JSON key Jackson does not bind to a field; a repeated key overwrites its
    // earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("categoryId")
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @JsonProperty("categoryName")
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @JsonProperty("subCategoryId")
    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    @JsonProperty("subCategoryName")
    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    // Returns subCategoryName directly, which may be null, for example after the two-argument
    // constructor.
    @Override
    public String toString() {
        return subCategoryName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor: categoryId, subCategoryId,
        // categoryName, then subCategoryName.
        dest.writeString(categoryId);
        dest.writeString(subCategoryId);
        dest.writeString(categoryName);
        dest.writeString(subCategoryName);
    }

    // A raw Creator type. Android finds it by the CREATOR name and uses it to rebuild instances
    // through the Parcel constructor and to size arrays.
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public VideoCategorisationDto createFromParcel(Parcel in) {
            return new VideoCategorisationDto(in);
        }

        public VideoCategorisationDto[] newArray(int size) {
            return new VideoCategorisationDto[size];
        }
    };
}
