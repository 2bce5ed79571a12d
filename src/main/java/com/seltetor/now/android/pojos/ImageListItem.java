/*
 * Holds six ImageTypesItem size sets for the different image roles, and it is Parcelable. The
 * fields cross the Parcel in the order billboard, heroImage, poster, playImage, thumbnailUri,
 * logos, which both the constructor and writeToParcel follow. getBillboard turns its set into a
 * single URL through getImageUrl, while the other getters return the raw ImageTypesItem.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ImageListItem implements Parcelable
{

    private ImageTypesItem billboard;
    private ImageTypesItem heroImage;
    private ImageTypesItem logos;
    private ImageTypesItem playImage;
    private ImageTypesItem poster;
    private ImageTypesItem thumbnailUri;

    public ImageListItem()
    {
    }

    protected ImageListItem(Parcel in)
    {
        // This order differs from the declaration order but must stay identical to writeToParcel.
        billboard = in.readParcelable(ImageTypesItem.class.getClassLoader());
        heroImage = in.readParcelable(ImageTypesItem.class.getClassLoader());
        poster = in.readParcelable(ImageTypesItem.class.getClassLoader());
        playImage = in.readParcelable(ImageTypesItem.class.getClassLoader());
        thumbnailUri = in.readParcelable(ImageTypesItem.class.getClassLoader());
        logos = in.readParcelable(ImageTypesItem.class.getClassLoader());
    }

    public static final Creator<ImageListItem> CREATOR = new Creator<ImageListItem>()
    {
        @Override
        public ImageListItem createFromParcel(Parcel in)
        {
            return new ImageListItem(in);
        }

        @Override
        public ImageListItem[] newArray(int size)
        {
            return new ImageListItem[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Unlike setBillboard, which takes an ImageTypesItem, this returns one URL chosen by
     * getImageUrl, or null.
     */
    public String getBillboard()
    {
        return getImageUrl(billboard);
    }

    public ImageTypesItem getHeroImage()
    {
        return heroImage;
    }

    /**
     * Returns the URL of the largest non-empty size, or null if there is none.
     */
    public String getImageUrl(ImageTypesItem imageTypesItem)
    {
        // Sizes are tried from largest to smallest: xlarge, large, medium, then small.
        // TextUtils.isEmpty treats both null and "" as empty. For example, an empty xlarge and a
        // large of "L" gives "L".
        if (imageTypesItem == null)
        {
            return null;
        }

        if (!TextUtils.isEmpty(imageTypesItem.getXlarge()))
        {
            return imageTypesItem.getXlarge();
        }

        if (!TextUtils.isEmpty(imageTypesItem.getLarge()))
        {
            return imageTypesItem.getLarge();
        }

        if (!TextUtils.isEmpty(imageTypesItem.getMedium()))
        {
            return imageTypesItem.getMedium();
        }

        if (!TextUtils.isEmpty(imageTypesItem.getSmall()))
        {
            return imageTypesItem.getSmall();
        }

        // The thumb size is never considered, so a set with only thumb filled in still gives null.
        return null;
    }

    public ImageTypesItem getLogos()
    {
        return logos;
    }

    public ImageTypesItem getPlayImage()
    {
        return playImage;
    }

    public ImageTypesItem getPoster()
    {
        return poster;
    }

    public ImageTypesItem getThumbnailUri()
    {
        return thumbnailUri;
    }

    public void setBillboard(ImageTypesItem billboard)
    {
        this.billboard = billboard;
    }

    public void setHeroImage(ImageTypesItem heroImage)
    {
        this.heroImage = heroImage;
    }

    public void setLogos(ImageTypesItem logos)
    {
        this.logos = logos;
    }

    public void setPlayImage(ImageTypesItem playImage)
    {
        this.playImage = playImage;
    }

    public void setPoster(ImageTypesItem poster)
    {
        this.poster = poster;
    }

    public void setThumbnailUri(ImageTypesItem thumbnailUri)
    {
        this.thumbnailUri = thumbnailUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(billboard, flags);
        dest.writeParcelable(heroImage, flags);
        dest.writeParcelable(poster, flags);
        dest.writeParcelable(playImage, flags);
        dest.writeParcelable(thumbnailUri, flags);
        dest.writeParcelable(logos, flags);
    }
}
