/*
 * Builds a bottom navigation bar from menu entries delivered by MenuViewModel and turns taps into
 * analytics events plus section navigation. bind must run first: it looks up the tracking and
 * navigation services, observes the menus, rebuilds the bar on each result and installs the tap
 * listener. Menu items get integer ids from the hash codes of their string ids, and the tap
 * listener maps known ids back to section names for openMenuItem. A CredentialsInvalidException in
 * a menu result sends the user to login.
 */
package com.seltetor.now.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.api.LegacyAnalyticsListener;
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.common.Constants;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.menu.MenuViewModel;
import com.seltetor.now.android.utils.NavigationItems;
import com.seltetor.now.android.utils.Navigator;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.channel.model.ChannelMetadata;
import shared.ui.resources.base.AppDrawables;
import shared.ui.resources.base.AppStrings;

import java.util.List;

public class BottomNavigationLayout extends BottomNavigationView {

    private LegacyAnalyticsListener analyticsListener;
    private Navigator navigator;

    // Item ids are the hash codes of the menu ids (see addMenuItem)
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = menuItem -> {
        String title = menuItem.getTitle().toString();
        if (menuItem.getItemId() == 3208415) {
            openMenuItem("HOME", title);
        } else if (menuItem.getItemId() == -1102433170) {
            openMenuItem("LIVE TV", title);
        } else if (menuItem.getItemId() == 555760278) {
            openMenuItem("CATCHUP", title);
        } else if (menuItem.getItemId() == 1312704747) {
            openMenuItem("DOWNLOADS", title);
        } else if (menuItem.getItemId() == 3357525) {
            openMenuItem("MORE", title);
        } else if (menuItem.getItemId() == 1272354024) {
            openMenuItem("NOTIFICATIONS", title);
        } else if (menuItem.getItemId() == 3291757) {
            openMenuItem("KIDS", title);
        } else if (menuItem.getItemId() == -946803270) {
            openMenuItem("TVGUIDE", title);
        } else if (menuItem.getItemId() == 2067303751) {
            openMenuItem("SHOWMAX", title);
        } else if (menuItem.getItemId() == 1434631203) {
            openMenuItem("SETTINGS", title);
        } else if (menuItem.getItemId() == -1060534531) {
            openMenuItem("MYDSTV", title);
        }
        return false;
    };


    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void addMenuItem(String selectedId, ChannelMetadata menuItem) {
        // The label becomes the title and the id's hashCode becomes the item id, which the tap
        // listener compares against its constants.
        MenuItem item = getMenu().add(0, menuItem.getId().hashCode(), 0, menuItem.getLabel());
        // The value from getPosition is used as the icon resource.
        item.setIcon(menuItem.getPosition());
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // selectedId must be non-null here, since its hashCode is taken.
        if (selectedId.hashCode() == item.getItemId()) {
            item.setChecked(true);
        }
    }

    private void populateMenu(List<ChannelMetadata> menuList, String selectedId) {
        // Clearing first lets each new menu result replace the bar instead of adding to it.
        getMenu().clear();
        boolean selectedShown = false;
        // At most four entries are shown directly. Example: with six entries, entries 0 to 3 are
        // added and the other two get no item of their own.
        for (int j = 0; j < Math.min(menuList.size(), 4); j++) {
            ChannelMetadata menuItem = menuList.get(j);
            addMenuItem(selectedId, menuItem);
            if (StringUtils.equalsNullSafe(menuItem.getId(), selectedId)) {
                selectedShown = true;
            }
        }

        if (menuList.size() > 4) {
            ChannelMetadata more = new ChannelMetadata();
            more.setId("more");
            more.setPosition(AppDrawables.nav_more);
            more.setLabel(getResources().getString(AppStrings.nav_more));
            // If none of the first four matched, the extra item is checked. Example: a selectedId
            // equal to the fifth entry's id leaves selectedShown false, so the "more" item is
            // checked. With exactly four entries no extra item is added.
            addMenuItem(!selectedShown ? "more" : selectedId, more);

            // The badge goes on index 0 only when the debug override flag is set.
            if (Constants.debugFlagOverride) {
                showBadge(0);
            }
        }
        // The bar becomes visible only after a menu list has arrived.
        setVisibility(VISIBLE);
    }

    private void showBadge(int index) {
        BottomNavigationBadgeKt.styleBadge(this, index, getContext());
    }

    public void bind(FragmentActivity fragmentActivity, String selectedId) {
        ServiceModule sm = AppComponents.getAppManager();
        analyticsListener = sm.requireTrackingManager();
        navigator = sm.getNavigator(fragmentActivity);
        // The ViewModel is scoped to the activity, so views bound to the same activity share one
        // menu source.
        MenuViewModel menuViewModel = new ViewModelProvider(fragmentActivity).get(MenuViewModel.class);
        menuViewModel.getMenus().observe(fragmentActivity, result -> {
            Throwable throwable = result.getException();
            List<ChannelMetadata> menuList = result.getData();
            // A null list leaves the bar as it was; the credentials check below still runs, so one
            // result can both rebuild the bar and open login.
            if (menuList != null) {
                // Filtering and sorting happen before the four-item cut, so the cut applies to the
                // ordered list.
                menuList = NavigationItems.filterAndSort(menuList, getResources());
                populateMenu(menuList, selectedId);
            }
            if (throwable instanceof CredentialsInvalidException) {
                navigator.openLogin(fragmentActivity);
            }
        });

        setOnNavigationItemSelectedListener(navigationListener);
        // Null clears any reselection listener set earlier.
        setOnNavigationItemReselectedListener(null);
    }

    /**
     * Relies on bind having set analyticsListener and navigator; before bind both fields are null.
     */
    public void openMenuItem(String id, String title) {

        // Both analytics calls run before navigation, in this order.
        analyticsListener.onHomeTapped(AnalyticsEvent.MENUITEM, id);
        analyticsListener.onMenuButtonTapped(title);

        navigator.openSection(id);
    }
}
