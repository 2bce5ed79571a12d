/*
 * PIN prompt for the kids area, shown as a non-cancelable dialog whose activity must implement
 * PinDialogHelper.PinListener. onCreateDialog builds the PIN field and buttons and reports each
 * outcome to that listener as a numeric code. Each entry is checked against an integer stored in
 * shared preferences. The prompt and reset flags come from the arguments set in newInstance and,
 * after recreation, from saved state, which also restores any PIN that was typed.
 */
package com.seltetor.now.android.ui.mobile.kids;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.presentation.widgets.PinEntryView;
import com.seltetor.now.android.utils.CharacterCountWatcher;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.utils.PinDialogHelper;

import app.analytics.AppPreferences;
import shared.ui.app.common.AppIds;
import shared.ui.app.common.AppLayouts;
import shared.ui.app.common.AppStrings;

public class KidsPinDialogFragment extends DialogFragment
{
    private static String PIN_LOCK_KEY = "pin_lock";
    private static String PIN_RESET_KEY = "pin_reset";
    private static String PIN_PROMPT_KEY = "pin_prompt";

    private PinEntryView pinEntryView;
    private boolean pinPromptEnabled;
    private boolean pinResetEnabled;

    /**
     * showPrompt picks the wording used when an empty PIN is submitted, and enableReset adds the
     * reset button.
     */
    public static KidsPinDialogFragment newInstance(boolean showPrompt, boolean enableReset)
    {
        KidsPinDialogFragment fragment = new KidsPinDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(PIN_PROMPT_KEY, showPrompt);
        args.putBoolean(PIN_RESET_KEY, enableReset);
        fragment.setArguments(args);
        // Back presses and outside taps cannot close the dialog, so it ends only through its
        // buttons and the listener.
        fragment.setCancelable(false);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // pinEntryView is set in onCreateDialog, which the fragment runs before this callback, so
        // the restored PIN can be written into it here. Only a non-empty saved PIN is applied.
        if (savedInstanceState != null)
        {
            String pinLock = savedInstanceState.getString(PIN_LOCK_KEY);
            if (!StringUtils.isEmpty(pinLock))
            {
                pinEntryView.setPin(pinLock);
            }

            // These replace the values that onCreateDialog read from the arguments with the saved
            // ones.
            pinPromptEnabled = savedInstanceState.getBoolean(PIN_PROMPT_KEY);
            pinResetEnabled = savedInstanceState.getBoolean(PIN_RESET_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        String pinLock = pinEntryView.getInput().getText().toString();
        // An empty entry is not saved, so nothing is restored for it.
        if (!StringUtils.isEmpty(pinLock))
        {
            outState.putString(PIN_LOCK_KEY, pinLock);
        }

        outState.putBoolean(PIN_PROMPT_KEY, pinPromptEnabled);
        outState.putBoolean(PIN_RESET_KEY, pinResetEnabled);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Context context = getActivity();

        // Any other host gets the IllegalStateException at the end, because every outcome is
        // reported through this listener.
        if (context instanceof PinDialogHelper.PinListener)
        {
            final AppPreferences prefs = new AppPreferences(context, AppPreferences.PrefsMode.DEFAULT_SHARED);

            // The flags are read on every dialog creation, and onActivityCreated may then replace
            // them from saved state.
            pinPromptEnabled = getArguments().getBoolean(PIN_PROMPT_KEY);
            pinResetEnabled = getArguments().getBoolean(PIN_RESET_KEY);

            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(AppLayouts.kids_pin, null);

            pinEntryView = (PinEntryView) root.findViewById(AppIds.kids_pin);
            pinEntryView.setHint(context.getString(AppStrings.kids_enter_pin));
            // The watcher drives the counter view with a count of 4 and the required and remaining
            // strings.
            pinEntryView.getInput().addTextChangedListener(new CharacterCountWatcher(context, pinEntryView.getCounter(), 4, AppStrings.settings_kids_field_required, AppStrings.settings_kids_field_remaining));

            PinDialogHelper.PinListener pinListener = (PinDialogHelper.PinListener) context;

            // Listener codes: 0 dialog created, 1 PIN verified, 2 PIN rejected, 3 cancelled, 4 reset requested
            pinListener.onPinEntered(0, null);

            // Create dialog actions
            final Runnable submitAction = new Runnable()
            {
                @Override
                public void run()
                {
                    // The typed text is checked against the integer read from preferences under
                    // the key given here.
                    if (PinDialogHelper.verifyPin(context, pinEntryView.getInput(), prefs.getInt("kids_1234")))
                    {
                        PinDialogHelper.PinListener pinListener = (PinDialogHelper.PinListener) context;
                        pinListener.onPinEntered(1, null);
                    }
                    else
                    {
                        // Return a PIN failure and display the error
                        String message;
                        // An empty field gives the prompt-style or required-style message
                        // depending on pinPromptEnabled, and a wrong non-empty PIN gives the error
                        // message.
                        if (TextUtils.isEmpty(pinEntryView.getInput().getText()))
                        {
                            message = pinPromptEnabled ?
                                    context.getString(AppStrings.settings_kids_verify_pin_entry) :
                                    context.getString(AppStrings.settings_kids_pin_required);
                        }
                        else
                        {
                            message = context.getString(AppStrings.settings_kids_verify_pin_error);
                        }

                        // The same message is shown as a toast and passed with code 2, so the
                        // listener can react to it too.
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                        PinDialogHelper.PinListener pinListener = (PinDialogHelper.PinListener) context;
                        pinListener.onPinEntered(2, message);
                    }
                }
            };

            final Runnable cancelAction = new Runnable()
            {
                @Override
                public void run()
                {
                    PinDialogHelper.PinListener pinListener = (PinDialogHelper.PinListener) context;
                    pinListener.onPinEntered(3, null);
                }
            };

            final Runnable resetAction = new Runnable()
            {
                @Override
                public void run()
                {
                    PinDialogHelper.PinListener pinListener = (PinDialogHelper.PinListener) context;
                    pinListener.onPinEntered(4, null);
                }
            };

            // Create the dialog buttons
            final DialogHelper.DialogButton resetButton = new DialogHelper.DialogButton(context.getString(AppStrings.dialog_reset), resetAction, false);
            final DialogHelper.DialogButton cancelButton = new DialogHelper.DialogButton(context.getString(android.R.string.cancel), cancelAction, true);
            final DialogHelper.DialogButton submitButton = new DialogHelper.DialogButton(context.getString(AppStrings.settings_kids_create_pin_set_submit), submitAction, false);

            // When reset is disabled, null is passed in the reset button's slot.
            return DialogHelper.createDialog(context,
                    root,
                    context.getString(AppStrings.settings_kids),
                    pinResetEnabled ? resetButton : null,
                    cancelButton,
                    submitButton);
        }

        throw new IllegalStateException();
    }
}
