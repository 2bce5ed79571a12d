/*
 * Holds a channel's id, its number as a string, and its AppImagesItem images, and carries them
 * through a Parcel. Both strings are written first and the nested images last, and the Parcel
 * constructor reads them back in that same order.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelMetaItem implements Parcelable
{
	private String channelId;
	private String channelNumber;
	private AppImagesItem images;

	protected ChannelMetaItem(Parcel in)
	{
		// This order must match writeToParcel exactly: channelId, then channelNumber, then images.
		channelId = in.readString();
		channelNumber = in.readString();
		// The AppImagesItem class loader lets the nested CREATOR be found. An image set written as
		// null comes back as null.
		images = in.readParcelable(AppImagesItem.class.getClassLoader());
	}

	public ChannelMetaItem(String channelId, String channelNumber, AppImagesItem images)
	{
		this.channelId = channelId;
		this.channelNumber = channelNumber;
		this.images = images;
	}

	public static final Creator<ChannelMetaItem> CREATOR = new Creator<ChannelMetaItem>()
	{
		@Override
		public ChannelMetaItem createFromParcel(Parcel in)
		{
			return new ChannelMetaItem(in);
		}

		@Override
		public ChannelMetaItem[] newArray(int size)
		{
			return new ChannelMetaItem[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getChannelId()
	{
		return channelId;
	}

	public String getChannelNumber()
	{
		return channelNumber;
	}

	public AppImagesItem getImages()
	{
		return images;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public void setChannelNumber(String channelNumber)
	{
		this.channelNumber = channelNumber;
	}

	public void setImages(AppImagesItem images)
	{
		this.images = images;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(channelId);
		dest.writeString(channelNumber);
		dest.writeParcelable(images, flags);
	}
}
