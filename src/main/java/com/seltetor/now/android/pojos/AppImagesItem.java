/*
 * Bundles three ImageTypesItem image sets (web, app and logos) so they can travel inside an
 * Android Parcel. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them: web, then app, then logos. A new field must go in at the same position in both
 * methods.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class AppImagesItem implements Parcelable
{
	private ImageTypesItem web;
	private ImageTypesItem app;
	private ImageTypesItem logos;

	protected AppImagesItem(Parcel in)
	{
		// Each read passes ImageTypesItem's class loader so the nested CREATOR can be found. A
		// field that was written as null is read back as null.
		web = in.readParcelable(ImageTypesItem.class.getClassLoader());
		app = in.readParcelable(ImageTypesItem.class.getClassLoader());
		logos = in.readParcelable(ImageTypesItem.class.getClassLoader());
	}

	public AppImagesItem(ImageTypesItem web, ImageTypesItem app, ImageTypesItem logos)
	{
		this.web = web;
		this.app = app;
		this.logos = logos;
	}

	/**
	 * Android finds this public static CREATOR field by name to rebuild instances.
	 * createFromParcel hands the Parcel to the protected constructor.
	 */
	public static final Creator<AppImagesItem> CREATOR = new Creator<AppImagesItem>()
	{
		@Override
		public AppImagesItem createFromParcel(Parcel in)
		{
			return new AppImagesItem(in);
		}

		@Override
		public AppImagesItem[] newArray(int size)
		{
			return new AppImagesItem[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public ImageTypesItem getApp()
	{
		return app;
	}

	public ImageTypesItem getLogos()
	{
		return logos;
	}

	public ImageTypesItem getWeb()
	{
		return web;
	}

	public void setApp(ImageTypesItem app)
	{
		this.app = app;
	}

	public void setLogos(ImageTypesItem logos)
	{
		this.logos = logos;
	}

	public void setWeb(ImageTypesItem web)
	{
		this.web = web;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(web, flags);
		dest.writeParcelable(app, flags);
		dest.writeParcelable(logos, flags);
	}
}
