/*
 * WebViewClient that forwards page events to an ActivationView listener: each page start goes to
 * showTitle with its URL, and WebView errors and main-frame HTTP errors go to showDetails. When a
 * page finishes, a JavaScript snippet makes the document background transparent unless an error
 * has set hideBackground since the last reset. The owning activity sets and clears the listener,
 * and each forwarding callback checks it for null first.
 */
package com.seltetor.now.android.ui.mobile.showmax;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltetor.now.android.activation.ActivationView;

public class ShowmaxWebViewClient extends WebViewClient {

    private ActivationView listener;
    /**
     * Set to true by any error reported here and set back to false by the activity before it loads
     * or retries.
     */
    private boolean hideBackground = false;

    private String uriToString(Uri uri) {
        return uri != null ? uri.toString() : null;
    }

    public void setListener(ActivationView listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setHideBackground(boolean hideBackground) {
        this.hideBackground = hideBackground;
    }

    @Override public void onPageFinished(WebView view, String url) {
        timber.log.Timber.d("onPageFinished() called with: view = [%s], url = [%s]", view, url);

        // A transparent document background lets the WebView's own transparent background, and
        // whatever lies behind it in the activity, show through the page.
        if (listener != null && !hideBackground) {
            view.loadUrl("javascript:{document.documentElement.style.backgroundColor = \"transparent\";void(0);}");
        }
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        timber.log.Timber.d("onPageStarted() called with: view = [%s], url = [%s], favicon = [%s]", view, url, favicon);
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.showTitle(url);
        }
    }

    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        timber.log.Timber.d(
                    "onReceivedError() called with: view = [%s], errorCode = [%s], description = [%s], failingUrl = [%s]", view, errorCode, description, failingUrl);

        // The flag is set before the listener is notified, so a page that finishes after an error
        // keeps its own background.
        hideBackground = true;

        if (listener != null) {
            listener.showDetails(errorCode, description, failingUrl);
        }
    }

    @TargetApi(21)
    @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        timber.log.Timber.d(
                    "onReceivedHttpError() called with: view = [%s], request = [%s], error = [%s]", view, request, errorResponse);

        // Only main-frame failures are forwarded, so a failing image or script does not replace
        // the page with an error. The HTTP status code is passed as errorCode; a 401, for example,
        // makes the activity refresh its presenter.
        if (request.isForMainFrame()) {
            // Going through onReceivedError means HTTP errors also set hideBackground, and
            // uriToString turns a missing request URL into null.
            onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), uriToString(request.getUrl()));
        }
    }
}
