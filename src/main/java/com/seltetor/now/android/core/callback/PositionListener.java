/*
 * Read and write access to a single int position.
 */
package com.seltetor.now.android.core.callback;

public interface PositionListener {
    int getPosition();
    void setPosition(int position);
}
