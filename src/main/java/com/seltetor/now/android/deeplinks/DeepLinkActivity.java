/*
 * Entry screen for incoming links. With a logged-in session it routes the intent through
 * DeepLinkDelegate; otherwise it opens SplashActivity for a result and continues from
 * onActivityResult. A failed route falls back to Firebase Dynamic Links, which may replace the
 * intent's data before routing is tried again. After two fallback attempts it gives up and opens
 * the splash screen instead.
 */
package com.seltetor.now.android.deeplinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.deeplinkdispatch.DeepLinkResult;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.MobileDeepLinkParser;
import com.seltetor.now.android.ui.splash.SplashActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.note.stopwatch.R;
import app.network.di.NetworkModule;

public class DeepLinkActivity extends AppCompatActivity {

  /**
   * Matches the splash screen's result to this request in onActivityResult.
   */
  private static final int LOGIN_REQUEST_CODE = 5432;

  /**
   * Counts dynamic-link fetches across the callbacks that loop back into dispatchDeepLink. It is
   * not saved in the state bundle, so a recreated activity starts again at zero.
   */
  private int retryCount;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    timber.log.Timber.d("Deep Link Activity started.");

    if (AppComponents.getAppManager().getSession().isLoggedIn()) {
      dispatchDeepLink();
    } else {
      launchLogin();
    }
  }

  private void launchLogin() {
    Intent intent = new Intent(this, SplashActivity.class);
    intent.putExtra("is_deep_link_flag", true);
    startActivityForResult(intent, LOGIN_REQUEST_CODE);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == LOGIN_REQUEST_CODE) {
      switch (resultCode) {
        case RESULT_OK:
          timber.log.Timber.i("STATE_LOGIN_SUCCESS");
          dispatchDeepLink();
          break;
        // A result code of 2 is handled as a login error. When data is present, its error extra is
        // formatted into the message.
        case 2:
          timber.log.Timber.i("STATE_LOGIN_ERROR");
          if (data != null) {
            String errorMessage = data.getStringExtra("error");
            showLoginError(getString(R.string.login_error_with_error_code, errorMessage));
          } else {
            showLoginError(getString(R.string.login_error));
          }
          break;
        case RESULT_CANCELED:
          timber.log.Timber.i("STATE_LOGIN_CANCELLED");
          //silently finish the deep link here
          finish();
          break;
      }
    }
  }

  private void showLoginError(String msg) {
    timber.log.Timber.e("Error logging in (DeepLink Dispatcher): %s", msg);
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    finish();
  }

  private void dispatchDeepLink() {

    // A logged-in session with a null or empty access token still goes back through login, since
    // TextUtils.isEmpty covers both.
    if (TextUtils.isEmpty(AppComponents.getAppManager().getSessionManager().getAccessToken())) {
      launchLogin();
      return;
    }

    // A new delegate is built on each call and tries DeepLinkParser before MobileDeepLinkParser
    // against the current intent.
    DeepLinkResult result = new DeepLinkDelegate(
        new DeepLinkParser(), new MobileDeepLinkParser()).dispatchFrom(this);
    if (!result.isSuccessful()) {
      timber.log.Timber.i("Deep link unsuccessful: %s", result.error());
      handleDynamicLink();
    } else {
      timber.log.Timber.d("Deeplink: [%s]", result.uriString());
      finish();
    }
  }

  private void finishWithSplash() {
    SplashActivity.launch(this);
    finish();
  }

  private void handleDynamicLink() {
    // Trace: the first failure sees 0, fetches, and sets the count to 1. The second sees 1 and
    // sets it to 2. The third sees 2 and opens the splash screen, so at most two fetches happen.
    if (retryCount >= 2) {
      finishWithSplash();
      return;
    }
    retryCount++;

    FirebaseDynamicLinks firebaseDynamicLinks = FirebaseDynamicLinks.getInstance();
    Task<PendingDynamicLinkData> dynamicLinkTask = firebaseDynamicLinks.getDynamicLink(getIntent());

    dynamicLinkTask.addOnSuccessListener(this, data -> {
      Uri deeplink = null;
      if (data != null) {
        deeplink = data.getLink();
      }

      // With no link data, the unchanged intent is dispatched again, and a second failure uses up
      // another retry.
      Intent intent = getIntent();
      if (deeplink != null) {
        timber.log.Timber.d("DynamicDeeplink: [%s]", deeplink.toString());
        intent.setData(deeplink);
      }
      setIntent(intent);

      dispatchDeepLink();
    });


    dynamicLinkTask.addOnFailureListener(this, e -> {
      finishWithSplash();
      timber.log.Timber.e(e, "Error when handling dynamic link");
    });
  }
}
