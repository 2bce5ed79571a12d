/*
 * Describes a program by its id, title, synopsis, image URLs, image list, seasons, channels, and
 * group and channel ids, and travels between Android components as a Parcel. The seasons and
 * channels lists start empty, but setters and parcel reads can replace them, which is why
 * hasSeasons checks for both null and empty. Writing and reading follow one fixed field order. The
 * nested SeasonItem and ChannelMetaItem lists are written as typed lists and rebuilt with their
 * own CREATORs, and the image list travels as a nested Parcelable.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProgramItem implements Parcelable {
    private String id;
    private String posterImageUrl;
    private String billboardImageURL;
    private String synopsis;
    private String title;
    /**
     * Created empty so getSeasons returns a list before any setter runs. The getter returns this
     * same instance, not a copy.
     */
    private List<SeasonItem> seasons = new ArrayList<>();
    private ImageListItem images;
    private List<ChannelMetaItem> channels = new ArrayList<>();
    private String mainGroupId;
    private String channelId;

    public String getId() {
        return id;
    }

    public String getPosterImageUrl() {
        return posterImageUrl;
    }

    public String getBillboardImageURL() {
        return billboardImageURL;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public List<SeasonItem> getSeasons() {
        return seasons;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns false both for a null list and for an empty one. For example, a null list written
     * with writeTypedList comes back from createTypedArrayList as null, and this method then
     * returns false.
     */
    public boolean hasSeasons() {
        return seasons != null && !seasons.isEmpty();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPosterImageUrl(String uri) {
        this.posterImageUrl = uri;
    }

    public void setBillboardImageURL(String billboardImageURL) {
        this.billboardImageURL = billboardImageURL;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setSeasons(List<SeasonItem> seasons) {
        this.seasons = seasons;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ImageListItem getImages() {
        return images;
    }

    public void setImages(ImageListItem images) {
        this.images = images;
    }

    public List<ChannelMetaItem> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelMetaItem> channels) {
        this.channels = channels;
    }

    public String getMainGroupId() {
        return mainGroupId;
    }

    public void setMainGroupId(String mainGroupId) {
        this.mainGroupId = mainGroupId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public ProgramItem() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must be inserted
     * at the same position in both methods, or every later field is read from the wrong bytes.
     */
    protected ProgramItem(Parcel in) {
        id = in.readString();
        posterImageUrl = in.readString();
        billboardImageURL = in.readString();
        synopsis = in.readString();
        title = in.readString();
        seasons = in.createTypedArrayList(SeasonItem.CREATOR);
        // Passes ImageListItem's class loader so the platform can find that class when it
        // unparcels the nested object.
        images = in.readParcelable(ImageListItem.class.getClassLoader());
        channels = in.createTypedArrayList(ChannelMetaItem.CREATOR);
        mainGroupId = in.readString();
        channelId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(posterImageUrl);
        dest.writeString(billboardImageURL);
        dest.writeString(synopsis);
        dest.writeString(title);
        dest.writeTypedList(seasons);
        // Hands the caller's flags on to the nested object. A null images value is written as null
        // and read back as null.
        dest.writeParcelable(images, flags);
        dest.writeTypedList(channels);
        dest.writeString(mainGroupId);
        dest.writeString(channelId);
    }

    public static final Creator<ProgramItem> CREATOR = new Creator<ProgramItem>() {
        @Override
        public ProgramItem createFromParcel(Parcel in) {
            return new ProgramItem(in);
        }

        @Override
        public ProgramItem[] newArray(int size) {
            return new ProgramItem[size];
        }
    };
}
