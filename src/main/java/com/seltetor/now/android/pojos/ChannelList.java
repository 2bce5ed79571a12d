package com.seltetor.now.android.pojos;

import java.util.List;

import org.threeten.bp.c_2;

/**
 * Stores the given list reference and refresh time without copying.
 */
public class ChannelList
{
	private List<ChannelItem> channelItemList;
	private c_2 refreshTime;
	public ChannelList(List<ChannelItem> channelItemList, c_2 refreshTime)
	{
		this.channelItemList = channelItemList;
		this.refreshTime = refreshTime;
	}

	public List<ChannelItem> getChannelItemList()
	{
		return channelItemList;
	}

	public c_2 getRefreshTime()
	{
		return refreshTime;
	}

}
