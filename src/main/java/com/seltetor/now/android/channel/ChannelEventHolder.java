package com.seltetor.now.android.channel;

import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

public class ChannelEventHolder implements EventBus.Event2 {
    private final EpgEvent channelEvent;

    /**
     * Wraps one EPG event for the shared bus; the TV guide detail screen reads it back.
     */
    public ChannelEventHolder(EpgEvent channelEvent) {
        this.channelEvent = channelEvent;
    }

    public EpgEvent getChannelEvent() {
        return channelEvent;
    }
}
