/*
 * Turns the channel metadata list into menu entries in a fixed order (home, live TV, catch-up, my
 * list, search, settings) and submits them to the adapter. Every entry but search appears only if
 * some metadata item with the matching id is visible; search is always added. On an error the
 * layout's first item is expanded if it is not already.
 */
package com.seltetor.now.android.ui.leanback.navigation;

import com.seltetor.now.android.menu.MenuView;
import com.seltetor.now.android.menu.NavItem;

import app.channel.model.ChannelMetadata;
import shared.core.ui.res.AppStrings;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuUpdater implements MenuView {

    private final NavigationLayout navigationLayout;
    private final NavigationMenuAdapter adapter;

    public NavigationMenuUpdater(NavigationLayout navigationLayout, NavigationMenuAdapter adapter) {
        this.navigationLayout = navigationLayout;
        this.adapter = adapter;
    }

    /**
     * Adds at most one entry, at the first metadata whose id matches and is visible; more matches
     * add nothing. Every entry gets position -1.
     */
    private void addMenuIfEnabled(List<NavItem> list, List<ChannelMetadata> menuList, String menuName, int menuResource) {
        for (ChannelMetadata metadata : menuList) {

            if (metadata.getId().equals(menuName) && metadata.isVisible()) {
                list.add(new NavItem(menuResource, -1));
                break;
            }
        }
    }

    @Override
    public void showMenus(List<ChannelMetadata> items) {
        timber.log.Timber.d("showUpdatedMenus() called with: [menus: %s ]", items);
        List<NavItem> navItems = new ArrayList<>();

        navItems.clear();
        addMenuIfEnabled(navItems, items, "home", AppStrings.nav_home);
        addMenuIfEnabled(navItems, items, "livetv", AppStrings.nav_livetv);
        addMenuIfEnabled(navItems, items, "catchup", AppStrings.nav_catchup);
        addMenuIfEnabled(navItems, items, "mylist", AppStrings.nav_my_list);
        navItems.add(new NavItem(AppStrings.nav_search, -1));
        addMenuIfEnabled(navItems, items, "settings", AppStrings.nav_settings);
        adapter.submitList(navItems);
    }

    @Override
    public void showMenuError(Throwable throwable) {
        if (!navigationLayout.isItemExpanded(0)) {
            navigationLayout.expandItem(0);
        }
    }
}
