package com.seltetor.now.android.ui.mobile.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltetor.now.android.ui.mobile.login.callback.LoginCallback;
import com.seltetor.now.android.ui.mobile.login.callback.LoginPageListener;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.settings.repository.AppPreferences;
import com.velraro.android.connectlitecontrols.data.EnvironmentHolder;

import app.security.AuthUtils;
import app.security.JwtUtils;
import app.network.di.NetworkModule;

import timber.log.Timber;
public class LoginWebViewClient extends WebViewClient {

    private LoginPageListener pageListener;
    private LoginCallback loginCallback;
    private ErrorPanel statusView;
    private boolean unavailable = false;

    /**
     * Requires setStatusView to have been called first; shows the blocking title and message with
     * no retry button.
     */
    private void updateStatusView() {
        AppPreferences settingsRepository = NetworkModule.analyticsConfigHolder.getSettingsRepository();
        statusView.setAlertIconText(settingsRepository.getGeoBlockingTitle());
        statusView.setRetryMessage(settingsRepository.getGeoBlockingMessage());
        statusView.hideRetryButton();
        statusView.showError();
    }

    public String normalizeUrl(String url) {
        return url.replace("extbrowser://", "")
                .replace("http//", "http://")
                .replace("https//", "https://");
    }

    public void setLoginCallback(LoginCallback callback) {
        // A null callback is ignored, so an earlier one is kept.
        if (callback != null) {
            loginCallback = callback;
        }
    }

    public void setStatusView(ErrorPanel statusView) {
        this.statusView = statusView;
    }

    public void setPageListener(LoginPageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Only scheme, host and path are logged; the query and fragment are dropped.
        Timber.i("onPageFinished() : %s", Uri.parse(url).buildUpon().clearQuery().fragment(null).build());

        String javascript = "javascript: {" +
                "for(var i=0; i<document.links.length; i++) {\n" +
                "    if(document.links[i].target == \"_blank\") {\n" +
                "        document.links[i].href = \"extbrowser://\"+document.links[i].href;\n" +
                "    }\n" +
                "};" +
                "void(0);" +
                "}";

        // Loading a javascript: URL runs the script in the current page instead of navigating
        // away.
        view.loadUrl(javascript);

        String cookies = CookieManager.getInstance().getCookie(url);
        // Only whether cookies exist is logged, never their values.
        Timber.d("onPageFinished() Cookies : %s", cookies != null ? "[redacted]" : null);

        // Read once into a local so the null check and the call use the same listener.
        LoginPageListener pageStateListener = pageListener;
        if (pageStateListener != null) {
            // unavailable is false unless an HTTP 451 was seen. It is never reset, so every later
            // page finish reports unavailable.
            pageStateListener.onPageFinished(unavailable);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Timber.i("onPageStarted() : %s", Uri.parse(url).buildUpon().clearQuery().fragment(null).build());
        LoginPageListener listener = pageListener;
        if (listener != null) {
            listener.onPageStarted();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LoginPageListener listener = pageListener;
        if (listener != null) {
            listener.onPageError(errorCode, description, failingUrl);
            // Loading is stopped after the listener is told, so the failed page does not keep
            // loading.
            view.stopLoading();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only status 451 is handled; any other HTTP error status is ignored here.
        if (451 == errorResponse.getStatusCode()) {
            view.stopLoading();
            unavailable = true;
            updateStatusView();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Query and fragment may carry tokens, so they are left out of the log
        Timber.d("shouldOverrideUrlLoading: %s", Uri.parse(url).buildUpon().clearQuery().fragment(null).build());
        // Final HTTP 302 redirect, we now have either user info or an error
        String redirectUrl = EnvironmentHolder.getEnvironment().getRedirectUri();
        // This is a prefix match, so any query or fragment after the redirect URI still counts.
        if (url.startsWith(redirectUrl)) {
            Timber.d("shouldOverrideUrlLoading: 302 redirect");
            if (loginCallback != null) {
                // Success needs both id_token and access_token. Anything else goes to
                // onFailAuthentication with the error code parsed from the URL.
                if (!url.contains("id_token") || !url.contains("access_token")) {
                    String errorCode = JwtUtils.getErrorCode(url);
                    loginCallback.onFailAuthentication(errorCode, null, url);
                } else {
                    loginCallback.onSuccessfulAuthentication(url);
                }

                // Cookies are cleared after either outcome, but only when a callback is set.
                AuthUtils.clearCookies();
            }

            // Returning true keeps the WebView from loading the redirect URI itself, even when no
            // callback is set.
            return true;
        } else if (url.contains("extbrowser://")) {
            // The rewritten link is opened by whichever app handles ACTION_VIEW for the restored
            // URL, and the WebView stays on its current page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(normalizeUrl(url)));
            view.getContext().startActivity(intent);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
