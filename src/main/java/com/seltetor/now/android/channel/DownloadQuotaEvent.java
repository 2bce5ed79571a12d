package com.seltetor.now.android.channel;

import com.seltetor.now.android.common.events.EventBus;

/**
 * Posted on the EventBus by a downloads tab each time it shows its list: which tab (1 this device,
 * 2 other devices, 3 kids) and how many downloads it holds.
 */
public class DownloadQuotaEvent implements EventBus.Event {

    private final int downloadType;
    private final int used;

    public DownloadQuotaEvent(int downloadType, int used) {
        this.downloadType = downloadType;
        this.used = used;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public int getUsed() {
        return used;
    }
}
