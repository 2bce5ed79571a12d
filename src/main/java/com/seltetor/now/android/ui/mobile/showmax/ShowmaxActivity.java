/*
 * Shows a web page in a WebView once an activation presenter supplies a session id, switching
 * between loading, page, retry-error and login-error states. onCreate wires the views, the WebView
 * client and a DeepLinkPresenter that calls back through the ActivationView methods, and each
 * onStart attaches this view and calls load. showWarning loads the configured URL with the session
 * id. The client sends each page start to showTitle, which submits the URL to the presenter, and
 * errors to showDetails, where 401 or authentication errors refresh the presenter and other errors
 * become messages. showEmpty opens the login screen, whose result may finish the activity.
 */
package com.seltetor.now.android.ui.mobile.showmax;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.activation.ActivationPresenter;
import com.seltetor.now.android.activation.ActivationView;
import com.seltetor.now.android.activation.DeepLinkPresenter;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.widget.ErrorPanel;

import app.network.di.AnalyticsConfigHolder;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.HashMap;
import java.util.Map;

public class ShowmaxActivity extends BaseActivity implements ActivationView {

    /**
     * retryConfirmation shows load errors and its retry resets the presenter; loginConfirmation
     * shows the not-logged-in state and its retry opens the login screen.
     */
    ErrorPanel retryConfirmation;
    ErrorPanel loginConfirmation;

    private WebView webView;
    private CircularProgressBar loadingProgressBar;
    private ShowmaxWebViewClient webClient;
    private ActivationPresenter presenter;

    /**
     * A title is set on the action bar but then hidden with setDisplayShowTitleEnabled(false), and
     * the Up arrow it enables is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(Ids.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(Strings.nav_show_max));
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // After this null check the WebView is used without further checks, so the layout must
        // contain show_max_webview.
        webView = findViewById(Ids.show_max_webview);
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }

        webClient = new ShowmaxWebViewClient();
        webClient.setListener(ShowmaxActivity.this);
        webView.setWebViewClient(webClient);
        // onCreateWindow handles links that ask for a new window. Returning false means no window
        // is created, and the link may instead be opened outside the app.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                timber.log.Timber.d("onCreateWindow");
                String extra = "";
                WebView.HitTestResult result = view.getHitTestResult();
                // Known link targets open in an external app; otherwise ask the WebView for the focused href
                if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                            result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                            result.getType() == WebView.HitTestResult.PHONE_TYPE ||
                            result.getType() == WebView.HitTestResult.GEO_TYPE ||
                            result.getType() == WebView.HitTestResult.EMAIL_TYPE) {
                    // For these hit types getExtra holds the target, such as an anchor URL or a
                    // phone number, which openInBrowser wraps in an ACTION_VIEW intent.
                    extra = result.getExtra();
                    openInBrowser(extra);

                } else if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    // For an unknown hit type the href is fetched asynchronously. The WebView puts
                    // "url" into the message data and sends it to LinkMessageHandler, which opens
                    // it.
                    Handler handler = new LinkMessageHandler();
                    Message message = new Message();
                    message.setTarget(handler);
                    view.requestFocusNodeHref(message);
                }

                timber.log.Timber.d(
                            "onCreateWindow() called with: resultMsg = [%s], getHitTestResult = [%s], getExtra = [%s], resultMsg.getData().getString() = [%s] ",
                            resultMsg, view.getHitTestResult(), extra, resultMsg.getData().getString("url"));
                return false;
            }
        });
        webView.setSaveEnabled(true);

        WebSettings settings = webView.getSettings();

        // With JavaScript and DOM storage enabled the page can run scripts; zoom is off, and
        // settings are applied only when the WebView returns them.
        if (settings != null) {
            settings.setGeolocationEnabled(true);
            settings.setSaveFormData(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccessFromFileURLs(true);
        }
    }

    /**
     * This inner Handler is created on the main thread inside onCreateWindow, so handleMessage
     * runs on that thread and can start activities through the enclosing activity.
     */
    class LinkMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = msg.getData().getString("url");
            timber.log.Timber.d("Source = [%s]", url);

            // A message with an empty or missing url is logged and nothing is opened.
            if (StringUtils.isEmpty(url)) {
                timber.log.Timber.d("EmptySource");
            } else {
                openInBrowser(url);
            }
        }
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ShowmaxActivity.class));
    }

    /**
     * Any failure to start the view intent, such as no app handling the URI, is logged and
     * ignored, so a bad link leaves the page in place.
     */
    private void openInBrowser(String extra) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extra));
            startActivity(intent);
        } catch (Exception e) {
            timber.log.Timber.d("startBrowser() called with: exception = [%s]", e.getMessage());
        }
    }

    @Override public void showCode(String code) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(code));
        startActivity(intent);
    }

    @Override public int getActivityType() {
        return 1;
    }

    /**
     * showCancelled, showProgress, showError and showRetry each set the same four views: progress
     * bar, WebView and both panels. After any one of them, exactly one of these views is visible.
     */
    @Override public void showCancelled() {
        timber.log.Timber.d("showShowmaxPage() called ");
        loadingProgressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        retryConfirmation.hide();
        loginConfirmation.hide();
    }

    @Override public void showTitle(String title) {
        presenter.submit(title);
    }

    @Override public void showProgress() {
        timber.log.Timber.d("showLoading() called");
        loadingProgressBar.setVisibility(View.VISIBLE);
        // The WebView is made INVISIBLE, not GONE, so it keeps its place in the layout while the
        // spinner is shown.
        webView.setVisibility(View.INVISIBLE);
        retryConfirmation.hide();
        loginConfirmation.hide();
    }

    @Override public void showError(String errorMessage) {
        timber.log.Timber.d("showError() called with: errorMessage = [%s] ", errorMessage);
        loadingProgressBar.setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);
        loginConfirmation.hide();
        retryConfirmation.showError();
    }

    @Override public void showRetry() {
        timber.log.Timber.d("onLogout() called ");
        webView.setVisibility(View.INVISIBLE);
        loadingProgressBar.setVisibility(View.GONE);
        loginConfirmation.showError();
        retryConfirmation.hide();
    }

    /**
     * 401 comes from HTTP errors, and ERROR_AUTHENTICATION from the WebView. Both trigger a
     * presenter refresh instead of an error message.
     */
    @Override public void showDetails(int errorCode, String description, String failingUrl) {
        // Once finish has been called, errors neither show a panel nor start a refresh.
        if (isFinishing()) {
            return;
        }

        // The WebView error constants are negative while HTTP status codes are positive, so both
        // can share errorCode without clashing. For example, a 404 from the client's HTTP error
        // path reaches default and shows the default message with its reason phrase.
        if (errorCode == 401 || errorCode == WebViewClient.ERROR_AUTHENTICATION) {
            presenter.refresh();

        } else {
            timber.log.Timber.d(
                        "handleError() called with: errorCode = [%s], description = [%s], failingUrl = [%s]",
                        errorCode, description, failingUrl);
            String message;
    
            switch (errorCode) {
                // Host lookup and connect failures get the no-connection message.
                // Anything else shows the default message with the description.
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_CONNECT:
                    // The no-connection text comes from the AnalyticsConfigHolder config rather
                    // than from string resources.
                    message = AnalyticsConfigHolder.getConfig().getNoConnectionMessage();
                    break;
    
                case WebViewClient.ERROR_TIMEOUT:
                    message = getResources().getString(Strings.error_network_timeout);
                    break;
    
                default:
                    message = getResources().getString(Strings.error_default_message, description);
                    break;
            }
    
            showError(message);
        }
    }

    @Override public void showEmpty() {
        // LOGIN_REQUEST_CODE comes from BaseActivity, and the login result is handled in
        // onActivityResult.
        startActivityForResult(new Intent(this, ConnectLoginActivity.class), LOGIN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        timber.log.Timber.d(
                    "onActivityResult() called with: requestCode=[%s], resultCode = [%s], data = [%s]", requestCode, resultCode, data);

        // Cancelling login finishes this screen. RESULT_OK needs no branch, because returning to a
        // stopped activity runs onStart, which calls load again. Any other code shows the
        // description followed by the error code in brackets, for example "Bad login[denied]".
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode != RESULT_OK) {
                showError(data.getStringExtra("error_description") + "[" + data.getStringExtra("error") + "]");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timber.log.Timber.d("onCreate() called with: savedInstanceState = [%s]", savedInstanceState);

        setContentView(LayoutIds.activity_showmax);

        setupToolbar();

        View error = findViewById(Ids.showmax_retry_confirmation);
        View loginError = findViewById(Ids.showmax_login_confirmation);
        retryConfirmation = new ErrorPanel(error);
        loginConfirmation = new ErrorPanel(loginError);
        loginConfirmation.setRetryMessage(getString(Strings.self_service_not_logged_in));

        loadingProgressBar = findViewById(Ids.show_max_loading_progress);

        // setupWebView must run before the presenter is wired, because the retry listener uses
        // webClient and attachView can trigger callbacks that touch the WebView.
        setupWebView();

        presenter = new DeepLinkPresenter(getApplication(), AppComponents.getAppManager().getSessionManager());
        loginConfirmation.setRetryClickListener(v -> showEmpty());
        retryConfirmation.setRetryClickListener(view -> {
            // Resetting hideBackground lets the next finished page be made transparent again after
            // an error, before the presenter is reset.
            webClient.setHideBackground(false);
            presenter.reset();
        });
        // attachView is also called in every onStart, and onDestroy detaches the view.
        presenter.attachView(this);
        updateBackgroundImage();
    }

    @Override protected void onDestroy() {
        timber.log.Timber.d("onDestroy() called");
        // Clearing the listener stops the WebView client from calling into this activity after it
        // is destroyed; the presenter is detached before super.onDestroy.
        webClient.clearListener();
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override protected void onStart() {
        super.onStart();
        presenter.attachView(this);
        // load runs on every start, so coming back from the login screen or from the background
        // starts a new load.
        presenter.load();
        AppComponents.getAppManager().getAnalytics().setSection(null);
    }

    @Override public void showMessage(String message) {
        // The message argument is not used. The launch intent of a fixed installed package is
        // started, and nothing happens when that package is absent because
        // getLaunchIntentForPackage then returns null.
        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.showmax.app");
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
    }

    @Override public void showWarning(String sessionId) {
        timber.log.Timber.d("startLoadingShowmax() called with: sessionId = [%s]", sessionId);
        String url = AppComponents.getAppManager().createWebViewConfig().getValue() + "?access_token=" + sessionId;
        Map<String, String> header = new HashMap<>();
        header.put("X-Access-Token", sessionId);
        webClient.setHideBackground(false);
        webView.loadUrl(url, header);
    }
}
