/*
 * Runs a one-time-code login screen driven by the state stream of OtpLoginViewModel. onCreate
 * binds the views, wires the error panel's retry to startLogin, then observes the state. Each
 * emission either finishes the activity with a result code or switches the screen between the
 * progress bar, the code prompts and the error panel. showProgress and showError both go through
 * setControlsVisible, so the prompts and the progress bar are never shown together.
 */
package com.seltetor.now.android.ui.leanback.authentication;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.pojos.OtpLoginItem;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.viewmodels.OtpLoginViewModel;

public class LoginActivity extends FragmentActivity {
  private TextView otpText, promptMessage, promptMessage2, promptMessage3, otpUrlText;
  private ProgressBar progressBar;
  private ErrorPanel errorPanel;

  /**
   * Leaves only the error panel visible by hiding the prompts and the spinner; it relies on the
   * views bound in onCreate.
   */
  private void showError(Throwable e) {
    ErrorHandler.applyErrorPanel(this, e, errorPanel);
    setControlsVisible(false);
    progressBar.setVisibility(View.INVISIBLE);
  }

  /**
   * Progress and prompts are mutually exclusive here, and any call, even with false, also hides a
   * previously shown error panel.
   */
  private void showProgress(boolean show) {
    progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    setControlsVisible(!show);
    errorPanel.hide();
  }

  private void setControlsVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.INVISIBLE;
    promptMessage3.setVisibility(visibility);
    promptMessage2.setVisibility(visibility);
    promptMessage.setVisibility(visibility);
    otpText.setVisibility(visibility);
    otpUrlText.setVisibility(visibility);
  }

  @Override
  public void onBackPressed() {
    // Cancelling returns the launching intent unchanged, so the caller can tell a back press from
    // a successful login.
    setResult(RESULT_CANCELED, getIntent());
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(LayoutRes.activity_login);

    OtpLoginViewModel loginViewModel = new ViewModelProvider(this).get(OtpLoginViewModel.class);

    final View errorView = findViewById(IdRes.tv_otp_login_retry_screen);
    errorPanel = new ErrorPanel(errorView);
    // Retry asks the view model to start over; the state observer below then redraws the screen as
    // the new states arrive.
    errorPanel.setRetryClickListener(view -> loginViewModel.startLogin());
    progressBar = findViewById(IdRes.tv_login_otp_progress);
    otpText = findViewById(IdRes.tv_login_otp_text);
    promptMessage = findViewById(IdRes.tv_login_prompt_message);
    promptMessage2 = findViewById(IdRes.tv_login_prompt_message_2);
    promptMessage3 = findViewById(IdRes.tv_login_prompt_message_3);
    otpUrlText = findViewById(IdRes.tv_login_otp_url_text);
    otpUrlText.setText(getString(StringRes.tv_login_otp_url));

    loginViewModel
        .getState()
        .observe(
            this,
            it -> {
              Throwable error = it.getException();
              OtpLoginItem otpLoginItem = it.getData();

              // An error wins over data in the same emission; when both are null the activity
              // finishes with result code 2, which is neither RESULT_OK nor RESULT_CANCELED.
              if (error != null) {
                showError(error);
              } else if (otpLoginItem != null) {
                int state = otpLoginItem.getLoginState();

                // State 2 finishes with RESULT_OK, 4 shows the spinner and 3 shows the code
                // carried by the item; any other value leaves the screen as it is.
                if (state == 2) {
                  setResult(RESULT_OK, getIntent());
                  finish();
                } else if (state == 4) {
                  showProgress(true);
                } else if (state == 3) {
                  String otpCode = otpLoginItem.getOtpCode();
                  showProgress(false);
                  otpText.setText(otpCode);
                }
              } else {
                // No login item and no error
                setResult(2, getIntent());
                finish();
              }
            });
  }
}
