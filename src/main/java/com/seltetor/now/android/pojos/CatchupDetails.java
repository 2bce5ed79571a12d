/*
 * Describes one catch-up entry by grouping channel metadata, video, program, preference and a
 * more-info endpoint in public fields, and it is Parcelable. The field order on the Parcel is
 * channel, video, program, preference, then the endpoint string, and it differs from the order the
 * fields are declared in.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class CatchupDetails implements Parcelable
{
	public ChannelMetaItem channel;
	public String moreInfoEndpoint;
	public PreferenceItem preference;
	public ProgramItem program;
	public VideoItem video;

	public CatchupDetails()
	{
	}

	protected CatchupDetails(Parcel in)
	{
		// This read order must stay identical to writeToParcel, or each readParcelable would try
		// to decode another field's bytes.
		channel = in.readParcelable(ChannelMetaItem.class.getClassLoader());
		video = in.readParcelable(VideoItem.class.getClassLoader());
		program = in.readParcelable(ProgramItem.class.getClassLoader());
		preference = in.readParcelable(PreferenceItem.class.getClassLoader());
		moreInfoEndpoint = in.readString();
	}

	public static final Creator<CatchupDetails> CREATOR = new Creator<CatchupDetails>()
	{
		@Override
		public CatchupDetails createFromParcel(Parcel in)
		{
			return new CatchupDetails(in);
		}

		@Override
		public CatchupDetails[] newArray(int size)
		{
			return new CatchupDetails[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(channel, flags);
		dest.writeParcelable(video, flags);
		dest.writeParcelable(program, flags);
		dest.writeParcelable(preference, flags);
		dest.writeString(moreInfoEndpoint);
	}
}
