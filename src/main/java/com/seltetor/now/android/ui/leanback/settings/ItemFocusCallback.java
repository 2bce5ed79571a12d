package com.seltetor.now.android.ui.leanback.settings;

/**
 * This is an interface that handles focus change for an item in the {@link RecyclerView}. It is meant to
 * handles focus shifts for items in {@link SettingsFragment}
 */

public interface ItemFocusCallback {
    /**
     * Called with the row's holder and true when it gains focus, false when it loses it.
     */
    void onItemFocusChanged(SettingsListAdapter.SettingsItemViewHolder settingsItemViewHolder,
                            boolean hasFocus);
}
