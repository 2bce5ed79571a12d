package com.seltetor.now.android.pojos;

/**
 * Extra data of an editorial item; carries its grid position for tracking.
 */
public class EditorialMetaItem {
    private EditorialTrackingInfoItem trackingInfo;

    public EditorialTrackingInfoItem getTrackingInfo() {
        return trackingInfo;
    }
}
