/*
 * Result of an event-details load: the channel passed in and the event the repository resolved.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

public class GuideDetails {
    public Channel channel;
    public EpgEvent event;
}
