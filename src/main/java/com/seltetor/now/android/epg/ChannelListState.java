/*
 * Holds one snapshot of the channel list for observers. Three static factories each fill a single
 * field: the channel list, the inherited succeeded flag, or the inherited error.
 */
package com.seltetor.now.android.epg;

import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.result.Outcome;

import java.util.List;

public class ChannelListState extends Outcome {

    private List<ChannelItem> channels;

    /**
     * Stores the given list reference as is, without copying it, so later changes to that list
     * show through getChannels(). A null list is accepted.
     */
    public static ChannelListState ofChannels(final List<ChannelItem> channels) {
        final ChannelListState channelListState = new ChannelListState();
        channelListState.channels = channels;
        return channelListState;
    }

    public static ChannelListState ofLoading() {
        final ChannelListState loading = new ChannelListState();
        // A loading state carries no channels and no error, only succeeded set to true.
        loading.succeeded = true;
        return loading;
    }

    public static ChannelListState ofError(final Throwable error) {
        final ChannelListState errorState = new ChannelListState();
        errorState.error = error;
        return errorState;
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }
}
