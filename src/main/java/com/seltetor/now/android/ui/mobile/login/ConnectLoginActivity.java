/*
 * Runs the login screen. It hosts a retained login fragment under the tag loginFrag and gives it a
 * callback that turns the web login's final redirect into an activity result. On success the
 * response URL is parsed into user info, which is saved and returned with RESULT_OK, and a
 * playback event is posted. On failure the result is RESULT_CANCELED for login_required and code 2
 * otherwise. Back and Up both go through handleBackPressed. Every outcome also wakes one thread
 * waiting on the shared result holder.
 */
package com.seltetor.now.android.ui.mobile.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seltetor.now.android.ui.mobile.login.callback.LoginCallback;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;
import com.startapp.sdk.adsbase.StartAppAd;

import app.events.EventBus;
import app.events.PlaybackEvent;
import app.security.AuthUtils;
import app.security.JwtUtils;

import app.connect.res.LayoutResources;
import app.connect.res.LoginIdResources;
import app.connect.res.LoginStringResources;

import java.util.HashMap;

import timber.log.Timber;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.lang.JoseException;

public class ConnectLoginActivity extends AppCompatActivity {

    /**
     * notify is called while holding the holder's monitor, as Object.notify requires. One thread
     * waiting on the holder then wakes after the result is delivered.
     */
    private void notifyResult(int resultCode) {
        synchronized (LoginResultHolder.getInstance()) {
            LoginResultHolder.getInstance().deliverResult(resultCode);
            LoginResultHolder.getInstance().notify();
        }
    }

    /**
     * Display confirmation dialog
     */
    private void showQuitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getString(LoginStringResources.quit_registration));
        dialog.setMessage(getString(LoginStringResources.quit_registration_are_you_sure));
        // Quit confirms and cancels the login; the negative button only closes the dialog and
        // leaves the login page open.
        dialog.setPositiveButton(getString(LoginStringResources.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (null != dialogInterface) {
                    dialogInterface.dismiss();
                }

                cancelLogin();
            }
        });

        dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (null != dialogInterface) {
                    dialogInterface.dismiss();
                }
            }
        });

        dialog.show();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ConnectLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * If no fragment has the tag, or it is not a LoginFragment, the login is cancelled without
     * asking; otherwise the fragment decides whether to confirm first.
     */
    public void handleBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentByTag("loginFrag");
        if (frag instanceof LoginFragment) {
            LoginFragment loginFragment = (LoginFragment) frag;
            if (loginFragment.canExitWithoutConfirm()) {
                cancelLogin();
            } else {
                showQuitDialog();
            }
        } else {
            cancelLogin();
        }
    }

    /**
     * Cancel login operation and notify any listeners
     */
    public void cancelLogin() {
        setResult(RESULT_CANCELED);
        notifyResult(RESULT_CANCELED);
        AuthUtils.clearCookies();
        finish();
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate");
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.connect_lite_activity_main);

        // Set up the toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(LoginStringResources.login_heading);
        }

        LoginFragment loginFragment;
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the retained fragment is found by its tag and reused, so a second one
        // is not added to the frame.
        Object loginFragObj = fm.findFragmentByTag("loginFrag");
        if (loginFragObj == null) {
            loginFragment = LoginFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(LoginIdResources.lccLoginFrame, loginFragment, "loginFrag");
            ft.commit();
        } else {
            loginFragment = (LoginFragment) loginFragObj;
        }

        // The callback is set on every onCreate, so a reused fragment reports to this activity
        // rather than a destroyed one. The commit above runs later, so a new fragment already
        // holds the callback when onCreateView passes it to the web client.
        loginFragment.setLoginCallback(new LoginCallback() {
            @Override
            public void onSuccessfulAuthentication(String responseUrl) {
                Timber.d("onSuccessfulAuthentication");
                try {
                    HashMap<String, String> userInfo = JwtUtils.parseOpenIdResponse(responseUrl);
                    new SharedPreferencesUserSession(ConnectLoginActivity.this).saveUserInfo(userInfo);

                    // finish does not end this method, so the waiter is still woken and the event
                    // is still posted after it.
                    setResult(RESULT_OK, getIntent());
                    finish();
                    notifyResult(RESULT_OK);
                    EventBus.getInstance().post(new PlaybackEvent());
                } catch (InvalidJwtException | JoseException ex) {
                    Timber.e(ex, "Failed to decode jwt exception:");
                    onFailAuthentication("jwt_verification_failed",
                            ex.getMessage(), null);
                }
            }

            @Override
            public void onFailAuthentication(String errorCode, String errorDescription, String redirectUrl) {
                Timber.d("onFailAuthentication");

                // The error and its description are added to the launching intent, which is then
                // returned as the result data.
                Intent data = getIntent();
                data.putExtra("error", errorCode);
                data.putExtra("error_description", errorDescription);
                // Example: login_required, in any letter case, gives RESULT_CANCELED; any other
                // code gives 2.
                if (errorCode.equalsIgnoreCase("login_required")) {
                    setResult(RESULT_CANCELED, data);
                    notifyResult(RESULT_CANCELED);
                } else {
                    setResult(2, data);
                    notifyResult(2);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The Up arrow follows the same confirm-or-cancel path as the back key.
            case android.R.id.home: {
                handleBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        Timber.d("onPause");
        super.onPause();
        // An ad is requested every time the activity pauses.
        StartAppAd.showAd(this);
    }

    @Override
    protected void onResume() {
        Timber.d("onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Timber.d("onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Timber.d("onStop");
        super.onStop();
    }
}
