/*
 * Pairs a list of channels with a refresh interval, and both are fixed when the object is
 * constructed because there are no setters. The getter returns the stored list itself, so changes
 * to it are seen by every holder.
 */
package com.seltetor.now.android.pojos;

import java.util.List;

import org.threeten.bp.Duration;

public class ChannelList
{
	private List<ChannelItem> channelItemList;
	private Duration refreshTime;
	public ChannelList(List<ChannelItem> channelItemList, Duration refreshTime)
	{
		this.channelItemList = channelItemList;
		this.refreshTime = refreshTime;
	}

	public List<ChannelItem> getChannelItemList()
	{
		return channelItemList;
	}

	public Duration getRefreshTime()
	{
		return refreshTime;
	}

}
