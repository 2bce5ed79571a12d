/*
 * Builds the kids PIN reset dialog: the user enters an account password and a new four-character
 * PIN twice. The hosting activity must implement PinDialogHelper.PinListener, and every outcome is
 * reported through onPinEntered with a status code: 0 when the dialog is built, 2 with a message
 * on a validation error, and 3 on cancel. Validation runs in the OK action, and only input that
 * passes starts a PinResetTask on the thread pool. The three inputs are saved to the instance
 * state and restored in onActivityCreated, which runs after onCreateDialog has assigned the view
 * fields.
 */
package com.seltetor.now.android.ui.mobile.settings.kids;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.kids.pin.PinResetTask;
import com.seltetor.now.android.presentation.widgets.PinEntryView;
import com.seltetor.now.android.utils.CharacterCountWatcher;
import com.seltetor.now.android.utils.DialogHelper;
import com.seltetor.now.android.utils.PinDialogHelper;

import dstv.shared.ui.res.AppIds;
import dstv.shared.ui.res.AppLayouts;
import dstv.shared.ui.res.AppStrings;

public class KidsResetPinDialogFragment extends DialogFragment {
    /**
     * These fields are set in onCreateDialog and then read by the save and restore callbacks and
     * by the OK action.
     */
    private EditText passwordInput;
    private PinEntryView pinView1;
    private PinEntryView pinView2;

    public static KidsResetPinDialogFragment newInstance() {
        return new KidsResetPinDialogFragment();
    }

    /**
     * Restores the three inputs from the keys written in onSaveInstanceState. The view fields are
     * used without null checks, so they must already be assigned.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            passwordInput.setText(savedInstanceState.getString("pass"));
            pinView1.setPin(savedInstanceState.getString("pin_1"));
            pinView2.setPin(savedInstanceState.getString("pin_2"));
        }
    }

    /**
     * Keys "pass", "pin_1" and "pin_2" must match the ones read back in onActivityCreated.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putString("pass", passwordInput.getText().toString());
        outState.putString("pin_1", pinView1.getInput().getText().toString());
        outState.putString("pin_2", pinView2.getInput().getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // This fails fast with IllegalStateException when the host does not implement PinListener,
        // because every result is sent by casting the context. Once the check passes, code 0 with
        // no message is sent as soon as the dialog starts being built.
        if (!(context instanceof PinDialogHelper.PinListener)) throw new IllegalStateException();

        ((PinDialogHelper.PinListener) context).onPinEntered(0, null);

        // The view is inflated with a null parent because it is handed to DialogHelper as the
        // dialog content instead of being attached to a container.
        View contentView = LayoutInflater.from(context).inflate(AppLayouts.kids_reset_pin, null);

        passwordInput = (EditText) contentView.findViewById(AppIds.kids_reset_connect_password);
        TextView connectIdView = (TextView) contentView.findViewById(AppIds.kids_reset_connect_id);
        pinView1 = (PinEntryView) contentView.findViewById(AppIds.kids_pin1);
        pinView2 = (PinEntryView) contentView.findViewById(AppIds.kids_pin2);

        pinView1.setHint(context.getString(AppStrings.settings_kids_change_pin_new));
        pinView2.setHint(context.getString(AppStrings.settings_kids_create_pin_confirm_hint));

        // Each PIN field has a counter watcher with a limit of 4 and two string resources, one for
        // the required text and one for the remaining-characters text shown in that view's
        // counter.
        pinView1.getInput().addTextChangedListener(
                new CharacterCountWatcher(context, pinView1.getCounter(), 4, AppStrings.settings_kids_field_required, AppStrings.settings_kids_field_remaining));
        pinView1.getInput().addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                // Move on to the confirmation field once the first PIN is complete
                if (pinView1.getInput().getText().length() == 4) {
                    // For example, typing the fourth character moves focus to the confirmation
                    // field, while deleting back to three characters leaves focus where it is.
                    pinView2.requestFocus();
                }
            }
        });
        pinView2.getInput().addTextChangedListener(
                new CharacterCountWatcher(context, pinView2.getCounter(), 4, AppStrings.settings_kids_field_required, AppStrings.settings_kids_field_remaining));

        // The profile id is shown only when it is not empty, but it is passed to PinResetTask
        // unchanged either way.
        final String userId = app.network.di.AnalyticsConfigHolder.provideSettingsRepository().getProfileId();
        if (!TextUtils.isEmpty(userId)) {
            connectIdView.setText(userId);
        }

        // Checks run in this order: an empty password first, then validation of the PIN pair by
        // PinDialogHelper.validateNewPin, and only input that passes both starts the reset task.
        Runnable okAction = new Runnable() {
            @Override public void run() {
                String errorMessage;
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    errorMessage = context.getString(AppStrings.settings_kids_reset_pin_empty_password);
                    ((PinDialogHelper.PinListener) context).onPinEntered(2, errorMessage);
                } else if (!PinDialogHelper.validateNewPin(context, pinView1.getInput(), pinView2.getInput()) || TextUtils.isEmpty(passwordInput.getText())) {

                    // The failure message depends on the field contents. If either field is empty,
                    // the verify-entry message is used. If either field holds 4 characters, the
                    // message depends on network availability. Otherwise, for example "12" and
                    // "123", the verify-pin error is used.
                    if (TextUtils.isEmpty(pinView1.getInput().getText()) || TextUtils.isEmpty(pinView2.getInput().getText())) {
                        errorMessage = context.getString(AppStrings.settings_kids_verify_pin_entry);
                    } else if (pinView1.getInput().getText().length() == 4 || pinView2.getInput().getText().length() == 4) {
                        // When validation rejects a pair with a full field, the reset error is
                        // shown if a network is available and the network failure message is shown
                        // if not.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            errorMessage = getString(AppStrings.settings_kids_reset_pin_error);
                        } else {
                            errorMessage = getString(AppStrings.settings_kids_reset_pin_network_failure);
                        }
                    } else {
                        errorMessage = getString(AppStrings.settings_kids_verify_pin_error);
                    }
                    ((PinDialogHelper.PinListener) context).onPinEntered(2, errorMessage);
                } else {
                    // The task runs on AsyncTask.THREAD_POOL_EXECUTOR rather than the default
                    // serial executor, so it does not queue behind other AsyncTasks. It gets the
                    // host activity as its listener and the application context separately.
                    new PinResetTask(userId, passwordInput.getText().toString(), pinView1.getInput().getText().toString(), (PinDialogHelper.PinListener) context, context.getApplicationContext()).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        };

        // Cancel only reports code 3 with no message; the password and PIN fields are left as they
        // are.
        Runnable cancelAction = new Runnable() {
            @Override public void run() {
                ((PinDialogHelper.PinListener) context).onPinEntered(3, null);
            }
        };

        DialogHelper.DialogButton cancelButton = new DialogHelper.DialogButton(context.getString(android.R.string.cancel), cancelAction, true);
        DialogHelper.DialogButton okButton = new DialogHelper.DialogButton(context.getString(AppStrings.settings_kids_create_pin_set_submit), okAction, false);

        // DialogHelper builds the dialog around the inflated view with the reset-PIN title, and
        // receives the cancel button before the OK button.
        return DialogHelper.createDialog(context, contentView, context.getString(AppStrings.settings_kids_reset_pin), null, cancelButton, okButton);
    }
}
