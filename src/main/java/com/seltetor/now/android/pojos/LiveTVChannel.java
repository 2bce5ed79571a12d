package com.seltetor.now.android.pojos;

import com.seltetor.now.android.pojos.rest.epg.EventDto;

import java.util.Objects;

/**
 * Pairs one event with its channel. Sorting uses channel number; equality and hashing use both
 * event and channel.
 */
@Deprecated
public class LiveTVChannel implements Comparable<LiveTVChannel>
{
	private ChannelItem channel;
	private EventDto event;

	public LiveTVChannel(final EventDto event, final ChannelItem channel)
	{
		this.event = event;
		this.channel = channel;
	}

	@Override
	public int compareTo(LiveTVChannel o)
	{
		// channel must be non-null on both sides, or this throws. Equal numbers compare as 0.
		return Integer.compare(channel.getNumber(), o.getChannel().getNumber());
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
		if (obj == null || LiveTVChannel.class != obj.getClass())
		{
			return false;
		}

		LiveTVChannel otherObj = (LiveTVChannel) obj;

		// Whether one object is "equal to" another is determined
		// by comparing "significant" fields.
		return Objects.equals(event, otherObj.event) &&
				Objects.equals(channel, otherObj.channel);
	}

	public ChannelItem getChannel()
	{
		return channel;
	}

	public EventDto getEvent()
	{
		return event;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(event, channel);
	}
}
