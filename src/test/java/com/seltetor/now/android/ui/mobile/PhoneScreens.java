package com.seltetor.now.android.ui.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.note.stopwatch.SignedIn;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.ui.mobile.navigation.MoreActivity;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.utils.NavigationRouter;
import com.seltetor.now.android.views.BottomNavigationLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.network.di.NetworkModule;

/**
 * Opens the phone screens as the app joins them: the home that the splash opens for a signed-in
 * viewer (ui/splash/PhoneStartTest runs that start), then the screens that its navigation opens.
 */
public final class PhoneScreens {

    private PhoneScreens() {
    }

    /**
     * The stand-in's viewer signed in, as the splash leaves a phone: the account's first profile
     * chosen, the feature flags and the menu fetched.
     */
    public static void signIn() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        TestLogin.selectProfile(0);
        NetworkModule.INSTANCE.provideFlagrRepository().fetchFlag("", false).blockingAwait();
        AppComponents.getAppManager().getMenuRepository().getGenreStatus().toBlocking().last();
    }

    /** The phone home, opened as the splash opens it (the router's openHome on a phone). */
    public static MainActivity home() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new NavigationRouter(from, NetworkModule.AnalyticsConfigHolder.getDeviceInfoServiceApi(), null).openHome();
        return (MainActivity) next(from);
    }

    /** Taps the item of the screen's bottom navigation that has this title; returns the screen it opens. */
    public static Activity tab(Activity screen, String title) {
        tap(screen, title);
        return next(screen);
    }

    private static void tap(Activity screen, String title) {
        BottomNavigationLayout navigation = screen.findViewById(Ids.bottom_navigation);
        MenuItem[] item = new MenuItem[1];
        settle(() -> (item[0] = item(navigation, title)) != null);
        navigation.findViewById(item[0].getItemId()).performClick();
    }

    /**
     * Taps the bottom navigation's More, then the row of the section with this title; returns the
     * screen it opens, with the More screen gone to the background behind it as on a device (its
     * settings list then stops listening to the settings).
     */
    public static Activity more(Activity screen, String title) {
        tap(screen, screen.getString(R.string.nav_more));
        org.robolectric.android.controller.ActivityController<MoreActivity> controller =
                Robolectric.buildActivity(MoreActivity.class, nextIntent(screen)).setup();
        RecyclerView rows = ((PreferenceFragmentCompat) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.mobile_more_content)).getListView();
        try {
            rows.findContainingItemView(TvScreens.childWithText(rows, title)).performClick();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        Activity section = next(controller.get());
        controller.pause().stop();
        return section;
    }

    private static MenuItem item(BottomNavigationLayout navigation, String title) {
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            if (title.contentEquals(navigation.getMenu().getItem(i).getTitle())) {
                return navigation.getMenu().getItem(i);
            }
        }
        return null;
    }

    /** The intent of the next screen that {@code from} (or the app) starts, once it is started; null if none is. */
    public static Intent nextIntent(Activity from) {
        Intent[] found = new Intent[1];
        settle(() -> (found[0] = started(from)) != null);
        return found[0];
    }

    private static Intent started(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen that {@code from} starts, created, started and resumed. */
    public static Activity next(Activity from) {
        return open(nextIntent(from));
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void settle(java.util.function.BooleanSupplier done) {
        try {
            TvScreens.settle(done);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
