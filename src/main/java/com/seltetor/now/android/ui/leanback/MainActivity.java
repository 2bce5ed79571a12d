/*
 * Main leanback screen on top of BaseNavigationActivity, where each navigation item emitted by the
 * shared view model picks the fragment shown in the container. onCreate shows the home fragment on
 * a fresh start, applies the optional "launch_menu" and "menu_option" intent extras, and creates
 * the logout presenter. Between onStart and onStop, the menu presenter updates the menu through
 * NavigationMenuUpdater, and any NetworkEvent on the event bus starts a logout. A successful
 * logout clears the stored session data and restarts the app from the splash activity.
 */
package com.seltetor.now.android.ui.leanback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.presentation.settings.logout.LogoutContract;
import com.seltetor.now.android.presentation.settings.logout.LogoutPresenter;
import com.seltetor.now.android.ui.leanback.catchup.CatchupGridFragment;
import com.seltetor.now.android.ui.leanback.livetv.LiveTvFragment;
import com.seltetor.now.android.ui.leanback.watchlist.WatchlistGridFragment;
import com.seltetor.now.android.ui.leanback.navigation.NavigationMenuUpdater;
import com.seltetor.now.android.ui.leanback.settings.SettingsFragment;
import com.seltetor.now.android.menu.MenuPresenter;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import shared.core.android.ui.R;
import app.events.EventBus;
import app.events.NetworkEvent;

import rx.Subscription;

public class MainActivity extends BaseNavigationActivity implements LogoutContract.View {
    private NavigationMenuUpdater navigationMenuUpdater;

    private MenuPresenter mainPresenter;

    private LogoutPresenter logoutPresenter;
    private Subscription logoutSubscription;

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        // The observer below captures this Intent, so clearIntentData later changes this same
        // object.
        Intent intent = getIntent();

        mainPresenter = AppComponents.getAppManager().getMainMenuPresenter();
        navigationMenuUpdater = new NavigationMenuUpdater(navigationLayout, navigationAdapter);

        // When the activity is restored from saved state, the fragment manager brings back the
        // previous fragment, so the home screen is added only on a fresh start.
        if (savedBundle == null) {
            showFragment(new EditorialsBrowseFragment());
        }
        // The checks are separate ifs keyed on string resource ids. An id that matches none of
        // them leaves the current fragment in place, and showFragment ignores a request for the
        // class already shown.
        navigationViewModel.getNavItemLiveData().observe(this, navItem -> {
            if (navItem != null) {
                int id = navItem.getId();
                if (id == R.string.nav_home) {
                    timber.log.Timber.d("MENU HOME");
                    showFragment(new EditorialsBrowseFragment());
                }
                if (id == R.string.nav_livetv) {
                    timber.log.Timber.d("MENU LIVE TV");
                    showFragment(new LiveTvFragment());
                }
                if (id == R.string.nav_catchup) {
                    timber.log.Timber.d("MENU CATCHUP");
                    showFragment(new CatchupGridFragment());
                }
                if (id == R.string.nav_search) {
                    timber.log.Timber.d("MENU SEARCH");
                    showFragment(new CatchUpSearchFragment());
                }
                if (id == R.string.nav_settings) {
                    timber.log.Timber.d("MENU SETTINGS");
                    // The "menu_option" extra is used once. After it is passed to
                    // SettingsFragment, the intent's extras, data and flags are cleared, so later
                    // settings selections open the plain screen; this also removes the
                    // "launch_menu" extra.
                    if (intent != null && intent.hasExtra("menu_option")) {
                        showFragmentWithMenuOption(new SettingsFragment(), intent.getStringExtra("menu_option"));
                        clearIntentData(intent);
                    } else {
                        showFragment(new SettingsFragment());
                    }
                }
                if (id == R.string.nav_my_list) {
                    timber.log.Timber.d("MENU MY LIST");
                    showFragment(WatchlistGridFragment.newInstance(navItem.getArgument()));
                }
            }
        });

        // The menu name set by launch is handed to the view model's selectNavItem.
        if (intent != null && intent.hasExtra("launch_menu")) {
            String launchMenu = intent.getStringExtra("launch_menu");
            navigationViewModel.selectNavItem(launchMenu);
        }
        logoutPresenter = new LogoutPresenter(AppComponents.getAppManager().getSessionManager(),
                AppComponents.getAppManager().getDownloadStore());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Menus are requested after the updater is attached, so the response has a view to update.
        mainPresenter.attachView(navigationMenuUpdater);
        mainPresenter.requestMenus();
        logoutPresenter.attachView(this);
        logoutSubscription = EventBus.getInstance()
                .subscribeTo(NetworkEvent.class, networkEvent -> logoutPresenter.logout());
    }

    @Override
    protected void onStop() {
        // The network subscription is dropped before logoutPresenter is detached, so no
        // NetworkEvent can call logout after the presenter's view is gone.
        if (logoutSubscription != null) {
            logoutSubscription.unsubscribe();
        }
        mainPresenter.detachView();
        logoutPresenter.detachView();
        super.onStop();
    }

    private void clearIntentData(Intent intent) {
        intent.replaceExtras(new Bundle());
        intent.setData(null);
        intent.setFlags(0);
    }

    @Override
    public void showProgress(boolean showProgress) {

    }

    @Override
    public void onLogoutSuccess() {
        // Clear the stored session and restart from the launch activity
        AppComponents.getAppManager().getCacheStore().clear();
        new SharedPreferencesUserSession(this).clearStorage();
        // NEW_TASK together with CLEAR_TASK starts the splash activity in a fresh task and clears
        // the old one. finishAffinity then finishes this activity and those below it in the same
        // affinity, so back cannot return to the logged-out screens.
        Intent intent = new Intent(this, AppComponents.getAppManager().getNavigator(this).getSplashClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public void onLogoutFailure(Throwable e) {
        timber.log.Timber.e(e, "Logout failure");
    }

    @Override
    public void showNotLoggedInMessage() {

    }

    /**
     * Starts this activity with the given menu name in the "launch_menu" extra, which onCreate
     * reads.
     */
    public static void launch(Context context, String launchMenu) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("launch_menu", launchMenu);
        context.startActivity(intent);
    }
}
