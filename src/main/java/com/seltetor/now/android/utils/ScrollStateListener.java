/*
 * Pauses Glide image requests for the given context while a RecyclerView settles after a fling,
 * and resumes them when it is idle or being dragged. Images therefore load during user drags but
 * not while the list coasts.
 */
package com.seltetor.now.android.utils;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.config.GlideAccessor;

public class ScrollStateListener extends RecyclerView.OnScrollListener {
    private Context context;

    public ScrollStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            // Idle and dragging both resume; only settling pauses.
            case RecyclerView.SCROLL_STATE_IDLE:
                GlideAccessor.getForContext(context).resumeRequests();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                GlideAccessor.getForContext(context).resumeRequests();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                GlideAccessor.getForContext(context).pauseRequests();
                break;
        }
    }
}
