/*
 * Holds navigation state for the screen: the selected NavItem in navItemLiveData, and a Profile
 * LiveData rebuilt from stored settings whenever it becomes active. selectNavItem turns a text
 * label into a NavItem before posting it.
 */
package com.seltetor.now.android.menu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.settings.repository.AppPreferences;

import app.network.di.NetworkModule;

import app.ui.android.common.AppStrings;

public class NavigationViewModel extends ViewModel {

    private MutableLiveData<Profile> profileLiveData = new ProfileLiveData();
    private MutableLiveData<NavItem> navItemLiveData = new MutableLiveData<>();

    public MutableLiveData<Profile> getProfileLiveData() {
        return profileLiveData;
    }

    public MutableLiveData<NavItem> getNavItemLiveData() {
        return navItemLiveData;
    }

    public void setNavItem(NavItem navItem) {
        // postValue lets callers on any thread set the item. Observers receive it later on the
        // main thread, and only the latest of several quick posts arrives.
        navItemLiveData.postValue(navItem);
    }

    public void selectNavItem(String position) {
        NavItem navItem = null;
        // Labels are matched ignoring case and always get position -1, so "live tv" and "LIVE TV"
        // give equal items. Any other string, or null, leaves the current item unchanged.
        if ("LIVE TV".equalsIgnoreCase(position)) {
            navItem = new NavItem(AppStrings.nav_livetv, -1);
        } else if ("CATCHUP".equalsIgnoreCase(position)) {
            navItem = new NavItem(AppStrings.nav_catchup, -1);
        } else if ("SETTINGS".equalsIgnoreCase(position)) {
            navItem = new NavItem(AppStrings.nav_settings, -1);
        } else if ("MYLIST".equalsIgnoreCase(position)) {
            navItem = new NavItem(AppStrings.nav_my_list, -1);
        }
        if (navItem != null)
            setNavItem(navItem);
    }

    /**
     * Each time onActive runs it builds a new Profile from the stored settings and hands it to
     * setValue. No Profile is kept between calls.
     */
    private static class ProfileLiveData extends MutableLiveData<Profile> {

        @Override
        protected void onActive() {
            super.onActive();
            AppPreferences settings = NetworkModule.AnalyticsConfigHolder.provideSettingsRepository();
            Profile profile = new Profile(
                    settings.getSelectedQuality(),
                    settings.getSubtitleSize(),
                    new Avatar(null, settings.getStartupScreen(), null),
                    false, false);
            // setValue is allowed here because LiveData calls onActive on the main thread.
            setValue(profile);
        }
    }
}
