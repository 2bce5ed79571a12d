/*
 * Turns a flat list of EPG events into per-channel rows for a grid layout manager through the
 * CellLookup interface. The constructor groups events by channel tag in a map, then copies each
 * channel's list into an array row in channel-list order, so group i is channels.get(i). After
 * construction the rows are fixed, and the four lookup methods only read them.
 */
package com.seltetor.now.android.tvguide;

import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.ralvorix.gridlayoutmanager.CellLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpgGridAdapter implements CellLookup<EventDto> {

    /**
     * One row per channel, indexed like the channel list; within a row, events keep their order
     * from the input list.
     */
    private EventDto[][] eventsByChannel;
    /**
     * Size of the whole input list, which also counts events whose tag matches no channel id and
     * so sit in no row.
     */
    private int eventCount;

    public EpgGridAdapter(List<ChannelItem> channels, List<EventDto> eventItemList) {

        eventsByChannel = new EventDto[channels.size()][];
        eventCount = eventItemList.size();
        timber.log.Timber.d("Channel count: %d, item count: %d", channels.size(), eventCount);

        // Group the events by channel tag, then lay them out in channel order
        Map<String, List<EventDto>> map = new HashMap<>(channels.size());
        for (final EventDto eventItem : eventItemList) {
            addEventToChannel(eventItem, map);
        }
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem channel = channels.get(i);
            // A channel is matched by getId() against each event's getChannelTag().
            List<EventDto> epgEventItems = map.get(channel.getId());
            if (epgEventItems == null) {
                // A channel with no events gets an empty row rather than null, so getGroupSize() returns 0
                // for it.
                eventsByChannel[i] = new EventDto[0];
            } else {
                eventsByChannel[i] = epgEventItems.toArray(new EventDto[epgEventItems.size()]);
            }
            timber.log.Timber.d("channel %s item count %d", channel.getId(), eventsByChannel[i].length);
        }
    }

    private void addEventToChannel(final EventDto eventItem, Map<String, List<EventDto>> map) {
        String channelId = eventItem.getChannelTag();
        List<EventDto> epgEventItems = map.get(channelId);
        if (epgEventItems == null) {
            epgEventItems = new ArrayList<>();
            map.put(channelId, epgEventItems);
        }
        epgEventItems.add(eventItem);
    }

    @Override
    public int getGroupSize(int groupPosition) {
        return eventsByChannel[groupPosition].length;
    }

    @Override
    public int getGroupCount() {
        return eventsByChannel.length;
    }

    @Override
    public int getCellCount() {
        return eventCount;
    }

    @Override
    public EventDto getCell(int groupPosition, int offset) {
        return eventsByChannel[groupPosition][offset];
    }

}
