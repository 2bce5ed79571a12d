/*
 * Overrides getTitleView to return the base_container view under this fragment's root and caches
 * it once found. Before the view exists it returns null and caches nothing.
 */
package com.seltetor.now.android.ui.leanback;

import android.view.View;

import androidx.leanback.app.BrowseSupportFragment;

/**
 * Looks up the base container view once and caches it.
 */
public abstract class BrowseContainerFragment extends BrowseSupportFragment {
    private View containerView;

    @Override
    public View getTitleView() {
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
