package com.seltetor.now.android.ui.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.note.stopwatch.R;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.views.BottomNavigationLayout;

import app.network.di.NetworkModule;

/**
 * Base of the mobile screens: session, preferences, cast context and the content-discovery
 * record of the screen, plus the cast mini controller, background, bottom navigation and sign-in
 * helpers its subclasses call.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Request code of the sign-in screen started by {@link #startLogin()}. */
    protected static final int LOGIN_REQUEST_CODE = 5432;

    protected SessionManager sessionRepository;
    protected app.analytics.AppPreferences preferences;
    protected CastContext castContext;
    protected AnalyticsListener.RequestParamsBuilder contentDiscovery;

    /** The kind of screen (1 = standard, 2 = kids); subclasses say which they are. */
    public abstract int getActivityType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionRepository = AppComponents.getAppManager().getSessionManager();
        preferences = new app.analytics.AppPreferences(this, app.analytics.AppPreferences.PrefsMode.DEFAULT_SHARED);
        castContext = AppComponents.getAppManager().createCastContext();
        contentDiscovery = new AnalyticsListener.RequestParamsBuilder();
    }

    /** Puts the cast mini controller into the container with this id when casting is available. */
    protected void addMiniController(int containerId) {
        ViewGroup container = findViewById(containerId);
        if (castContext == null || container == null) {
            return;
        }
        // Inflated, not constructed: MiniControllerFragment reads its buttons in onInflate.
        if (container.getChildCount() == 0) {
            getLayoutInflater().inflate(R.layout.mobile_cast_mini_controller, container);
        }
    }

    /** Sets the app's configured background on this screen's content view. */
    protected void updateBackgroundImage() {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setBackground(NetworkModule.AnalyticsConfigHolder.getInstance().getBackgroundDrawable());
        }
    }

    /** Binds the bottom navigation of the layout, selecting the menu item this screen was opened from. */
    protected void inflateBottomNavigation() {
        BottomNavigationLayout navigation = findViewById(Ids.bottom_navigation);
        if (navigation != null) {
            // Opened from a section (NavigationRouter.openDownloads, ...) there is no launch menu;
            // the bar then marks no item of its own (it compares the ids' hashes).
            String launchMenu = getIntent().getStringExtra("launch_menu");
            navigation.bind(this, launchMenu != null ? launchMenu : "");
        }
    }

    /** Opens the sign-in screen; the result comes back under {@link #LOGIN_REQUEST_CODE}. */
    protected void startLogin() {
        startActivityForResult(new Intent(this, ConnectLoginActivity.class), LOGIN_REQUEST_CODE);
    }

    /** Asks the user to sign in before going on, and opens the sign-in screen on consent. */
    protected void promptSignIn() {
        new AlertDialog.Builder(this)
                .setMessage(Strings.login_to_continue)
                .setPositiveButton(Strings.login, (dialog, which) -> startLogin())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Makes the media route button with this id a cast button. */
    protected void setupCastButton(int buttonId) {
        View button = findViewById(buttonId);
        if (castContext != null && button instanceof MediaRouteButton) {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), (MediaRouteButton) button);
        }
    }
}
