/*
 * Runs the expanded controller under shadows for Play Services, a Cast receiver and Widevine. One
 * test connects the shadowed receiver and checks that the activity's media route button selects
 * routes of the beta receiver's Cast category. The other goes from sign-in through the Kids
 * section to a title's detail page and taps its poster while connected. It then expects the
 * expanded controls to open, with one item loaded on the receiver. CastReceiverDevice keeps static
 * state, which tearDown clears after each test.
 */
package com.seltetor.now.android.ui.mobile.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.mobile.res.AppIds;
import app.ui.mobile.res.AppStrings;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.note.stopwatch.CastReceiverDevice;
import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.mobile.ListScreens;
import com.seltetor.now.android.ui.mobile.PhoneScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The expanded controller, opened while casting, offers the Cast button for the app's receiver;
 * a phone screen that casts a title opens it (Navigator.startCastPlayer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, CastReceiverDevice.class, WidevineDevice.class})
public class ExpandedControlsActivityTest {

    @After
    public void tearDown() {
        CastReceiverDevice.reset();
    }

    @Test
    public void theMenuHasTheCastButtonForTheReceiver() {
        // Connects the shadowed receiver before the activity is built, so the activity starts with
        // a receiver already connected.
        CastReceiverDevice.connect();

        ExpandedControlsActivity activity = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();

        MenuItem item = Shadows.shadowOf(activity).getOptionsMenu().findItem(AppIds.media_route_menu_item);
        // The menu item carries a MediaRouteActionProvider; its route selector must hold the
        // control category built from the beta receiver's app id.
        MediaRouteActionProvider button = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        String receiver = activity.getString(AppStrings.receiver_app_id_beta);
        assertTrue(button.getRouteSelector().hasControlCategory(CastMediaControlIntent.categoryForCast(receiver)));
    }

    @Test
    public void castingAKidsTitleOpensTheExpandedControls() throws Exception {
        try (BackendServer server = BackendServer.start()) {
            // The app is pointed at the local backend through this property; the finally block
            // clears it, and try-with-resources closes the server even when an assertion fails.
            System.setProperty("app.server", server.baseUrl());
            PhoneScreens.signIn();
            // A kids PIN was set before, so the Kids section opens kids home itself.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("kids_has_pin", true).commit();
            CastReceiverDevice.connect();
            Activity home = PhoneScreens.home();
            Activity kids = PhoneScreens.more(home, home.getString(R.string.nav_kids));
            RecyclerView titles = ListScreens.find(kids.getWindow().getDecorView(), RecyclerView.class, null);
            // Waits until the Kids list has bound at least one title before tapping the first one.
            ListScreens.until(() -> titles.getChildCount() > 0);
            titles.getChildAt(0).performClick();
            Activity detail = PhoneScreens.next(kids);
            assertTrue(ListScreens.shows(detail, "Toon Time: The Kite"));

            detail.findViewById(R.id.video_detail_poster).performClick();

            assertEquals(ExpandedControlsActivity.class.getName(), PhoneScreens.nextIntent(detail).getComponent().getClassName());
            // The poster tap must have sent exactly one item to the shadowed receiver.
            assertEquals(1, CastReceiverDevice.loaded.size());
        } finally {
            System.clearProperty("app.server");
        }
    }
}
