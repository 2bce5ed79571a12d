/*
 * Holds the kids PIN steps behind KidsPinActivity: setIntentFlag picks the mode and prompt, and
 * onPinEntered routes each four-digit entry to the request, change or new-PIN handler. Those
 * handlers share firstPin, pinVerified and confirmingNewPin across successive entries, so one
 * instance must see a whole flow in order. setIntentFlag must run before the first onPinEntered
 * because intentFlag is lateinit. Outcomes go out through postState into the prompt and result
 * LiveData. A confirmed PIN is stored as an Int in AppPreferences under kids_1234, along with
 * flag-specific settings, analytics and language updates.
 */
package com.seltetor.now.android.ui.mobile.settings.kids

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.api.AnalyticsListener
import com.seltetor.now.android.analytics.tracking.AppSection
import com.seltetor.now.android.ui.mobile.Strings
import com.seltetor.now.settings.repository.SettingsRepository
import app.network.di.NetworkModule
import app.analytics.AppPreferences

class KidsPinViewModel(
    application: Application,
    private val settings: AppPreferences,
    private val trackingRepository: AnalyticsListener,
    private val settingsRepository: SettingsRepository,
) : AndroidViewModel(application) {

    private val promptLiveData = MutableLiveData<String>()
    private val resultLiveData = MutableLiveData<Triple<Boolean, Boolean, String>>()

    /**
     * @return `Triple<Boolean, Boolean, String>`
     * - First component means the operation completed successfully
     * - Second component means the message is to be shown for either failure or success
     * - Third component is the message
     */
    val result: LiveData<Triple<Boolean, Boolean, String>>
        get() = resultLiveData
    val prompt: LiveData<String>
        get() = promptLiveData

    /**
     * Set only by verifyCurrentPin and never cleared, so after one correct current PIN the change
     * flow skips verification.
     */
    private var pinVerified = false
    private var confirmingNewPin = false
    private lateinit var intentFlag: String
    /**
     * Holds the first new-PIN entry until a confirmation arrives; empty means the next entry
     * starts a new pair.
     */
    private var firstPin = ""

    /**
     * Used by the factory path, which builds each dependency from application-wide singletons.
     */
    constructor(application: Application) : this(
        application,
        AppPreferences(application, AppPreferences.PrefsMode.DEFAULT_SHARED),
        AppComponents.getInstance().trackingRepository,
        NetworkModule.AnalyticsConfigHolder.provideSettingsRepository(),
    )

    /**
     * Flags outside these lists are ignored, so the entry produces no result and the activity only
     * clears the fields.
     */
    fun onPinEntered(pin: String) {
        when (intentFlag) {
            "kids_pin_request_pin_flag" -> handleRequestPinInput(pin)
            "kids_pin_change_pin_flag" -> handleChangePinInput(pin)
            "kids_pin_enable_pin_flag",
            "kids_pin_success_login_change_pin_flag",
            "kids_pin_reset_pin_flag",
            "kids_pin_new_pin_flag",
            -> handleNewPinInput(pin)
        }
    }

    val isChangingPin: Boolean
        get() = intentFlag == "kids_pin_change_pin_flag"

    /**
     * Sets the current [intentFlag] and updates the prompt accordingly.
     */
    fun setIntentFlag(flag: String) {
        when (flag) {
            "kids_pin_request_pin_flag",
            "kids_pin_reset_pin_flag",
            -> promptLiveData.value = getApplication<Application>().getString(Strings.kids_pin_enter_pin_prompt)

            "kids_pin_enable_pin_flag",
            "kids_pin_success_login_change_pin_flag",
            "kids_pin_new_pin_flag",
            -> promptLiveData.value = getApplication<Application>().getString(Strings.kids_pin_enter_new_pin_prompt)

            "kids_pin_change_pin_flag" -> promptLiveData.value = getApplication<Application>().getString(Strings.kids_pin_enter_current_pin_prompt)
            else -> {}
        }
        // Stored even for unknown flags, which get no prompt update.
        intentFlag = flag
    }

    private fun postState(
        setupComplete: Boolean,
        promptRes: Int?,
        showMessage: Boolean,
        messageRes: Int?,
    ) {
        // LiveData.value must be set on the main thread, so postState and every handler that calls
        // it must run there.
        val application = getApplication<Application>()
        val message = messageRes?.let { application.getString(it) }
        promptRes?.let {
            promptLiveData.value = application.getString(it)
        }
        // A missing message becomes an empty string, so the third component is never null.
        resultLiveData.value = Triple(setupComplete, showMessage, message ?: "")
    }

    fun verifyCurrentPin(pin: String): Boolean {
        // toInt drops leading zeros, and the stored PIN is also an Int, so "0123" and "123"
        // compare equal; non-digit input throws NumberFormatException.
        pinVerified = pin.toInt() == settings.getInt("kids_1234")
        return pinVerified
    }

    val isFirstPinComplete: Boolean
        get() = firstPin.length == 4

    private fun pinsMatch(first: String, confirmation: String): Boolean {
        return first == confirmation
    }

    fun isValidPinLength(pin: String): Boolean = pin.length == 4

    /**
     * On a mismatch firstPin is emptied, so the next entry is taken as a fresh first PIN in both
     * the new and the change flows.
     */
    private fun confirmPin(confirmPin: String) {
        if (pinsMatch(firstPin, confirmPin)) {
            onPinFlagSaved(intentFlag, confirmPin)
            postState(true, null, false, null)
        } else {
            firstPin = ""
            confirmingNewPin = true
            postState(
                false,
                Strings.kids_pin_enter_pin_prompt,
                true,
                Strings.kids_pin_incorrect_confirm_pin,
            )
        }
    }

    private fun onPinFlagSaved(intentFlag: String, pin: String) {
        // Written for every flag, including the post-login flag, which then takes the empty else
        // branch.
        settings.putInt("kids_1234", pin.toInt())

        when (intentFlag) {
            "kids_pin_enable_pin_flag",
            "kids_pin_new_pin_flag",
            -> {
                settings.putBoolean("kids_has_pin", true)
                settings.putBoolean("kids_enable_pin", true)
                settings.putBoolean("kids_session_allowed", false)
            }

            "kids_pin_change_pin_flag" -> {
                trackingRepository.onSettingsChanged(
                    AnalyticsListener.KidsPinParams(
                        "change",
                        settings.getBoolean("kids_enable_pin"),
                        AppSection.SETTINGS,
                    ),
                )
            }

            "kids_pin_reset_pin_flag" -> {
                // Reset also resets the default language through SettingsRepository, unlike the
                // other flags.
                settings.putBoolean("kids_session_allowed", false)
                trackingRepository.onSettingsChanged(
                    AnalyticsListener.KidsPinParams(
                        "reset",
                        settings.getBoolean("kids_enable_pin"),
                        AppSection.SETTINGS,
                    ),
                )
                settingsRepository.setDefaultLanguage("parent")
            }

            else -> {}
        }
    }

    private fun handleRequestPinInput(pin: String) {
        if (verifyCurrentPin(pin)) {
            postState(true, null, false, null)
        } else {
            postState(
                false,
                Strings.kids_pin_enter_pin_prompt,
                true,
                Strings.kids_pin_incorrect_current_pin,
            )
        }
    }

    /**
     * Two entries make a pair: "1234" is stored and the prompt asks for confirmation, then a
     * second "1234" saves it and reports success.
     */
    private fun handleNewPinInput(pin: String) {
        if (isFirstPinComplete) {
            confirmPin(pin)
        } else {
            firstPin = pin
            postState(false, Strings.kids_pin_confirm_pin_prompt, false, null)
        }
    }

    private fun handleChangePinInput(pin: String) {
        // Branch order matters because verifyCurrentPin sets pinVerified. Trace: correct current
        // PIN, then new "5678" becomes firstPin, then "5678" confirms and saves; a wrong current
        // PIN reaches the else branch and asks again.
        when {
            pinVerified && isFirstPinComplete -> confirmPin(pin)
            confirmingNewPin -> {
                firstPin = pin
                postState(false, Strings.kids_pin_confirm_pin_prompt, false, null)
            }
            pinVerified -> {
                firstPin = pin
                postState(false, Strings.kids_pin_confirm_pin_prompt, false, null)
            }
            verifyCurrentPin(pin) -> postState(false, Strings.kids_pin_enter_pin_prompt, false, null)
            else -> postState(
                false,
                Strings.kids_pin_enter_current_pin_prompt,
                true,
                Strings.kids_pin_incorrect_current_pin,
            )
        }
    }
}
