package com.seltetor.now.android.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.views.PreCachingLinearLayoutManager;

public class RecyclerViewHelper {

    /**
     * Configures a horizontal recycler view with the default cache settings.
     * @param recyclerViewRes Recycler view to be configured.
     * @param adapter Adapter to attach to the recycler view.
     */
    public static void setupRecyclerView(RecyclerView recyclerViewRes, RecyclerView.Adapter adapter) {
        // Defaults: 5 off-screen views cached per RecyclerView, and a pool of up to 20 recycled
        // views of view type 0.
        setupRecyclerViewWithCache(recyclerViewRes, adapter, 5, 0, 20);
    }

    public static void setupRecyclerViewWithCache(RecyclerView recyclerView, RecyclerView.Adapter adapter, int cacheNumbers, int viewType, int viewSize) {
        PreCachingLinearLayoutManager preCachingLayoutManager = new PreCachingLinearLayoutManager(
                recyclerView.getContext(),
                RecyclerView.HORIZONTAL,
                false);
        preCachingLayoutManager.scrollToPositionWithOffset(0, 0);
        recyclerView.setLayoutManager(preCachingLayoutManager);

        // A new pool is created on each call, so every RecyclerView gets its own pool and the size
        // limit is not shared with other lists.
        final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(viewType, viewSize);
        recyclerView.setItemViewCacheSize(cacheNumbers);
        recyclerView.setRecycledViewPool(recycledViewPool);
        // The adapter is attached last, after the layout manager and caches are in place.
        recyclerView.setAdapter(adapter);
    }


}
