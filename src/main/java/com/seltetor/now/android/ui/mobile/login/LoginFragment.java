/*
 * Shows the web login page in a WebView and keeps the user informed while it loads. onCreateView
 * inflates the layout and creates the web client. onViewCreated configures the WebView and
 * connects the error panel and page listener to that client. onActivityCreated then either
 * restores the saved pages or loads a freshly built login URL. The loadFailed flag links the
 * callbacks: an error sets it, the next page finish reads it to pick the error screen, and the
 * retry button clears it.
 */
package com.seltetor.now.android.ui.mobile.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.seltetor.now.android.ConnectServiceProvider;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.common.ErrorReport;
import com.seltetor.now.android.ui.mobile.login.callback.LoginCallback;
import com.seltetor.now.android.ui.mobile.login.callback.LoginPageListener;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.ConnectLiteAuthManager;

import app.security.AuthUtils;
import app.network.di.NetworkModule;

import app.connect.res.LayoutResources;
import app.connect.res.LoginIdResources;
import app.connect.res.LoginStringResources;
import app.mobile.ui.res.AppStrings;

import timber.log.Timber;
public class LoginFragment extends Fragment {
    private LoginCallback loginCallback;
    private ErrorPanel statusView;
    private WebView webView;
    private ViewGroup rootView;
    private LoginWebViewClient webViewClient;
    /**
     * Set by onPageError and cleared by retry; while it is true, a finished page shows the error
     * panel instead of the web content.
     */
    private boolean loadFailed;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Timber.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // Saved state restores the pages stored by onSaveInstanceState. Only a fresh start builds the
        // login URL, passing an access token only when already logged in and null otherwise.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            ConnectLiteAuthManager authManager = ConnectServiceProvider.getConnectService(getContext().getApplicationContext());
            String accessToken = null;
            if (authManager.isLoggedIn()) {
                accessToken = authManager.getAccessToken();
            }
            String loginUrl = AuthUtils.buildLoginUrl(accessToken);
            Timber.d("Login URL built, logged in: %s", accessToken != null);
            webView.loadUrl(loginUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The client is created here, so the view must exist before onActivityCreated and onViewCreated run.
        setRetainInstance(true);

        webViewClient = new LoginWebViewClient();

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(LayoutResources.fragment_lcc_login, container, false);
        webView = rootView.findViewById(LoginIdResources.lccwebView);
        // Transparent WebView background
        webView.setBackgroundColor(Color.TRANSPARENT);

        // The web client ignores a null callback, so this only has an effect once the activity has
        // set one.
        webViewClient.setLoginCallback(loginCallback);
        webView.setWebViewClient(webViewClient);
        webView.setSaveEnabled(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's back/forward list goes into the same bundle that onActivityCreated
        // restores from.
        webView.saveState(outState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Timber.d("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // ADJUST_RESIZE shrinks the window when the soft keyboard opens, keeping the page's
            // form fields reachable.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript must stay on, because the web client rewrites links after each page by
        // loading a javascript: URL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        final View loadingBar = rootView.findViewById(LoginIdResources.webViewLoadingBar);
        final View retryScreen = rootView.findViewById(LoginIdResources.login_retry_screen);

        // The panel is shared with the web client, which replaces its title and message when a
        // page is blocked.
        statusView = new ErrorPanel(retryScreen);

        webViewClient.setStatusView(statusView);
        // Default title for load errors; onPageError sets the matching message.
        statusView.setAlertIconText(NetworkModule.analyticsConfigHolder.getSettingsRepository().getGenericMessageTitle());

        statusView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadFailed is cleared before the reload finishes, so a successful retry shows
                // the page instead of the error panel again.
                webView.reload();
                loadFailed = false;
                loadingBar.setVisibility(View.VISIBLE);
                statusView.hide();
            }
        });

        LoginPageListener pageListener = new LoginPageListener() {
            @Override
            public void onPageFinished(boolean unavailable) {
                // Page callbacks can arrive after the fragment is detached, when there is no
                // activity or view left to update.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // The loading bar is hidden on every report, whatever the state. unavailable is true
                // only after an HTTP 451, and then the panel shown by the client stays up.
                loadingBar.setVisibility(View.GONE);
                if (unavailable) {
                    webView.setVisibility(View.GONE);
                } else if (loadFailed) {
                    webView.setVisibility(View.GONE);
                    statusView.showError();
                } else {
                    setActionBarTitle(webView.getTitle());
                    statusView.hide();
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                Timber.i("WebView connect; Error code: %s, Description: %s, Failing URL: %s",
                        errorCode, description, failingUrl);

                getString(LoginStringResources.login_error_info, errorCode, description);
                // The message joins the generic text, the localized error-code label, the app's
                // report code, a space and the WebView error code, with no separator between the
                // first three.
                statusView.setRetryMessage(NetworkModule.analyticsConfigHolder.getSettingsRepository().getGenericMessageMessage()
                        + LoginFragment.this.requireActivity().getString(AppStrings.error_code_str) + ErrorReport.getInstance().getErrorCode() + " " + errorCode);

                // This only flags the failure; the next onPageFinished shows the error panel.
                loadFailed = true;

                // When the device is offline, the panel also offers a way to the network settings.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    statusView.showNetworkSettings(getActivity());
                }
            }
        };

        webViewClient.setPageListener(pageListener);

    }

    /**
     * Assumes the host is an AppCompatActivity; does nothing when detached or when there is no
     * action bar.
     */
    public void setActionBarTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Confirmation is needed only while the page URL contains showPrompt=true; a missing WebView
     * or an empty URL allows leaving at once. A URL ending in login?showPrompt=true returns false,
     * so the back key opens the quit dialog.
     */
    public boolean canExitWithoutConfirm() {
        if (webView == null) {
            return true;
        }
        String url = webView.getUrl();
        return !(!TextUtils.isEmpty(url) && url.contains("showPrompt=true"));
    }
}
