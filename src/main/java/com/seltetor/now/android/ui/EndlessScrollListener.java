package com.seltetor.now.android.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page ({@link #onLoadMore()}) when a downward scroll brings the last rows into
 * view. It asks once per list size: the next request waits until the list has grown.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /** How many rows before the end the next page is requested. */
    private static final int VISIBLE_THRESHOLD = 5;

    private int requestedAtCount = -1;

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (itemCount > requestedAtCount && lastVisible + VISIBLE_THRESHOLD >= itemCount) {
            requestedAtCount = itemCount;
            onLoadMore();
        }
    }
}
