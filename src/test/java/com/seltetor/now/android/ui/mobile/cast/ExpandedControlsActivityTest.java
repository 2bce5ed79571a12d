package com.seltetor.now.android.ui.mobile.cast;

import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import app.ui.mobile.res.AppIds;
import app.ui.mobile.res.AppStrings;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.note.stopwatch.CastReceiverDevice;
import com.note.stopwatch.PlayServicesDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** M52: the expanded controller, opened while casting, offers the Cast button for the app's receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, CastReceiverDevice.class})
public class ExpandedControlsActivityTest {

    @After
    public void tearDown() {
        CastReceiverDevice.reset();
    }

    @Test
    public void theMenuHasTheCastButtonForTheReceiver() {
        CastReceiverDevice.connect();

        ExpandedControlsActivity activity = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();

        MenuItem item = Shadows.shadowOf(activity).getOptionsMenu().findItem(AppIds.media_route_menu_item);
        MediaRouteActionProvider button = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        String receiver = activity.getString(AppStrings.receiver_app_id_beta);
        assertTrue(button.getRouteSelector().hasControlCategory(CastMediaControlIntent.categoryForCast(receiver)));
    }
}
