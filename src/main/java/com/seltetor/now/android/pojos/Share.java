/*
 * A Serializable bundle describing a shared broadcast: channel, title, duration, link and start
 * time. Java serialization writes every non-transient field, so the Channel and ZonedDateTime
 * values must themselves be serializable when an instance is written, or NotSerializableException
 * is thrown.
 */
package com.seltetor.now.android.pojos;

import com.seltetor.now.android.repository.realm.data.Channel;

import java.io.Serializable;

import org.threeten.bp.ZonedDateTime;

public class Share implements Serializable{
    /**
     * A fixed version id. A stored serialized form stays readable after the class changes only
     * while this value is unchanged and the fields stay compatible.
     */
    private static final long serialVersionUID = 6609975244763250641L;
    /**
     * Starts as a freshly constructed Channel, so getChannel returns non-null unless setChannel
     * has been passed null.
     */
    private Channel channel = new Channel();
    private String title;
    private int duration;
    private String link;
    private ZonedDateTime startsAt;

    public Channel getChannel() {
        return channel;
    }

    public int getDuration() {
        return duration;
    }

    public String getLink() {
        return link;
    }

    public ZonedDateTime getStartsAt() {
        return startsAt;
    }

    public String getTitle() {
        return title;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setStartsAt(ZonedDateTime startsAt) {
        this.startsAt = startsAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
