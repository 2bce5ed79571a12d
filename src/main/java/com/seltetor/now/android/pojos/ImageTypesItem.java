/*
 * Holds the URL strings for one image in the sizes small, medium, large, xlarge and thumb, and it
 * is Parcelable. The Parcel carries them in the order medium, large, small, xlarge, thumb, and the
 * constructor reads them in that same order. ImageListItem.getImageUrl picks from four of these
 * sizes, leaving out thumb.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageTypesItem implements Parcelable
{
	private String medium;
	private String large;
	private String small;
	private String xlarge;
	private String thumb;

	public ImageTypesItem()
	{
	}

	protected ImageTypesItem(Parcel in)
	{
		// Reads must follow writeToParcel's order exactly, because the strings have no labels and
		// a change in order would silently swap sizes.
		medium = in.readString();
		large = in.readString();
		small = in.readString();
		xlarge = in.readString();
		thumb = in.readString();
	}

	public static final Creator<ImageTypesItem> CREATOR = new Creator<ImageTypesItem>()
	{
		@Override
		public ImageTypesItem createFromParcel(Parcel in)
		{
			return new ImageTypesItem(in);
		}

		@Override
		public ImageTypesItem[] newArray(int size)
		{
			return new ImageTypesItem[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getLarge()
	{
		return large;
	}

	public String getMedium()
	{
		return medium;
	}

	public String getSmall()
	{
		return small;
	}

	public String getThumb()
	{
		return thumb;
	}

	public String getXlarge()
	{
		return xlarge;
	}

	public void setLarge(String large)
	{
		this.large = large;
	}

	public void setMedium(String medium)
	{
		this.medium = medium;
	}

	public void setSmall(String small)
	{
		this.small = small;
	}

	public void setThumb(String thumb)
	{
		this.thumb = thumb;
	}

	public void setXlarge(String xlarge)
	{
		this.xlarge = xlarge;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// writeString accepts null, so unset sizes come back as null after the Parcel is read.
		dest.writeString(medium);
		dest.writeString(large);
		dest.writeString(small);
		dest.writeString(xlarge);
		dest.writeString(thumb);
	}
}
