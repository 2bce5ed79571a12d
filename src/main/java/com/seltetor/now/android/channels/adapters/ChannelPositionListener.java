/*
 * Single-method callback for reporting which position was selected.
 */
package com.seltetor.now.android.channels.adapters;

public interface ChannelPositionListener {
    void onPositionSelected(int position);
}
