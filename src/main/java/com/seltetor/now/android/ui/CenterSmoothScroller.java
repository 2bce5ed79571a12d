/*
 * Smooth scroller that ignores the snap preference and returns the offset that centres the target
 * view inside the scrolling box.
 */
package com.seltetor.now.android.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterSmoothScroller extends LinearSmoothScroller {
    public CenterSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(
            int viewStart,
            int viewEnd,
            int boxStart,
            int boxEnd,
            int snapPreference
    ) {
        // Example: view 100..200 and box 0..600 give 0 + 300 - (100 + 50) = 150; integer halving
        // can leave odd sizes one pixel off centre.
        int viewHeight = viewEnd - viewStart;
        int boxHeight = boxEnd - boxStart;
        // Distance that moves the view's center onto the box's center
        return boxStart + boxHeight / 2 - (viewStart + viewHeight / 2);
    }

}
