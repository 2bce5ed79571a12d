/*
 * Full-screen Cast controller screen that adds a media route (cast) button to the standard
 * expanded-controller menu.
 */
package com.seltetor.now.android.ui.mobile.cast;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import app.ui.mobile.res.AppIds;
import app.ui.mobile.res.AppLayouts;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu setup is called first, and the extra item is inflated into the same menu
        // afterwards.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(AppLayouts.expanded_controller, menu);
        // Turns the inflated item into a working cast button. The id passed must match an item in
        // the layout inflated just above.
        CastButtonFactory.setUpMediaRouteButton(this, menu, AppIds.media_route_menu_item);
        // Returning true makes the menu visible.
        return true;
    }
}
