/*
 * Hosts the grid form of the TV guide. start launches it, and onCreate sets the grid layout, adds
 * the cast mini controller and makes the toolbar the action bar with the TV guide title and an up
 * arrow. It then calls updateBackgroundImage and binds the bottom navigation under the "tvguide"
 * key. onStart, onDestroy and onOptionsItemSelected only call the base activity.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.views.BottomNavigationLayout;

public class TvGuideGridActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, TvGuideGridActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getActivityType() {
        // Returns 1, the same value the list activity reports.
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first because every findViewById call below looks in it.
        setContentView(LayoutIds.activity_tvguide_grid);

        addMiniController(Ids.cast_minicontroller);

        final Toolbar toolbar = findViewById(Ids.toolbar);
        // Both steps are guarded because the layout may have no toolbar, and then there may be no
        // action bar either.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(Strings.tv_guide));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        updateBackgroundImage();

        BottomNavigationLayout navigationLayout = findViewById(Ids.bottom_navigation);
        navigationLayout.bind(this, "tvguide");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
