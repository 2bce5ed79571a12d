/*
 * Hosts the live TV channel screen, which opens through the static start method or through the
 * same deep link path on three schemes. onCreate inflates the layout, adds the cast mini
 * controller, installs the toolbar as the action bar when the layout has one, then inflates the
 * bottom navigation and binds it with the "livetv" key. The options menu adds a search item; a tap
 * on it is reported to tracking and opens the live TV search results.
 */
package com.seltetor.now.android.ui.mobile.livetv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.MenuIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.search.SearchResultActivity;
import com.seltetor.now.android.views.BottomNavigationLayout;

/**
 * The same path is registered for http, https and the app scheme, so a link with any of them opens
 * this screen.
 */
@DeepLink({"http://streaming.example/livetv", "https://streaming.example/livetv", "app://streaming.example/livetv"})
public class ChannelsActivity extends BaseActivity {

    // No extras are added, because the screen takes no arguments.
    public static void start(Context context) {
        Intent starter = new Intent(context, ChannelsActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getActivityType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_channels);
        addMiniController(Ids.cast_minicontroller);

        // The toolbar is looked up, not assumed, so a layout without it still builds; the action
        // bar settings below then run only when an action bar exists.
        Toolbar toolbar = findViewById(Ids.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle(getString(Strings.live_tv));
        }

        // This must come before the lookup below, which finds the navigation view only after
        // inflation has placed it.
        inflateBottomNavigation();

        BottomNavigationLayout bottomNavigationLayout = findViewById(Ids.bottom_navigation);
        bottomNavigationLayout.bind(this, "livetv");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuIds.menu_live_tv_list, menu);

        // The base class gets the already filled menu and decides the return value that controls
        // whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here, and returning true consumes it; every other item,
        // including home, goes to the base class.
        if (item.getItemId() == Ids.menu_search) {
            AppComponents.getAppManager().requireTrackingManager().onMenuButtonTapped("Search");
            SearchResultActivity.openLiveTv(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
