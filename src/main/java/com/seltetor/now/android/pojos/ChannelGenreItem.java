/*
 * Describes a channel genre that can be sorted by rank and offered as a FilterOption. equals and
 * hashCode both use only name and rank, so id and shortName play no part in equality. compareTo
 * looks only at rank, so two genres with different names but the same rank compare as 0 while
 * still being unequal.
 */
package com.seltetor.now.android.pojos;

import java.util.Objects;

public class ChannelGenreItem implements Comparable<ChannelGenreItem>, FilterOption
{
	private String id;
	private String name;
	private int rank;
	private String shortName;

	public ChannelGenreItem()
	{
	}

	public ChannelGenreItem(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	@Override
	public int compareTo(ChannelGenreItem o)
	{
		// Integer.compare returns a sign without subtracting, so it cannot overflow. For example,
		// rank 2 against rank 5 gives a negative result.
		return Integer.compare(rank, o.rank);
	}

	/**
	 * "==" implies "equals"; "equals" does not imply "==".
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		// Only instances of exactly this class compare equal.
		if (obj == null || ChannelGenreItem.class != obj.getClass())
		{
			return false;
		}

		ChannelGenreItem otherObj = (ChannelGenreItem) obj;

		// Whether one object is "equal to" another is determined
		// by comparing "significant" fields.
		return (rank == otherObj.rank) &&
				Objects.equals(name, otherObj.name);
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

	public String getShortName()
	{
		return shortName;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(name, rank);
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setRank(Integer rank)
	{
		// A null rank leaves the current value in place, which is 0 unless a rank was set earlier.
		if (rank != null)
		{
			this.rank = rank;
		}
	}

	public void setShortName(String shortName)
	{
		this.shortName = shortName;
	}
}
