package com.seltetor.now.android.ui.leanback;

import android.view.View;

import androidx.leanback.app.d_2;

/**
 * Looks up the base container view once and caches it.
 */
public abstract class BrowseContainerFragment extends d_2 {
    private View containerView;

    /**
     * Cached after the first non-null lookup; before the view exists it returns null and retries
     * on the next call.
     */
    @Override
    public View m4() {
        if (containerView != null) {
            return containerView;
        }
        View root = getView();
        if (root == null) {
            return null;
        } else {
            containerView = root.findViewById(R.id.base_container);
        }
        return containerView;
    }
}
