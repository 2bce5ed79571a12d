package com.seltetor.now.android.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.R;
import com.note.stopwatch.SignedIn;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.mobile.HomeRows;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.ListScreens;
import com.seltetor.now.android.ui.mobile.MainActivity;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.catchup.showpages.ShowPagesActivity;
import com.seltetor.now.android.ui.mobile.channels.ChannelsUIGridActivity;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.mobile.profiles.ProfileEditActivity;
import com.seltetor.now.android.ui.mobile.profiles.ProfileSelectionActivity;
import com.seltetor.now.android.ui.mobile.search.SearchResultActivity;
import com.seltetor.now.android.ui.mobile.tvguide.TvGuideItemDetailActivity;
import com.seltetor.now.android.views.BottomNavigationLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * A phone of 360 by 740 dp, followed by touch from the start: the sign-in, the first run, the
 * profile choice and its editor, the home with a show's page and a channel group from its cards,
 * the home's tabs with the live tab's search and a guide event, and the More screen's rows. On
 * each screen every control and text that shows has a size and lies on the screen, and a touch at
 * the middle of the control that leads on reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = {PlayServicesDevice.class, WidevineDevice.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {

    private BackendServer server;

    private final List<String> faults = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void everyScreenWithinThreeTouchesOfTheStartFits() throws Exception {
        Activity signedOut = Robolectric.buildActivity(SplashActivity.class).setup().get();
        fits(PhoneScreens.next(signedOut), ConnectLoginActivity.class);

        SignedIn.viewer("viewer@example.com", "secret-1");
        List<Intent> start = StartupRouteTest.answerUntilFinished(Robolectric.buildActivity(SplashActivity.class).setup().get());
        fits(PhoneScreens.open(start.get(0)), FirstTimeNoDataActivity.class);
        Activity editing = PhoneScreens.open(start.get(1));
        RecyclerView editable = editing.findViewById(Ids.profile_selection_recycler_view);
        PhoneScreens.settle(() -> editable.getChildCount() > 0);
        touch(editing.findViewById(Ids.profile_selection_edit_button));
        fits(editing, ProfileSelectionActivity.class);
        touch(editable.getChildAt(0).findViewById(Ids.profile_item_avatar_image_view));
        fits(PhoneScreens.next(editing), ProfileEditActivity.class);

        Activity profiles = PhoneScreens.open(start.get(1));
        RecyclerView choice = profiles.findViewById(Ids.profile_selection_recycler_view);
        PhoneScreens.settle(() -> choice.getChildCount() > 0);
        fits(profiles, ProfileSelectionActivity.class);
        touch(choice.getChildAt(0).findViewById(Ids.profile_item_avatar_image_view));
        PhoneScreens.settle(profiles::isFinishing);
        assertTrue("choosing a profile closes the choice", profiles.isFinishing());

        MainActivity home = (MainActivity) PhoneScreens.open(start.get(2));
        fits(home, MainActivity.class);
        touch(HomeRows.cards(home, "For the Kids").getChildAt(0));
        fits(PhoneScreens.next(home), ShowPagesActivity.class);
        touch(HomeRows.cards(home, "Channel Groups").getChildAt(0));
        fits(PhoneScreens.next(home), ChannelsUIGridActivity.class);
        BottomNavigationLayout tabs = home.findViewById(Ids.bottom_navigation);
        for (int i = 1; i < tabs.getMenu().size(); i++) {
            touch(tabs.findViewById(tabs.getMenu().getItem(i).getItemId()));
            Activity tab = fits(PhoneScreens.next(home), null);
            RecyclerView events = tab.findViewById(Ids.tv_guide_list);
            if (events != null) {
                // The guide's first-visit tip covers the screen until a touch sends it away.
                touch(ListScreens.find(tab.getWindow().getDecorView(), MaterialShowcaseView.class, null));
                PhoneScreens.settle(() -> events.getChildCount() > 0);
                touch(events.getChildAt(0));
                fits(PhoneScreens.next(tab), TvGuideItemDetailActivity.class);
            }
            if (i == 1) {
                touch(tab.findViewById(Ids.menu_search));
                fits(PhoneScreens.next(tab), SearchResultActivity.class);
            }
            if (i == tabs.getMenu().size() - 1) {
                more(tab);
            }
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** Touches each row of the More screen, scrolled to it, and checks the screen or the dialog it opens. */
    private void more(Activity more) {
        RecyclerView rows = ((PreferenceFragmentCompat) ((FragmentActivity) more).getSupportFragmentManager()
                .findFragmentById(R.id.mobile_more_content)).getListView();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            View row = rows.getLayoutManager().findViewByPosition(i);
            if (row.isClickable()) {
                touch(row);
                settle();
                Intent opened = Shadows.shadowOf(more).getNextStartedActivity();
                if (opened != null && opened.getComponent() != null) {
                    fits(PhoneScreens.open(opened), null);
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    View window = dialog.getWindow().getDecorView();
                    check("a dialog of More's row " + i + ": ", window, window, false);
                    dialog.dismiss();
                }
            }
        }
    }

    /** The screen, once its work has settled, after checking that what it shows fits; a type to expect, if given. */
    private Activity fits(Activity screen, Class<?> type) {
        assertTrue("a touch opened a screen", screen != null);
        if (type != null) {
            assertEquals(type, screen.getClass());
        }
        settle();
        View root = screen.getWindow().getDecorView();
        check(screen.getClass().getSimpleName() + ": ", root, root, false);
        return screen;
    }

    /** Runs the main looper with its clock moving for two seconds, as the screen's own work and animations go on. */
    private static void settle() {
        for (int wait = 0; wait < 20; wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A control, a text or a filled image that shows is at least 1 px each way, and on the screen unless a list scrolls it there. */
    private void check(String screen, View view, View root, boolean scrolled) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean shown = view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && view.getId() != View.NO_ID;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (shown && (view.getWidth() == 0 || view.getHeight() == 0 || !scrolled && (at[0] < 0 || at[1] < 0
                || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()))) {
            faults.add(screen + name(view) + " " + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1]);
        }
        boolean scrolls = scrolled || view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof NestedScrollView || view instanceof ViewPager;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            check(screen, ((ViewGroup) view).getChildAt(i), root, scrolls);
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return view.getClass().getSimpleName();
        }
    }

    /** A finger down and up at the middle of the view, dispatched to its window as a screen's touch is; it has to reach the view. */
    private static void touch(View view) {
        boolean[] reached = {false};
        view.setOnTouchListener((touched, event) -> {
            reached[0] = true;
            return false;
        });
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.setOnTouchListener(null);
        assertTrue("a touch at the middle of " + name(view) + " reached it", reached[0]);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
