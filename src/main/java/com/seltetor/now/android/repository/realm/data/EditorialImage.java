/*
 * Holds a caption and five sized URLs for one editorial image. EditorialItem.getImageUrl chooses
 * among the URLs, preferring the thumbnail, and embeds this object in its own parcel through
 * CREATOR. The parcel carries only the five URLs, in a fixed order shared by writeToParcel and the
 * Parcel constructor.
 */
package com.seltetor.now.android.repository.realm.data;

import android.os.Parcel;
import android.os.Parcelable;

public class EditorialImage implements Parcelable {

    private String caption;
    private String largeUrl;
    private String defaultUrl;
    private String mediumUrl;
    private String smallUrl;
    private String thumbnailUrl;

    public EditorialImage() {}

    /**
     * Reads default, large, medium, thumbnail, then small, the exact order writeToParcel writes.
     * Any other order would put URLs into the wrong fields.
     */
    protected EditorialImage(Parcel in) {
        defaultUrl = in.readString();
        largeUrl = in.readString();
        mediumUrl = in.readString();
        thumbnailUrl = in.readString();
        smallUrl = in.readString();
    }

    /**
     * Android finds this static CREATOR when EditorialItem calls readParcelable with this class's
     * loader.
     */
    public static final Creator<EditorialImage> CREATOR = new Creator<EditorialImage>() {
        @Override
        public EditorialImage createFromParcel(Parcel in) {
            return new EditorialImage(in);
        }

        @Override
        public EditorialImage[] newArray(int size) {
            return new EditorialImage[size];
        }
    };

    public String getCaption(){
        return caption;
    }

    public String getLargeUrl(){
        return largeUrl;
    }

    public String getDefaultUrl(){
        return defaultUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setCaption(@SuppressWarnings("unused") String value){
        caption = value;
    }

    public void setLargeUrl(@SuppressWarnings("unused") String value){
        largeUrl = value;
    }

    public void setDefaultUrl(@SuppressWarnings("unused") String value){
        defaultUrl = value;
    }

    public void setMediumUrl(@SuppressWarnings("unused") String value){
        mediumUrl = value;
    }

    public void setSmallUrl(@SuppressWarnings("unused") String value){
        smallUrl = value;
    }

    public void setThumbnailUrl(@SuppressWarnings("unused") String value) {
        thumbnailUrl = value;
    }

    /**
     * caption is not written, so an image rebuilt from a parcel has a null caption.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defaultUrl);
        dest.writeString(largeUrl);
        dest.writeString(mediumUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(smallUrl);
    }
}
