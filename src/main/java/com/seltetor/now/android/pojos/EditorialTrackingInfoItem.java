/*
 * Records a row and column position. It can be sent through a Parcel as two ints, column first,
 * and toString renders it as JSON. The no-argument constructor is private, so code outside the
 * class gets instances only through CREATOR.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorialTrackingInfoItem implements Parcelable
{
	private int column;
	private int row;

	private EditorialTrackingInfoItem()
	{
	}

	private EditorialTrackingInfoItem(Parcel in)
	{
		// Column is read before row to match writeToParcel.
		column = in.readInt();
		row = in.readInt();
	}

	public static final Creator<EditorialTrackingInfoItem> CREATOR = new Creator<EditorialTrackingInfoItem>()
	{
		@Override
		public EditorialTrackingInfoItem createFromParcel(Parcel in)
		{
			return new EditorialTrackingInfoItem(in);
		}

		@Override
		public EditorialTrackingInfoItem[] newArray(int size)
		{
			return new EditorialTrackingInfoItem[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public int getColumn()
	{
		return column;
	}

	public int getRow()
	{
		return row;
	}

	public void setColumn(int column)
	{
		this.column = column;
	}

	public void setRow(int row)
	{
		this.row = row;
	}

	@Override
	public String toString()
	{
		// Builds a JSON object with "column" and "row" keys. For example, column 3 and row 1 give
		// a JSON object holding "column":3 and "row":1.
		JSONObject obj = new JSONObject();

		try
		{
			obj.put("column", column);
			obj.put("row", row);
		}
		catch (JSONException e)
		{
			// If put fails, the stack trace is printed and whatever was added so far is still
			// returned, so the method never throws.
			e.printStackTrace();
		}

		return obj.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(column);
		dest.writeInt(row);
	}
}
