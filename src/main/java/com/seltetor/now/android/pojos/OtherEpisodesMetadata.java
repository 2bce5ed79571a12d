/*
 * Holds the display data for a group of other episodes: a title, an airing time, a repeat time, a
 * channel icon URL and a list of EPG events. Events are appended one at a time through addEvent
 * onto a list that starts empty, so callers can add without a null check unless setEventList has
 * replaced the list with null.
 */
package com.seltetor.now.android.pojos;

import com.seltetor.now.android.pojos.rest.epg.EventDto;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

public class OtherEpisodesMetadata {
    private String title;
    private ZonedDateTime airingTime;
    private ZonedDateTime repeatTime;
    /**
     * Starts empty. getEventList returns this same instance, so changes made through the returned
     * list show up here.
     */
    private List<EventDto> eventList = new ArrayList<>();
    private String channelIconUrl;

    public OtherEpisodesMetadata() {
    }

    public OtherEpisodesMetadata(String title, ZonedDateTime airingTime, ZonedDateTime repeatTime, String channelIconUrl) {
        this.title = title;
        this.airingTime = airingTime;
        this.repeatTime = repeatTime;
        this.channelIconUrl = channelIconUrl;
    }

    /**
     * Appends without checking for duplicates, so the same event added twice appears twice.
     */
    public void addEvent(EventDto eventDto) {
        this.eventList.add(eventDto);
    }

    public ZonedDateTime getAiringTime() {
        return airingTime;
    }

    public String getChannelIconUrl() {
        return channelIconUrl;
    }

    public List<EventDto> getEventList() {
        return eventList;
    }

    public ZonedDateTime getRepeatTime() {
        return repeatTime;
    }

    public String getTitle() {
        return title;
    }

    public void setAiringTime(ZonedDateTime airingTime) {
        this.airingTime = airingTime;
    }

    public void setChannelIconUrl(String channelIconUrl) {
        this.channelIconUrl = channelIconUrl;
    }

    /**
     * Replaces the list as a whole. Passing null here makes later addEvent calls throw
     * NullPointerException.
     */
    public void setEventList(List<EventDto> eventList) {
        this.eventList = eventList;
    }

    public void setRepeatTime(ZonedDateTime repeatTime) {
        this.repeatTime = repeatTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
