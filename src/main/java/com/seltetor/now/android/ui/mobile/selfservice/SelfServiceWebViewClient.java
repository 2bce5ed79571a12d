/*
 * WebViewClient for the portal page that forwards load results to an attached ConnectView. A
 * hasError flag, set by any main-frame error or by a redirect, stops onPageFinished from revealing
 * the page until the activity clears it with setHasError(false). URLs starting with the config's
 * redirect URL are not loaded; their query parameters become an error report. Main-frame HTTP
 * errors go through onReceivedError carrying their status code.
 */
package com.seltetor.now.android.ui.mobile.selfservice;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltetor.now.android.config.SelfServiceConfig;
import com.seltetor.now.android.connect.ConnectView;

import timber.log.Timber;
class SelfServiceWebViewClient extends WebViewClient {

  private final SelfServiceConfig config;
  private ConnectView connectView;
  /**
   * Set on error or redirect, and cleared only from outside through setHasError.
   */
  private boolean hasError = false;

  SelfServiceWebViewClient(SelfServiceConfig config) {
    this.config = config;
  }

  private String uriToString(final Uri uri) {
    return uri != null ? uri.toString() : null;
  }

  // the redirect URL carries the result in its errorCode and errorDescription query parameters
  private void handleRedirect(final String url) {
    final Uri uri = Uri.parse(url);

    final String parsedErrorCode = uri.getQueryParameter("errorCode");
    final Integer errorCode = parseErrorCode(parsedErrorCode);

    final String errorDescription = uri.getQueryParameter("errorDescription");

    if (connectView != null) {
      connectView.showDeviceDetails(
          errorCode == null ? -1 : errorCode,
          errorDescription,
          null
      );
    }

    hasError = true;
  }

  private Integer parseErrorCode(String parsedErrorCode) {
    Integer errorCode = null;
    try {
      // Integer.parseInt throws NumberFormatException for null as well, so a missing parameter
      // also yields null.
      errorCode = Integer.parseInt(parsedErrorCode);
    } catch (final NumberFormatException e) {
      // not a number, leave it null
    }
    return errorCode;
  }

  public void attachView(ConnectView connectView) {
    this.connectView = connectView;
  }

  public void detachView() {
    this.connectView = null;
  }

  public void setHasError(boolean hasError) {
    this.hasError = hasError;
  }

  @Override
  public void onPageFinished(final WebView view, final String url) {
    Timber.d("onPageFinished() called with: view = [%s], url = [%s]", view, url);

    if (connectView != null && !hasError) {
      // Makes the document's root background transparent to match the WebView's transparent
      // background. This runs only when the view is attached and no error is flagged.
      view.loadUrl("javascript:{document.documentElement.style.backgroundColor = \"transparent\";void(0);}");
      connectView.hideProgress();
    }
  }

  @Override
  public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    Timber.d("onPageStarted() called with: view = [%s], url = [%s], favicon = [%s]", view, url, favicon);
  }

  @Override
  public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
    Timber.d("onReceivedError() called with: view = [%s], errorCode = [%s], description = [%s], failingUrl = [%s]", view, errorCode, description, failingUrl);

    // The flag is set before the view is called, so a later onPageFinished for the same load is
    // suppressed.
    hasError = true;
    if (connectView != null) {
      connectView.showDeviceDetails(errorCode, description, failingUrl);
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse error) {
    super.onReceivedHttpError(view, request, error);
    Timber.d("onReceivedHttpError() called with: view = [%s], request = [%s], error = [%s]", view, request, error);
    // Only main-frame responses count; failing sub-resources such as images are ignored. The HTTP
    // status code, for example 401, becomes the error code.
    if (request.isForMainFrame()) {
      onReceivedError(view, error.getStatusCode(), error.getReasonPhrase(), uriToString(request.getUrl()));
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    Timber.d("shouldOverrideUrlLoading() called with: view = [%s], url = [%s]", view, url);
    // Prefix match on the configured redirect URL. Returning true stops the WebView from loading
    // that URL.
    if (url.startsWith(config.getRedirectUrl())) {
      handleRedirect(url);
      return true;
    }

    return super.shouldOverrideUrlLoading(view, url);
  }
}
