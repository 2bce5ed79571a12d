/*
 * Describes an EPG section used as a FilterOption, with a name, endpoint, rank and retry refresh
 * Duration, and it is Parcelable. equals uses those four fields, and the id is neither compared
 * nor written to the Parcel. The retry time crosses the Parcel as whole seconds, so any fraction
 * of a second is lost and a rebuilt instance can differ from the original.
 */
package com.seltetor.now.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.threeten.bp.Duration;

public class EpgSection implements Parcelable, FilterOption
{
	private String id;
	private String name;
	private int rank;
	private String endpoint;
	private Duration retryRefreshTime;

	public EpgSection()
	{
	}

	protected EpgSection(Parcel in)
	{
		name = in.readString();
		endpoint = in.readString();
		rank = in.readInt();
		// The whole seconds written by writeToParcel become a Duration again. A retry time of 90.5
		// s is written as 90 and read back as 90 s.
		retryRefreshTime = Duration.ofSeconds(in.readLong());
	}

	public static final Creator<EpgSection> CREATOR = new Creator<EpgSection>()
	{
		@Override
		public EpgSection createFromParcel(Parcel in)
		{
			return new EpgSection(in);
		}

		@Override
		public EpgSection[] newArray(int size)
		{
			return new EpgSection[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		// Only instances of exactly this class compare equal.
		if (obj == null || EpgSection.class != obj.getClass())
		{
			return false;
		}

		EpgSection otherObj = (EpgSection) obj;

		// Whether one object is "equal to" another is determined
		// by comparing "significant" fields.

		if (!name.equals(otherObj.name))
		{
			return false;
		}

		if (!endpoint.equals(otherObj.endpoint))
		{
			return false;
		}

		if (rank != otherObj.rank)
		{
			return false;
		}

		// Objects.equals allows a null retry time here. hashCode and writeToParcel, however, call
		// getSeconds on it, so in practice it must be set.
		return Objects.equals(retryRefreshTime, otherObj.retryRefreshTime);
	}

	public String getEndpoint()
	{
		return endpoint;
	}

	public String getId()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public int getRank()
	{
		return rank;
	}

	public Duration getRetryRefreshTime()
	{
		return retryRefreshTime;
	}

	/**
	 * Uses the same "significant" fields as {@link #equals(Object)}.
	 */
	@Override
	public int hashCode()
	{
		// Hashing the whole seconds instead of the Duration still gives equal objects equal
		// hashes, because equal Durations have equal seconds.
		return Objects.hash(name, endpoint, rank, retryRefreshTime.getSeconds());
	}

	public void setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	public void setRetryRefreshTime(Duration retryRefreshTime)
	{
		this.retryRefreshTime = retryRefreshTime;
	}

	@Override
	public String toString()
	{
		// The label says seconds, but the Duration is printed in its ISO-8601 form, for example
		// PT30S.
		return "EpgSection{" +
				"name='" + name + '\'' +
				", rank=" + rank +
				", endpoint='" + endpoint + '\'' +
				", retryRefreshInSeconds=" + retryRefreshTime +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeString(endpoint);
		dest.writeInt(rank);
		// Only the seconds part is written, and the nanosecond part is dropped.
		dest.writeLong(retryRefreshTime.getSeconds());
	}
}
