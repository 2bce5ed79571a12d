/*
 * Lets the user type a five-character one-time code and shows the outcome of verifying it. An
 * input filter uppercases the entry, and a text watcher calls OtpViewModel.verifyOtp once the text
 * length reaches five. The activity observes deviceState and picks one of three displays. With
 * neither data nor exception, it shows progress and hides the entry. With an exception, it shows
 * an error toast and the entry again. With data, it shows the close button and success text if the
 * device message is empty; otherwise it shows the entry again and toasts the message.
 */
package com.seltetor.now.android.ui.mobile.settings

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.ui.mobile.Ids
import com.seltetor.now.android.ui.mobile.LayoutIds
import com.seltetor.now.android.ui.mobile.Strings
import com.seltetor.now.android.ui.widget.OtpEntryEditText

class OtpVerificationActivity : AppCompatActivity() {

    private lateinit var progressbar: ProgressBar
    /**
     * The lazy delegate creates the view model on first use, through a Factory that hands it the
     * loginRepository from AppComponents.
     */
    private val viewModel: OtpViewModel by lazy {
        ViewModelProvider(
            this,
            OtpViewModel.Factory(AppComponents.getInstance().loginRepository)
        ).get(OtpViewModel::class.java)
    }

    private fun observeLoginState() {
        viewModel.deviceState.observe(this, Observer { state ->
            if (state.data != null) {
                val device = state.data!!
                showProgress(false)
                // TextUtils.isEmpty is true for both null and "", so only a device without any
                // message counts as success.
                if (TextUtils.isEmpty(device.message)) {
                    findViewById<Button>(Ids.otp_login_close).visibility = View.VISIBLE
                    findViewById<TextView>(Ids.otp_login_success).visibility = View.VISIBLE
                } else {
                    setLoginContentVisible(true)
                    Toast.makeText(this, device.message, Toast.LENGTH_SHORT).show()
                }
            } else if (state.exception != null) {
                setLoginContentVisible(true)
                showProgress(false)
                Toast.makeText(
                    this,
                    Strings.otp_login_error,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // This branch matches the loading state that verifyOtp sets before its request
                // starts.
                showProgress(true)
                setLoginContentVisible(false)
            }
        })
    }

    private fun setLoginContentVisible(flag: Boolean) {
        when {
            flag -> findViewById<Group>(Ids.otp_login_content).visibility = View.VISIBLE
            flag == false -> findViewById<Group>(Ids.otp_login_content).visibility = View.GONE
            else -> return
        }
    }

    private fun showProgress(flag: Boolean) {
        when {
            flag -> progressbar.visibility = View.VISIBLE
            flag == false -> progressbar.visibility = View.GONE
            else -> return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppComponents.getInstance().getAnalytics().onActivityCreated()

        setContentView(LayoutIds.activity_otp_verification)
        // progressbar must be assigned before observeLoginState runs, because showProgress reads
        // this lateinit field.
        progressbar = findViewById(Ids.circular_progress_bar)

        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Verify as soon as all five characters are entered
                when {
                    // The check fires whenever the length becomes exactly five. Deleting a
                    // character and typing it again sends a new verification.
                    s?.length == 5 -> {
                        AppComponents.getInstance().getAnalytics().onOtpComplete()
                        viewModel.verifyOtp(s.toString())
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }

        // Using += builds a new filter array with AllCaps appended, so the filters already set on
        // the view are kept. The watcher therefore sees uppercase text.
        findViewById<OtpEntryEditText>(Ids.otp_login_entry).filters += InputFilter.AllCaps()
        findViewById<OtpEntryEditText>(Ids.otp_login_entry).addTextChangedListener(textWatcher)
        findViewById<OtpEntryEditText>(Ids.otp_login_entry).requestFocus()
        // This asks for the soft keyboard to be shown when the window gets focus, so the user can
        // type into the focused entry at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        findViewById<Button>(Ids.otp_login_close).setOnClickListener {
            AppComponents.getInstance().getAnalytics().trackEvent("", "Close", "Log into TV")
            finish()
        }
        // Observation starts after the views and progressbar are set up. LiveData delivers any
        // current value right away.
        observeLoginState()
    }
}
