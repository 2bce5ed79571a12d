/*
 * Hosts the catch-up screen, which can be reached by a direct launch or by a deep link. onCreate
 * sets the layout and only then attaches the cast mini controller, updates the background and
 * binds the bottom navigation under the "catchup" key, since each of those looks up views in that
 * layout. The deep-link entry does not start the activity directly: the app navigator builds a
 * task stack ending here and receives the link's extras. The remaining overrides only delegate to
 * BaseActivity.
 */
package com.seltetor.now.android.ui.mobile.catchup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Keep;
import androidx.core.app.TaskStackBuilder;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.views.BottomNavigationLayout;

public class CatchUpActivity extends BaseActivity {

    /**
     * Starts the activity with a bare intent and no extras, so the fragment's deep-link state
     * (section name, filter, sort) stays unset.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CatchUpActivity.class));
    }

    @Keep
    @DeepLink({"http://dstv.stream/catchup/{sectionName}?filter={genres}&sort={sort}",
            "https://dstv.stream/catchup/{sectionName}?filter={genres}&sort={sort}",
            "dstv://dstv.stream/catchup/{sectionName}?filter={genres}&sort={sort}",
            "http://dstv.stream/catchup/{sectionName}",
            "https://dstv.stream/catchup/{sectionName}",
            "dstv://dstv.stream/catchup/{sectionName}",
            "http://dstv.stream/catchup",
            "https://dstv.stream/catchup",
            "dstv://dstv.stream/catchup"})
    public static TaskStackBuilder deepLinkTask(Context context, Bundle extras) {
        // The application context goes to the navigator. The extras are passed through to the
        // stack so that CatchUpFragment can read sectionName, filter and sort from the intent.
        return AppComponents.getAppManager()
                .getNavigator(context.getApplicationContext())
                .buildDeepLinkStack(CatchUpActivity.class, extras);
    }

    @Override
    public int getActivityType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_catchup);
        addMiniController(Ids.cast_minicontroller);
        updateBackgroundImage();

        BottomNavigationLayout bottomNavigationLayout = findViewById(Ids.bottom_navigation);
        bottomNavigationLayout.bind(this, "catchup");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
