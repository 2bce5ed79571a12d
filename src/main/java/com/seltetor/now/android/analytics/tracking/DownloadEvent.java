/*
 * Enumerates download lifecycle kinds, from STARTED to DELETEWITHOUTWATCHING, passed to
 * onDownloadEvent. Callers can tell them apart only by identity, name() or ordinal(), and
 * TrackingDispatcher's onDownloadEvent ignores them.
 */
package com.seltetor.now.android.analytics.tracking;

public enum DownloadEvent {
    STARTED("dstv.event.download.started"),
    PAUSED("dstv.event.download.paused"),
    RESUME("dstv.event.download.resume"),
    COMPLETED("dstv.event.download.completed"),
    CANCELLED("dstv.event.download.cancelled"),
    DELETED("dstv.event.download.deleted"),
    FAILED("dstv.event.download.failed"),
    EXPIRED("dstv.event.download.expired"),
    DELETEWITHOUTWATCHING("dstv.event.download.deletewithoutwatching");

    // The label is not stored.
    DownloadEvent(String label) {
    }

}
