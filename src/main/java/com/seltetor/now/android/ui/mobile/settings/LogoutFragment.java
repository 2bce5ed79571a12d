/*
 * Logout screen. A logged-in user sees a description with a highlighted phrase, a Manage Devices
 * button and a confirm button. Confirming clears the stored devices and asks LogoutPresenter to
 * log out, and the presenter reports back through showProgress, onLogoutSuccess or
 * onLogoutFailure. A logged-out user gets an alternate layout while the app restarts at the splash
 * screen. The presenter is attached in onCreate and detached in onDestroy, and a successful logout
 * also restarts the app.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.presentation.settings.logout.LogoutContract;
import com.seltetor.now.android.presentation.settings.logout.LogoutPresenter;
import com.seltetor.now.android.ui.mobile.Colors;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.google.android.material.snackbar.Snackbar;

import timber.log.Timber;
public class LogoutFragment extends PreferenceFragment implements LogoutContract.View {

    /**
     * Serves as the Snackbar anchor. It is set only in onViewCreated and is null when the layout
     * has no confirm button.
     */
    private Button confirmLogoutButton;
    private View logoutContent;
    private View logoutProgress;
    /**
     * Read in onCreateView and reused by onViewCreated, which runs after it.
     */
    private SessionManager session;

    private LogoutPresenter presenter;

    /**
     * Starts the navigator's splash class with FLAG_ACTIVITY_CLEAR_TASK. finishAffinity then
     * closes this activity and those below it in the task that share its affinity, so the app
     * starts over from the splash screen.
     */
    private void restartApp(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(),
                AppComponents.getAppManager().getNavigator(activity).getSplashClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter lives from onCreate to onDestroy, so it outlives any re-creation of the
        // view.
        presenter = new LogoutPresenter(AppComponents.getAppManager().getSessionManager(), AppComponents.getAppManager().createDownloadStore());
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = AppComponents.getAppManager().getSessionManager();
        int layout;
        if (session.isLoggedIn()) {
            layout = LayoutIds.fragment_logout;
        } else {
            layout = LayoutIds.fragment_logout_not_loggedin;
            // The restart begins while the view is still being built, and the logged-out layout is
            // still inflated and returned.
            restartApp(getActivity());
        }
        View view = inflater.inflate(layout, container, false);

        // These are the two views that showProgress swaps between.
        logoutContent = view.findViewById(Ids.logout_content);
        logoutProgress = view.findViewById(Ids.logout_progress);
        return view;

    }

    @Override
    public void onDestroy() {
        // Pairs with attachView in onCreate, and runs before super.onDestroy.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onLogoutFailure(Throwable throwable) {
        Timber.e(throwable, "Logout failure");
        Activity activity = getActivity();
        // The activity and isAdded checks skip the Snackbar when the result arrives after the
        // fragment has left its activity.
        if (activity != null && isAdded()) {
            String text = activity.getString(Strings.failed_to_logout);

            Snackbar
                    .make(confirmLogoutButton, text, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onLogoutSuccess() {
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            String text = activity.getString(Strings.successfully_loggedout);
            Snackbar
                    .make(confirmLogoutButton, text, Snackbar.LENGTH_LONG)
                    .show();

            // restartApp runs right after the Snackbar is shown, only under the same activity and
            // isAdded check.
            restartApp(activity);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button button = view.findViewById(Ids.manageDevicesButton);
        // The span is built only for the logged-in layout, which is where the description view is
        // looked up.
        if (session.isLoggedIn()) {
            TextView logoutDescriptionTextView = view.findViewById(Ids.textViewLogoutDescription);
            String resource = getResources().getString(Strings.logout_detailed_message);
            // Highlight a fixed character range of the message
            SpannableString wordToSpan = new SpannableString(resource);
            // Characters 73 through 88 get bold and yellow, because the end index 89 is exclusive.
            // The offsets are tied to the resource text, and setSpan throws if the string is
            // shorter than 89 characters.
            wordToSpan.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    73,
                    89,
                    0
            );
            wordToSpan.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(getActivity(), Colors.dstv_palette_yellow)),
                    73,
                    89,
                    0
            );

            logoutDescriptionTextView.setText(wordToSpan);
        }
        // The Manage Devices button may be missing from the inflated layout, hence the null check.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppComponents.getAppManager().getAnalytics().trackEvent("", "Manage Devices", "Settings");
                    ManageDevicesActivity.start(getActivity());
                }
            });
        }

        confirmLogoutButton = view.findViewById(Ids.buttonConfirmLogout);
        // The confirm button can also be absent, and it stays null for the Snackbar calls below if
        // so.
        if (confirmLogoutButton != null) {
            confirmLogoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppComponents.getAppManager().getAnalytics().trackEvent("", "Logout", "Settings");
                    // Stored devices are cleared before logout starts, so they are gone even if
                    // the logout then fails.
                    AppComponents.getAppManager().getDeviceRepository().clearDevices();
                    presenter.logout();
                }
            });

        }
    }

    @Override
    public void showNotLoggedInMessage() {
        // Anchored on the confirm button, which onViewCreated must have found.
        Snackbar
                .make(confirmLogoutButton, getString(Strings.not_logged_in), Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void showProgress(boolean progress) {
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            Timber.d("Removing downloads on logout");
            // Progress and content are always shown opposite each other: true hides the content
            // behind the progress view.
            logoutProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
            logoutContent.setVisibility(progress ? View.GONE : View.VISIBLE);
        }
    }
}
