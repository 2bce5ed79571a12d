/*
 * Shows a web portal inside a WebView and acts as the ConnectView for a ConnectPresenter, whose
 * callbacks switch the screen between a progress spinner, the page, a retry panel and a login
 * panel. On every start the activity asks the presenter for credentials. When showCredentials
 * delivers a session id, the configured portal URL is loaded with that id as a request header.
 * SelfServiceWebViewClient reports page completion and load errors back here, and downloads
 * started by the page are handed to the presenter. Login runs in ConnectLoginActivity and its
 * result comes back through onActivityResult.
 */
package com.seltetor.now.android.ui.mobile.selfservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.Constants;
import com.seltetor.now.android.connect.ConnectPresenter;
import com.seltetor.now.android.connect.ConnectPresenterImpl;
import com.seltetor.now.android.connect.ConnectView;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.IntentUtils;
import com.google.android.material.snackbar.Snackbar;

import app.network.di.AnalyticsConfigHolder;
import common.ui.resources.values.AppStrings;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;
import pub.devrel.easypermissions.EasyPermissions;

public class SelfServiceActivity extends BaseActivity implements ConnectView, EasyPermissions.PermissionCallbacks {

  private CircularProgressBar loadingProgress;
  private WebView webView;
  /**
   * Shares a hasError flag with this activity, which clears it before each new load or retry so
   * that a finished page can be revealed again.
   */
  private SelfServiceWebViewClient webViewClient;
  /**
   * The retry panel shows fetch and load errors. Its button clears the client's error flag and
   * restarts the presenter.
   */
  ErrorPanel retryConfirmation;
  /**
   * The login panel has a fixed not-logged-in message, set once in onCreate. Its button opens the
   * login screen.
   */
  ErrorPanel loginConfirmation;
  /**
   * Built and attached in onCreate and detached in onDestroy. The WebView's download listener
   * reads it only when a download starts.
   */
  private ConnectPresenter presenter;

  public static void start(Context context) {
    context.startActivity(new Intent(context, SelfServiceActivity.class));
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void setupWebView() {
    // Remote debugging of WebView content is switched on only when the app's FLAG_DEBUGGABLE bit
    // is set. The call is static, so it applies to every WebView in the process.
    WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

    webView = findViewById(Ids.self_service_webview);

    if(webView != null) {
      // A transparent background, together with the script that onPageFinished injects, lets the
      // activity's background image show behind the page.
      webView.setBackgroundColor(0);
    }

    // The client gets the same self-service config whose redirect URL prefix it intercepts. It is
    // attached to this activity so it can report page finish and errors.
    webViewClient = new SelfServiceWebViewClient(AppComponents.getAppManager().getSelfServiceConfig());
    webViewClient.attachView(this);

    webView.setWebViewClient(webViewClient);
    webView.setSaveEnabled(true);
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Timber.d("onDownloadStart() called with: url = [%s], userAgent = [%s], contentDisposition = [%s], mimetype = [%s], contentLength = [%s]", url, userAgent, contentDisposition, mimetype, contentLength);
        // Passes the download's URL, MIME type, content disposition and a localized description to
        // the presenter, which reports back through showActivationSuccess or showActivationError.
        presenter.activateDevice(url, mimetype, contentDisposition, getString(Strings.self_service_pdf_description));
      }
    });
    final WebSettings settings = webView.getSettings();
    if(settings != null) {
      settings.setGeolocationEnabled(true);
      settings.setSaveFormData(true);
      settings.setSupportZoom(false);
      settings.setBuiltInZoomControls(false);
      settings.setJavaScriptEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setAllowFileAccessFromFileURLs(false);
    }
  }

  /**
   * Uses the layout's toolbar as the action bar only when one exists. The up button it enables is
   * handled in onOptionsItemSelected as a back press.
   */
  private void setupToolbar() {
     Toolbar mToolbar = findViewById(Ids.toolbar);
     if (mToolbar != null) {
       setSupportActionBar(mToolbar);
     }
     ActionBar supportActionBar = getSupportActionBar();
     if (supportActionBar != null) {
      supportActionBar.setTitle(getString(Strings.nav_self_service));
       supportActionBar.setHomeButtonEnabled(true);
       supportActionBar.setDisplayHomeAsUpEnabled(true);
       supportActionBar.setDisplayShowHomeEnabled(true);
       supportActionBar.setDisplayShowTitleEnabled(false);
     } 
  }

  @Override
  public void showDeviceLimitReached() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(Strings.self_service_download_manager_not_enabled_heading)).setMessage(Strings.self_service_download_manager_message_body);
    builder.setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        startActivity(IntentUtils.getDownloadManagerSettingsIntent(SelfServiceActivity.this));
      }
    }).setCancelable(true);
    builder.setNegativeButton(getString(Strings.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  @Override
  public void hideProgress() {
    Timber.d("showSelfServicePage() called");
    loadingProgress.setVisibility(View.GONE);
    webView.setVisibility(View.VISIBLE);
    retryConfirmation.hide();
    loginConfirmation.hide();
  }

  @Override
  public int getActivityType() {
    return 1;
  }

  @Override
  public void showProgress() {
    Timber.d("showLoading() called");
    loadingProgress.setVisibility(View.VISIBLE);
    // INVISIBLE rather than GONE keeps the WebView in the layout while the spinner shows.
    webView.setVisibility(View.INVISIBLE);
    retryConfirmation.hide();
    loginConfirmation.hide();
  }

  @Override
  public void showFetchError(final String errorMessage) {
    Timber.d("showError() called with: errorMessage = [%s] ", errorMessage);

    loadingProgress.setVisibility(View.GONE);
    webView.setVisibility(View.INVISIBLE);
    loginConfirmation.hide();
    retryConfirmation.setRetryMessage(errorMessage);
    retryConfirmation.showError();
  }

  @Override
  public void showCredentialsInvalid() {
    Timber.d("onLogout() called");

    // Shows the login panel, whose message was set in onCreate, in place of the page.
    webView.setVisibility(View.INVISIBLE);
    loadingProgress.setVisibility(View.GONE);
    loginConfirmation.showError();
    retryConfirmation.hide();
  }

  @Override
  public void showNetworkError() {
    Timber.d("askForDownloadPermission()");

    // Asks for the storage permissions with a rationale. EasyPermissions reports the outcome to
    // onPermissionsGranted or onPermissionsDenied.
    EasyPermissions.requestPermissions(this, getString(Strings.rationale_self_service_storage_permission), 23, Constants.storagePermissions);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    /** NOOP **/
  }

  @Override
  public void showDeviceDetails(int errorCode, String description, String failingUrl) {
    if (isFinishing()) {
      return;
    }

    // unauthorized: let the presenter refresh the credentials
    if (errorCode == 401 || errorCode == WebViewClient.ERROR_AUTHENTICATION) {
      // No message is shown here; the presenter decides what follows, for example showCredentials
      // or showCredentialsInvalid.
      presenter.refresh();
      return;
    }

    Timber.d("handleError() called with: errorCode = [%s], description = [%s], failingUrl = [%s]", errorCode, description, failingUrl);
    String message;
    switch (errorCode) {
      case WebViewClient.ERROR_TIMEOUT:
        message = getResources().getString(Strings.error_network_timeout);
        break;
      case WebViewClient.ERROR_CONNECT:
      case WebViewClient.ERROR_HOST_LOOKUP:
        message = AnalyticsConfigHolder.provideStringProvider().getNoConnectionMessage();
        break;
      default:
        message = getResources().getString(Strings.error_default_message, description);
        break;
    }

    showFetchError(message);
  }

  @Override
  public void showActivationSuccess() {
    // The snackbar is anchored on the WebView, so it needs a view that already exists.
    Snackbar.make(webView, Strings.self_service_download_started, Snackbar.LENGTH_LONG)
        .show();
  }

  @Override
  public void showNotLoggedIn() {
    // Also used by the login panel's button. The result is matched by its request code in
    // onActivityResult.
    startActivityForResult(new Intent(this, ConnectLoginActivity.class), LOGIN_REQUEST_CODE);
  }

  @Override
  public void showActivationError(String errorMessage) {
    Snackbar.make(webView, errorMessage, Snackbar.LENGTH_LONG).show();
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(AppStrings.required_runtime_permissions));
    builder.setMessage(AppStrings.rationale_self_service_storage_permission);
    builder.setPositiveButton(AppStrings.ok, (dialog, which) -> {
      Intent intent = new Intent();
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", getPackageName(), null));
      startActivity(intent);
    });
    builder.create().show();
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    Timber.d("onActivityResult() called with: requestCode = [%s], resultCode = [%s], data = [%s]", requestCode, resultCode, data);

    if (requestCode == LOGIN_REQUEST_CODE) {
      switch (resultCode) {
        case RESULT_OK:
          // do nothing, will refresh on onStart()
          break;
        case RESULT_CANCELED:
          // kill activity if user cancelled login
          finish();
          break;
        default:
          // must have failed
          final String errorDescription = data.getStringExtra("error_description");
          final String error = data.getStringExtra("error");
          showFetchError(errorDescription + "[" + error + "]");
      }
    } else {
      // Other request codes, such as permission requests, go to the base class.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Timber.d("onConfigurationChanged() called with: newConfig = [%s]", newConfig);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Timber.d("onCreate() called with: savedInstanceState = [%s]", savedInstanceState);

    setContentView(LayoutIds.activity_selfservice);

    setupToolbar(); 

    final View retryView = findViewById(Ids.self_service_retry_confirmation);
    final View loginView = findViewById(Ids.self_service_login_confirmation);

    retryConfirmation = new ErrorPanel(retryView);
    loginConfirmation = new ErrorPanel(loginView);
    loginConfirmation.setRetryMessage(getString(Strings.self_service_not_logged_in));
    loadingProgress = findViewById(Ids.self_service_loading_progress);

    setupWebView();

    presenter = new ConnectPresenterImpl(
        AppComponents.getAppManager().getLoginManager(),
        AppComponents.getAppManager().createDownloadRepository(getApplicationContext()),
        AppComponents.getAppManager().createPermissionChecker(this),
        AnalyticsConfigHolder.provideDeviceInfoService()
    );

    loginConfirmation.setRetryClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        showNotLoggedIn();
      }
    });

    retryConfirmation.setRetryClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // The error flag is cleared before restarting; otherwise onPageFinished would keep leaving
        // the spinner or panel in place after a successful retry.
        webViewClient.setHasError(false);
        presenter.restart();
      }
    });

    presenter.attachView(this);

    updateBackgroundImage();
  }

  @Override
  protected void onDestroy() {
    Timber.d("onDestroy() called");

    webViewClient.detachView();
    presenter.detachView();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStart() {
    super.onStart();

    AppComponents.getAppManager().getAnalytics().trackScreen("Acme Portal");

    presenter.fetchCredentials();
  }

  @Override
  public void showCredentials(String sessionId) {
    Timber.d("startLoadingSelfService() called with: sessionId = [%s]", sessionId);

    HashMap<String, String> headers = new HashMap<>();
    headers.put("X-Access-Token", sessionId);
    webViewClient.setHasError(false);
    webView.loadUrl(AppComponents.getAppManager().getSelfServiceConfig().getUrl(), headers);
  }
}
