/*
 * Collects a four-digit kids PIN through four one-character fields and passes it to
 * KidsPinViewModel, which reads the entry according to an intent flag. Callers open the screen
 * through start or startForResult with a title and a flag extra. Each keystroke moves focus
 * forward and tries to submit the joined digits. The view model answers through its result
 * LiveData, which either shows a toast or finishes the screen with RESULT_OK. The forgot-PIN
 * button and the reset flag go through ConnectLoginActivity, and an OK result from it switches the
 * view model to its post-login flag.
 */
package com.seltetor.now.android.ui.mobile.settings.kids

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.seltetor.now.android.ui.mobile.BaseActivity
import com.seltetor.now.android.ui.mobile.KidsSettingsViewModelFactory
import com.seltetor.now.android.ui.mobile.Strings
import com.seltetor.now.android.ui.mobile.bindings.KidsPinBinding
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity

class KidsPinActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity?, title: String, intentFlag: String) {
            if (activity != null) {
                val intent = Intent(activity, KidsPinActivity::class.java)
                intent.putExtra("kids_pin_screen_title", title)
                intent.putExtra("kids_pin_intent_flag", intentFlag)
                activity.startActivity(intent)
            }
        }

        @JvmStatic
        fun startForResult(activity: Activity?, title: String, intentFlag: String, launcher: ActivityResultLauncher<Intent>) {
            if (activity != null) {
                val intent = Intent(activity, KidsPinActivity::class.java)
                intent.putExtra("kids_pin_screen_title", title)
                intent.putExtra("kids_pin_intent_flag", intentFlag)
                launcher.launch(intent)
            }
        }
    }

    private lateinit var binding: KidsPinBinding
    private lateinit var viewModelFactory: KidsSettingsViewModelFactory
    private lateinit var viewModel: KidsPinViewModel
    private lateinit var view: View

    private lateinit var toolbarTitle: String
    private var intentFlag: String = ""
    /**
     * True when onCreate runs with saved state, so the reset flow does not launch login a second
     * time after a configuration change.
     */
    private var isRecreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = KidsPinBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        view = binding.root
        setContentView(view)

        isRecreated = savedInstanceState != null
        setupViewModel()
        readIntentExtras()
        setupToolbar()
        setupPinFields()

        observeResults()
        // A retained view model keeps its flag (perhaps the post-login one); a new one needs it.
        if (viewModel.prompt.value == null) viewModel.setIntentFlag(intentFlag)
    }

    override fun getActivityType(): Int = 1

    private fun setupViewModel() {
        viewModelFactory = KidsSettingsViewModelFactory(application)
        viewModel = ViewModelProvider(this, viewModelFactory).get(KidsPinViewModel::class.java)

        binding.viewModel = viewModel
    }

    private fun readIntentExtras() {
        toolbarTitle = intent.getStringExtra("kids_pin_screen_title") ?: ""
        intentFlag = intent.getStringExtra("kids_pin_intent_flag") ?: ""
        // With the reset flag, the login screen opens before the PIN fields are usable; its result
        // decides in onActivityResult whether this screen stays open.
        if (intentFlag == "kids_pin_reset_pin_flag" && !isRecreated) startLogin()
    }

    private fun setupToolbar() {
        val toolbar = binding.toolbar as Toolbar?
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.run {
            title = toolbarTitle
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            toolbar?.setNavigationOnClickListener { onBackPressed() }
        }
    }

    /**
     * Each watcher checks which field fired, so one PinTextWatcher type serves all four fields.
     */
    private fun setupPinFields() {
        binding.kidsPinEditText0.addTextChangedListener(createPinWatcher(binding.kidsPinEditText0))
        binding.kidsPinEditText1.addTextChangedListener(createPinWatcher(binding.kidsPinEditText1))
        binding.kidsPinEditText2.addTextChangedListener(createPinWatcher(binding.kidsPinEditText2))
        binding.kidsPinEditText3.addTextChangedListener(createPinWatcher(binding.kidsPinEditText3))
        binding.kidsPinForgotPinButton.setOnClickListener { startLogin() }
    }

    private fun createPinWatcher(editText: EditText): TextWatcher {
        return PinTextWatcher(editText, this)
    }

    private fun observeResults() {
        // result.second chooses between showing the message and handling completion, so a triple
        // that carries a message never finishes the screen here.
        viewModel.result.observe(this) { result ->
            if (result.second) {
                Toast.makeText(this, result.third, Toast.LENGTH_LONG).show()
            } else {
                handleResult(result)
            }
            // Clearing fires each watcher again, but submitPin then sees fewer than four
            // characters and sends nothing, so the reset cannot loop.
            binding.kidsPinEditText0.requestFocus()
            clearPinFields()
        }
    }

    /**
     * Only a successful triple ends the screen; a failed one without a message just leaves the
     * cleared fields for another try.
     */
    private fun handleResult(result: Triple<Boolean, Boolean, String>) {
        if (result.first) {
            val activityResultIntent = Intent().apply {
                putExtra("is_success", true)
            }
            // Uses the activity's launch flag, not the view model's, so a reset flow still shows
            // the update toast after login has switched the view model's flag.
            if (intentFlag == "kids_pin_change_pin_flag" || intentFlag == "kids_pin_reset_pin_flag") {
                val message = getString(Strings.kids_pin_successful_pin_update, toolbarTitle)
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
            setResult(RESULT_OK, activityResultIntent)
            finish()
        }
    }

    private fun submitPin() {
        // An empty field adds nothing, so "1", "2", "", "4" joins to "124" and the length check
        // rejects it.
        val pin = binding.kidsPinEditText0.text.toString() +
            binding.kidsPinEditText1.text.toString() +
            binding.kidsPinEditText2.text.toString() +
            binding.kidsPinEditText3.text.toString()
        if (viewModel.isValidPinLength(pin)) viewModel.onPinEntered(pin)
    }

    private fun clearPinFields() {
        binding.kidsPinEditText0.text.clear()
        binding.kidsPinEditText1.text.clear()
        binding.kidsPinEditText2.text.clear()
        binding.kidsPinEditText3.text.clear()
    }

    private fun advanceFocus(currentEditText: EditText, next: EditText) {
        if (currentEditText.text.isNotEmpty()) {
            next.requestFocus()
        }
    }

    /**
     * Request code 5432 ties this launch to the check in onActivityResult.
     */
    override fun startLogin() {
        val intent = Intent(this, ConnectLoginActivity::class.java)
        startActivityForResult(intent, 5432)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other outcome, including a cancelled login or a different request code, closes the
        // PIN screen.
        if (requestCode == 5432 && resultCode == RESULT_OK) {
            // Switches the view model to the new-PIN path and changes its prompt, since the login
            // replaces knowledge of the old PIN.
            viewModel.setIntentFlag("kids_pin_success_login_change_pin_flag")
            binding.kidsPinForgotPinButton.visibility = View.GONE
        } else {
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(RESULT_CANCELED)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // On delete, move focus back towards the first empty digit field
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // The three checks run in order and cascade: with only the first field filled, focus
            // moves to the third, then the second, then the first.
            if (binding.kidsPinEditText3.text.isEmpty()) binding.kidsPinEditText2.requestFocus()
            if (binding.kidsPinEditText2.text.isEmpty()) binding.kidsPinEditText1.requestFocus()
            if (binding.kidsPinEditText1.text.isEmpty()) binding.kidsPinEditText0.requestFocus()
        }
        return super.onKeyDown(keyCode, event)
    }

    private class PinTextWatcher(
        private val text: EditText,
        private val activity: KidsPinActivity,
    ) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * The fourth field has no branch because nothing follows it; submitPin still runs after
         * every field change.
         */
        override fun afterTextChanged(editable: Editable) {
            val id = text.id
            val b = activity.binding
            when (id) {
                b.kidsPinEditText0.id -> activity.advanceFocus(b.kidsPinEditText0, b.kidsPinEditText1)
                b.kidsPinEditText1.id -> activity.advanceFocus(b.kidsPinEditText1, b.kidsPinEditText2)
                b.kidsPinEditText2.id -> activity.advanceFocus(b.kidsPinEditText2, b.kidsPinEditText3)
            }
            activity.submitPin()
        }
    }
}
