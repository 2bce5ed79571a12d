package com.seltetor.now.android.pojos;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel package of the TV guide with its channels.
 */
public class BouquetItem {
    private String id;
    private String title;
    private List<ChannelItem> channels = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }

    /** The guide's package spinner (an ArrayAdapter of these) shows this. */
    @Override
    public String toString() {
        return title;
    }
}
