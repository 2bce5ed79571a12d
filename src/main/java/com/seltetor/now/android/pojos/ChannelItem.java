/*
 * Describes a channel with its genres, event schedule, images and stream details. setEvents works
 * out currentEvent and nextEvent from the list it is given. getGenreString builds a string from
 * the genre names once and caches it. hashCode uses id, name and the two derived events, but
 * equals is not overridden, so equality remains object identity.
 */
package com.seltetor.now.android.pojos;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.rest.epg.EventDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChannelItem
{
	private String description;
	/**
	 * currentEvent and nextEvent have no setters of their own and change only through setEvents.
	 */
	private EventDto currentEvent;
	private String genreString;
	private List<ChannelGenreItem> genres = new ArrayList<>();
	private String id;
	private ImageTypesItem images;
	private boolean isBonus;
	private String logoUrl;
	private String name;
	private EventDto nextEvent;
	private int number;
	private String streamUrl;
	private String streamUrlAlt;

	private List<EventDto> events = new ArrayList<>();
	private boolean streamable;
	private String tag;
	public EventDto getCurrentEvent()
	{
		return currentEvent;
	}

	public String getDescription()
	{
		return description;
	}

	public List<EventDto> getEvents()
	{
		return events;
	}

	/**
	 * A non-empty cached or assigned string is returned as it is, so genres replaced later through
	 * setGenres do not show up here.
	 */
	public String getGenreString()
	{
		if (!StringUtils.isEmpty(genreString))
		{
			return genreString;
		}

		List<String> chunks = new ArrayList<>();

		for (ChannelGenreItem item : getGenres())
		{
			chunks.add(item.getName());
		}

		// The names are joined with "|" as the separator, and the result is stored so later calls
		// skip rebuilding it.
		genreString = StringUtils.join("|", chunks);

		return genreString;
	}

	public List<ChannelGenreItem> getGenres()
	{
		return genres;
	}

	public String getId()
	{
		return id;
	}

	public ImageTypesItem getImages()
	{
		return images;
	}

	public String getLogoUrl()
	{
		return logoUrl;
	}

	public String getName()
	{
		return name;
	}

	public EventDto getNextEvent()
	{
		return nextEvent;
	}

	public int getNumber()
	{
		return number;
	}

	public String getStreamUrlAlt()
	{
		return streamUrlAlt;
	}

	public String getTag()
	{
		return tag;
	}

	@Override
	public int hashCode()
	{
		// Since current and next events are part of the hash, a call to setEvents that moves them
		// can change the hash of an item already stored in a hash-based collection.
		return Objects.hash(id, name, currentEvent, nextEvent);
	}

	public boolean isBonus()
	{
		return isBonus;
	}

	public boolean isStreamable()
	{
		return streamable;
	}

	public void setBonus(boolean bonus)
	{
		isBonus = bonus;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * The list is stored as given, then scanned for the first event whose isCurrentlyShowing is
	 * true. If the list is null, empty or has no showing event, currentEvent and nextEvent keep
	 * whatever values they had before.
	 */
	public void setEvents(List<EventDto> events)
	{
		this.events = events;

		if ((events != null) && !events.isEmpty())
		{
			for (int i = 0; i < events.size(); i++)
			{
				if (events.get(i).isCurrentlyShowing())
				{
					currentEvent = events.get(i);

					// The next event is the element right after the current one. For events [A, B,
					// C], B showing gives next C, and C showing gives next null because C is last.
					if (i < (events.size() - 1))
					{
						nextEvent = events.get(i + 1);
					}
					else
					{
						nextEvent = null;
					}

					// Only the first showing event counts, even if a later one also reports that
					// it is showing.
					break;
				}
			}
		}
	}

	public void setGenres(List<ChannelGenreItem> genres)
	{
		this.genres = genres;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setImages(ImageTypesItem images)
	{
		this.images = images;
	}

	public void setLogoUrl(String logoUrl)
	{
		this.logoUrl = logoUrl;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

	public void setStreamUrlAlt(String streamUrlAlt)
	{
		this.streamUrlAlt = streamUrlAlt;
	}

	public void setStreamable(boolean streamable)
	{
		this.streamable = streamable;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}
}
