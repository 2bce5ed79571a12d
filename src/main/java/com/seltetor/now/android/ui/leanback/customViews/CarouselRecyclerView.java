/*
 * Every constructor chains down to the three-argument one, so the horizontal layout manager is
 * installed whether the view is built in code or inflated from XML.
 */
package com.seltetor.now.android.ui.leanback.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that shows its items side by side in one row, scrolled horizontally.
 */
public class CarouselRecyclerView extends RecyclerView {

    public CarouselRecyclerView(Context context) {
        this(context, null);
    }

    public CarouselRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing false keeps items in start-to-end order, and a layout manager set later replaces
        // this one.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
