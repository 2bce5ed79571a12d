/*
 * Hosts a navigation menu above a fragment container and swaps what the container shows. onCreate
 * inflates the layout, adds a NavigationMenu as item 0 of navigationLayout, and wires the shared
 * NavigationViewModel in two directions: profile updates refresh the menu's avatar, and menu
 * clicks reach onItemClicked, which passes them to setNavItem for subclasses to observe.
 * showFragment and showFragmentWithMenuOption put each screen under the "main_fragment" tag, and
 * onBackPressed reads the fragment back by that tag. Subclasses must call super.onCreate before
 * they use navigationViewModel, navigationAdapter or navigationLayout, because those fields are
 * set there.
 */
package com.seltetor.now.android.ui.leanback;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.presentation.base.Availability;
import com.seltetor.now.android.ui.leanback.navigation.NavigationLayout;
import com.seltetor.now.android.ui.leanback.navigation.NavigationMenu;
import com.seltetor.now.android.ui.leanback.navigation.NavigationMenuAdapter;
import com.seltetor.now.android.ui.selection.ItemEventListener;
import com.seltetor.now.android.ui.selection.DiffListAdapter;
import com.seltetor.now.android.menu.NavigationViewModel;
import com.startapp.sdk.adsbase.StartAppAd;

/**
 * Base item for activities that have the navigation menu.
 */
public abstract class BaseNavigationActivity extends FragmentActivity implements ItemEventListener<NavigationMenuAdapter.MenuItemViewHolder> {
    protected NavigationViewModel navigationViewModel;
    protected NavigationMenuAdapter navigationAdapter;
    protected NavigationLayout navigationLayout;
    /**
     * Class name of the fragment last placed in the container; a request to show the same class
     * again is ignored, so reselecting a menu entry does not rebuild its screen.
     */
    private String currentFragmentName;
    protected View containerView;

    @Override
    public void onBackPressed() {
        // Found by the tag that both show methods use, so it is whichever fragment currently fills
        // the container.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("main_fragment");

        // While item 0 is not expanded, back collapses the navigation layout instead of leaving.
        // If the current fragment implements Availability and reports itself available, the method
        // returns and nothing happens. Back falls through to the default handling and the
        // StartAppAd hook only when item 0 is expanded.
        if (!navigationLayout.getItem(0).isExpanded()) {
            if (currentFragment instanceof Availability && ((Availability) currentFragment).isAvailable()) {
                return;
            }
            navigationLayout.collapse();
        } else {
            super.onBackPressed();
            StartAppAd.onBackPressed(this);
        }
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.activity_main_tv);
        navigationLayout = findViewById(R.id.base_navigation);
        containerView = findViewById(R.id.base_container);

        navigationViewModel = new ViewModelProvider(this).get(NavigationViewModel.class);
        // Runs for each profile emission while this activity is active. The avatar shows only when
        // the app manager has profile selection enabled; otherwise the image is hidden.
        navigationViewModel.getProfileLiveData().observe(this, profile -> {
            ImageView img = ((NavigationMenu) navigationLayout.getItem(0)).getProfileImage();
            if (AppComponents.getAppManager().isProfileSelectionEnabled()) {
                img.setVisibility(View.VISIBLE);
                // Glide loads the avatar URI into the image, shows the placeholder until the image
                // arrives, and crops it to fill the view.
                GlideAccessor.getForContext(img.getContext())
                        .load(profile.getAvatar().getUri())
                        .placeholder(R.drawable.avatar_placeholder)
                        .centerCrop()
                        .into(img);
            } else {
                img.setVisibility(View.GONE);
            }
        });

        navigationAdapter = new NavigationMenuAdapter();
        navigationAdapter.setSelectionMode(DiffListAdapter.SelectionMode.CLICK);
        // Menu items report to this activity, where only onItemClicked acts and onItemFocused
        // ignores focus.
        navigationAdapter.setSelectionListener(this);

        NavigationMenu navigationMenu = new NavigationMenu(this, navigationLayout);
        navigationMenu.setProfileClickListener(view -> {
            timber.log.Timber.v("Profile selection invoked");
            AppComponents.getAppManager().getNavigator(this).openProfileSelection(0);
        });
        // When the menu gains focus, the container slides down by the menu's current height, and
        // when focus leaves it slides back to offset 0. For example, a menu 120 px tall moves the
        // container to translationY 120.
        navigationMenu.setFocusChangeListener((view, focused) -> {
            timber.log.Timber.v("onFocusChange: %s, focus: %s", view, focused);
            int height = navigationMenu.getView().getHeight();
            ObjectAnimator move;
            if (focused) {
                move = ObjectAnimator.ofFloat(containerView, View.TRANSLATION_Y, height);
            } else {
                move = ObjectAnimator.ofFloat(containerView, View.TRANSLATION_Y, 0);
                timber.log.Timber.v("focusedItem: %s", getCurrentFocus());
            }
            move.setInterpolator(new DecelerateInterpolator(3.f));
            move.setDuration(500);
            // Auto-cancel stops any running animator on the same container property, so quick
            // focus changes do not leave two slides running at once. The deceleration factor of 3
            // makes the 500 ms move slow sharply near its end.
            move.setAutoCancel(true);
            move.start();
        });
        navigationMenu.setAdapter(navigationAdapter);
        navigationLayout.addItem(navigationMenu);
    }


    @Override
    public void onItemFocused(NavigationMenuAdapter.MenuItemViewHolder itemViewHolder, Object item) {
        //do nothing
    }

    @Override
    public void onItemClicked(NavigationMenuAdapter.MenuItemViewHolder itemViewHolder, Object item) {
        // Passes the holder's own item, not the item argument, to the view model; subclasses
        // observe the view model's nav-item LiveData to pick a screen.
        navigationViewModel.setNavItem(itemViewHolder.getItem());
    }

    public void showFragment(Fragment baseFragment) {
        String fragmentName = baseFragment.getClass().getName();
        if (fragmentName.equals(currentFragmentName)) return;
        currentFragmentName = fragmentName;

        // Replaces the container's content under the "main_fragment" tag. commit schedules the
        // transaction rather than running it at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.base_container, baseFragment, "main_fragment");
        transaction.commit();
    }

    public void showFragmentWithMenuOption(Fragment baseFragment, String menuOption) {
        Bundle args = new Bundle();
        args.putString("menu_option", menuOption);
        // The option goes under "menu_option" in a new Bundle, which replaces any arguments the
        // fragment already had. It is set before the class-name check.
        baseFragment.setArguments(args);
        String fragmentName = baseFragment.getClass().getName();
        if (fragmentName.equals(currentFragmentName)) return;
        currentFragmentName = fragmentName;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.base_container, baseFragment, "main_fragment");
        transaction.commit();
    }
}
