package com.seltetor.now.android.ui.mobile.livetv;

import com.google.android.material.tabs.TabLayout;

import timber.log.Timber;
/**
 * Abstract, so subclasses supply the rest; both overrides only log.
 */
abstract class LoggingTabListener implements TabLayout.d_2 {

    @Override
    public void c(TabLayout.Tab tab) {
        Timber.d("onTabUnselected begin");
    }

    @Override
    public void a(TabLayout.Tab tab) {
        Timber.d("onTabReselected begin");

    }
}
