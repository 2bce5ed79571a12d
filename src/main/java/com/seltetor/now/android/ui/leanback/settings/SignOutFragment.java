/*
 * Confirms sign-out and shows its outcome. A LogoutPresenter is created with the session manager
 * and download store and attached in onCreate, then detached in onDestroy, so it outlives each
 * recreation of the view. Yes calls logout; the presenter then reports back through showProgress,
 * onLogoutSuccess or onLogoutFailure. Focus on either button marks option 5 in the parent's
 * SettingsViewModel, and no returns to option 1. An observer takes focus back whenever option 5 is
 * selected elsewhere.
 */
package com.seltetor.now.android.ui.leanback.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.presentation.settings.logout.LogoutContract;
import com.seltetor.now.android.presentation.settings.logout.LogoutPresenter;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.android.viewmodels.SettingsViewModel;

import timber.log.Timber;
/**
 * Fragment used to handle logout events and display messages to the user
 */
public class SignOutFragment extends Fragment implements LogoutContract.View {

    /**
     * Created in onCreate and used by the yes button, so it is in place before any view exists.
     */
    private LogoutContract.Presenter presenter;
    /**
     * Held so the dialog can be dismissed later, either by showProgress(false) or when the view is
     * destroyed.
     */
    private ProgressDialog progressDialog;

    @Override
    public void showProgress(boolean progress) {

        final Activity activity = getActivity();
        // Ignores progress updates that arrive after the fragment is detached, because a dialog
        // needs a live activity.
        if (activity == null || !isAdded()) {
            return;
        }

        Timber.d("Removing downloads on logout");

        if (progress) {
            // A new dialog is created on every true call, and only the latest one is kept in the
            // field.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(StringRes.signing_out));
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Closes a dialog that is still showing before the view goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onLogoutSuccess() {

        final Activity activity = getActivity();
        // Without an activity there is nothing to show a toast on or navigate from.
        if (activity == null) return;

        Toast.makeText(activity, getText(StringRes.signout_success) , Toast.LENGTH_LONG).show();
        // Opens the navigator's splash activity with FLAG_ACTIVITY_CLEAR_TASK, then finishAffinity
        // closes this task's activities so the user starts over signed out.
        final Intent intent = new Intent(activity, AppComponents.getAppManager().getNavigator(activity).getSplashClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        activity.finishAffinity();
    }

    @Override
    public void onLogoutFailure(Throwable error) {
        // The error's message is appended straight after the localized error text.
        Toast.makeText(getActivity(), getText(StringRes.login_error) + error.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNotLoggedInMessage() {
        Toast.makeText(getActivity(), getText(StringRes.not_logged_in), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // Pairs with the attachView call in onCreate.
        presenter.detachView();
        super.onDestroy();
    }


    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code of the login flow
        if (requestCode == 5432) {

            switch (resultCode) {
                case Activity.RESULT_OK:
                    Timber.d("STATE_LOGIN_SUCCESS");
                    break;
                case Activity.RESULT_CANCELED:
                    Timber.d("STATE_LOGIN_CANCELLED");
                    break;
                // Result code of a failed login
                case 2:
                    Timber.d("STATE_LOGIN_ERROR");

                    // Shows the "error" extra in the message when the result carries data, and
                    // otherwise a generic login error.
                    if (data != null) {
                        String errorCode = data.getStringExtra("error");
                        showToast(getString(StringRes.login_error_with_error_code, errorCode));
                    } else {
                        showToast(getString(StringRes.login_error));
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each fragment instance builds its own presenter rather than taking one from the app
        // manager.
        presenter = new LogoutPresenter(AppComponents.getAppManager().getSessionManager(),
                AppComponents.getAppManager().getDownloadStore());
        presenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.fragment_tv_settings_signout, container, false);

        final TextView yesView = (TextView) view.findViewById(IdRes.signout_yes_textView);
        final TextView noView = (TextView) view.findViewById(IdRes.signout_no_textView);

        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            throw new IllegalStateException("Tv subsettings should have a parent fragment");
        }

        // Taken from the parent, so indices set here reach the SettingsFragment menu.
        final SettingsViewModel viewModel = new ViewModelProvider(parentFragment).get(SettingsViewModel.class);

        yesView.setOnClickListener(v -> presenter.logout());

        noView.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.setBoldScaled((TextView) v, hasFocus);
            if (hasFocus) {
                viewModel.selectOption(5);
            }
        });

        yesView.setOnFocusChangeListener((v, hasFocus) -> {
            ViewUtils.setBoldScaled((TextView) v, hasFocus);
            if (hasFocus) {
                viewModel.selectOption(5);
            }
        });

        // Selecting 1 hands focus state back to the menu without signing out.
        noView.setOnClickListener(v -> viewModel.selectOption(1));

        // When the parent selects sign-out (5) while this view lacks focus, focus is requested on
        // a later pass of the message loop.
        viewModel.getSelectedIndex().observe(getViewLifecycleOwner(), selectedIndex -> {
            if (selectedIndex == 5 && !view.hasFocus()) {
                view.postDelayed(view::requestFocus, 0L);
            }
        });

        return view;
    }
}
