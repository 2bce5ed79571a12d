/*
 * Represents one entry inside an editorial group: its type, titles, image, content id, links and
 * labels, plus optional continue-watching data, meta item and ad request. Type predicates classify
 * entries. Most check the item's own type, while isHighlight and isEpisode check the
 * continue-watching metadata type. getImageUrl picks one URL from the embedded EditorialImage, and
 * equals and hashCode compare entries, mostly ignoring case. Twelve fields travel through the
 * parcel, in an order shared by writeToParcel and the Parcel constructor.
 */
package com.seltetor.now.android.repository.realm.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.model.continuewatching.ContinueWatchingItem;
import com.seltetor.now.android.model.continuewatching.ContinueWatchingItemMetaData;
import com.seltetor.now.android.pojos.EditorialMetaItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class EditorialItem implements Parcelable {

    /**
     * Compared ignoring case by the is* predicates; values checked here include Program, Video,
     * LiveTv, Channel and SeeAll.
     */
    private String type;
    private String title;
    private EditorialImage image;
    private String contentId;
    private String subtitle;
    private String summary;
    private String slug;
    private String label;
    private String badge;
    private String url;
    private String category;
    private String tagline;

    /**
     * Optional; a null value makes isHighlight and isEpisode return false.
     */
    private ContinueWatchingItemMetaData continueWatchingMetaData;
    private ContinueWatchingItem continueWatchingItem;
    private EditorialMetaItem metaItem;
    private String secondaryTitle;

    /**
     * Primitive, so it reads 0 until setSortOrder receives a non-null value.
     */
    @SuppressWarnings("unused")
    private int sortOrder;


    @SuppressWarnings("unused")
    private List<LinkedHashMap<String, Object>> attributes;

    @SuppressWarnings("unused")
    private int count;

    private String description;
    private String heading;

    private AdRequestModel adRequest;

    public EditorialItem() {
    }

    /**
     * Field order must match writeToParcel exactly: type, title, image, contentId, subtitle,
     * summary, slug, url, category, badge, tagline, label. Fields left out of the parcel, such as
     * description, heading, sortOrder, count and the continue-watching data, come back at their
     * defaults.
     */
    protected EditorialItem(Parcel in) {
        type = in.readString();
        title = in.readString();
        // The image is nested as a Parcelable, so EditorialImage's class loader is passed to find
        // its CREATOR.
        image = in.readParcelable(EditorialImage.class.getClassLoader());
        contentId = in.readString();
        subtitle = in.readString();
        summary = in.readString();
        slug = in.readString();
        url = in.readString();
        category = in.readString();
        badge = in.readString();
        tagline = in.readString();
        label = in.readString();
    }

    /**
     * Builds a placeholder entry of type "SeeAll" with an empty title. Because the title is not
     * null, equals can match it against another See All entry.
     */
    public static EditorialItem createSeeAll(){
        EditorialItem out = new EditorialItem();
        out.setType("SeeAll");
        out.setTitle("");
        return out;
    }

    public static final Creator<EditorialItem> CREATOR = new Creator<EditorialItem>() {
        @Override
        public EditorialItem createFromParcel(Parcel in) {
            return new EditorialItem(in);
        }

        @Override
        public EditorialItem[] newArray(int size) {
            return new EditorialItem[size];
        }
    };


    public String getContentId() {

        return contentId;
    }

    public String getSubtitle() {

        return subtitle;
    }

    public String getTagline() {
        return tagline;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSlug(){
        return slug;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public String getHeading() {
        return heading;
    }

    public List<LinkedHashMap<String, Object>> getAttributes() {
        return attributes;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {

        return url;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public String getBadge() {
        return badge;
    }



    public String getTitle() {

        return title;
    }

    public EditorialImage getImage() {
        return image;
    }

    /**
     * Returns the first non-empty image URL, preferring the thumbnail.
     */
    public String getImageUrl() {
        if (image == null) {
            return null;
        }

        // Empty and null both count as missing. Example: a thumbnail of "" and a null large URL
        // with the default set gives the default URL. If every earlier URL is empty, smallUrl is
        // returned as is, even when it is null or empty.
        if (!TextUtils.isEmpty(image.getThumbnailUrl())) {
            return image.getThumbnailUrl();
        } else if (!TextUtils.isEmpty(image.getLargeUrl())) {
            return image.getLargeUrl();
        } else if (!TextUtils.isEmpty(image.getDefaultUrl())) {
            return image.getDefaultUrl();
        } else if (!TextUtils.isEmpty(image.getMediumUrl())) {
            return image.getMediumUrl();
        } else return image.getSmallUrl();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeParcelable(image, flags);
        dest.writeString(contentId);
        dest.writeString(subtitle);
        dest.writeString(summary);
        dest.writeString(slug);
        dest.writeString(url);
        dest.writeString(category);
        dest.writeString(badge);
        dest.writeString(tagline);
        dest.writeString(label);
    }

    public String getType() {
        return type;
    }

    public boolean isProgram() {
        // A null or empty type returns false. Matching ignores case, so "PROGRAM" counts, but
        // "programs" does not; isPrograms handles that.
        return !TextUtils.isEmpty(type) && "Program".equalsIgnoreCase(type);
    }

    public boolean isPrograms() {
        return !TextUtils.isEmpty(type) && "programs".equalsIgnoreCase(type);
    }

    public boolean isHighlight() {
        // Reads the type from the continue-watching metadata, not the item's own type, so an item
        // of any type can be a highlight.
        return continueWatchingMetaData != null &&
                !TextUtils.isEmpty(continueWatchingMetaData.getType()) &&
                "Highlight".equalsIgnoreCase(continueWatchingMetaData.getType());
    }

    public boolean isLiveTv() {
        return "LiveTv".equalsIgnoreCase(type);
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(type) && "Video".equalsIgnoreCase(type);
    }

    public boolean isVideos() {
        return !TextUtils.isEmpty(type) && "Videos".equalsIgnoreCase(type);
    }

    public boolean isEpisode() {
        return continueWatchingMetaData != null &&
                !TextUtils.isEmpty(continueWatchingMetaData.getType()) &&
                "Episode".equalsIgnoreCase(continueWatchingMetaData.getType());
    }

    /**
     * There is no isEmpty check here, but the literal receiver still gives false for a null type.
     */
    public boolean isChannel() {
        return "Channel".equalsIgnoreCase(type);
    }

    public AdRequestModel getAdRequest() {
        return adRequest;
    }

    public ContinueWatchingItemMetaData getContinueWatchingMetaData() {
        return continueWatchingMetaData;
    }

    public ContinueWatchingItem getContinueWatchingItem() {
        return continueWatchingItem;
    }

    public String getSecondaryTitle() {
        return secondaryTitle;
    }

    public EditorialMetaItem getMetaItem() {
        return metaItem;
    }

    public void setSecondaryTitle(@SuppressWarnings("unused") String secondaryTitle) {
        this.secondaryTitle = secondaryTitle;
    }

    public void setContinueWatchingMetaData(@SuppressWarnings("unused") ContinueWatchingItemMetaData continueWatchingMetaData) {
        this.continueWatchingMetaData = continueWatchingMetaData;
    }

    public void setContinueWatchingItem(@SuppressWarnings("unused") ContinueWatchingItem continueWatchingItem) {
        this.continueWatchingItem = continueWatchingItem;
    }

    public void setMetaItem(@SuppressWarnings("unused") EditorialMetaItem metaItem) {
        this.metaItem = metaItem;
    }

    public void setContentId(String value) {
        this.contentId = value;
    }

    public void setTagline(@SuppressWarnings("unused") String value) {
        this.tagline = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setHeading(String value) {
        this.heading = value;
    }

    /**
     * Null is ignored instead of being unboxed, which would throw NullPointerException, so the
     * previous value, 0 by default, stays.
     */
    public void setSortOrder(Integer sortOrder) {
        if (sortOrder == null) {
            return;
        }
        this.sortOrder = sortOrder;
    }

    public void setAttributes(List<LinkedHashMap<String, Object>> value) {
        this.attributes = value;
    }

    /**
     * Same null rule as setSortOrder: a null count leaves the stored count unchanged.
     */
    public void setCount(Integer count) {
        if (count == null) {
            return;
        }
        this.count = count;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public void setSlug(@SuppressWarnings("unused") String value) {
        this.slug = value;
    }

    public void setSummary(String value) {
        this.summary = value;
    }


    public void setImage(@SuppressWarnings("unused") EditorialImage image) {

        this.image = image;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public void setBadge(@SuppressWarnings("unused") String value) {
        this.badge = value;
    }


    public void setType(String value) {

        this.type = value;
    }

    public void setLabel(@SuppressWarnings("unused") String value) {
        this.label = value;
    }

    public void setSubtitle(@SuppressWarnings("unused") String value) {
        this.subtitle = value;
    }

    public void setAdRequest(AdRequestModel adRequest) {
        this.adRequest = adRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals an EditorialItem.
        if (o == null || EditorialItem.class != o.getClass()) {
            return false;
        }

        EditorialItem item = (EditorialItem) o;
        // A null title on the other item makes the result false, so an item with a null title
        // equals only itself, through the reference check above.
        if (item == null || item.getTitle() == null) {
            return false;
        }

        // Title is the only field compared case-sensitively. The fields below use
        // equalsIgnoreCase, and two nulls count as a match.
        if (!item.getTitle().equals(this.title)) {
            return false;
        }

        if (type != null ? !type.equalsIgnoreCase(item.getType()) : item.getType() != null) {
            return false;
        }
        if (subtitle != null ? !subtitle.equalsIgnoreCase(item.getSubtitle()) : item.getSubtitle() != null) {
            return false;
        }

        // Compares the URL chosen by getImageUrl, not the whole image. Example: two items whose
        // thumbnails are both "a.jpg" match even when their large URLs differ.
        if (getImageUrl() != null ? !getImageUrl().equalsIgnoreCase(item.getImageUrl()) : item.getImageUrl() != null) {
            return false;
        }
        if (slug != null ? !slug.equalsIgnoreCase(item.getSlug()) : item.getSlug() != null) {
            return false;
        }
        if (summary != null ? !summary.equalsIgnoreCase(item.getSummary()) : item.getSummary() != null) {
            return false;
        }
        if (url != null ? !url.equalsIgnoreCase(item.getUrl()) : item.getUrl() != null) {
            return false;
        }
        if (category != null ? !category.equalsIgnoreCase(item.getCategory()) : item.getCategory() != null) {
            return false;
        }
        if (label != null ? !label.equalsIgnoreCase(item.getLabel()) : item.getLabel() != null) {
            return false;
        }

        if (badge != null ? !badge.equalsIgnoreCase(item.getBadge()) : item.getBadge() != null) {
            return false;
        }

        // Fields such as description, heading, the continue-watching data and the ad request are
        // not compared.
        return contentId != null ? contentId.equalsIgnoreCase(item.getContentId()) : item.getContentId() == null;
    }

    @Override
    public int hashCode() {
        // Only the title is compared exactly by equals, so it alone is hashed; the other fields
        // are matched ignoring case or by chosen image URL.
        return Objects.hash(title);
    }
}
