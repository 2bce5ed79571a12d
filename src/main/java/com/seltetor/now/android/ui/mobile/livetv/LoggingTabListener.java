/*
 * Logs tab unselect and reselect events at debug level, leaving the handling of tab selection to
 * subclasses.
 */
package com.seltetor.now.android.ui.mobile.livetv;

import com.google.android.material.tabs.TabLayout;

import timber.log.Timber;
abstract class LoggingTabListener implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Timber.d("onTabUnselected begin");
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Timber.d("onTabReselected begin");

    }
}
