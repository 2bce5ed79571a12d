/*
 * Lets the user choose when to be reminded of a program. newInstance stores the reminder and the
 * option list as parcelables in the arguments, and onCreate casts the host activity to Listener
 * and unpacks both. onCreateDialog turns the options into the list dialog; a tap passes the
 * reminder and the chosen option to the listener and dismisses the dialog.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.seltetor.now.android.pojos.Reminder;
import com.seltetor.now.android.pojos.ReminderOption;

import shared.ui.core.res.AppStrings;
import shared.ui.core.res.PaletteColors;

import java.util.ArrayList;
import java.util.List;

import m.a.a.a.a;
import m.a.a.a.c_2;

public class ReminderOptionsDialog extends DialogFragment {

    private static final String REMINDER_DIALOG_ARG_REMINDER = "reminder_dialog_arg_reminder";
    private static final String REMINDER_DIALOG_OPTIONS = "reminder_dialog_options";

    private Listener listener;
    private Reminder reminder;
    private List<ReminderOption> options;

    public static ReminderOptionsDialog newInstance(Reminder reminder, ArrayList<ReminderOption> options) {
        ReminderOptionsDialog dialog = new ReminderOptionsDialog();

        Bundle args = new Bundle();
        args.putParcelable(REMINDER_DIALOG_ARG_REMINDER, reminder);
        args.putParcelableArrayList(REMINDER_DIALOG_OPTIONS, options);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement Listener, or this cast throws ClassCastException.
        listener = (Listener) getActivity();

        // Without arguments, options stays null and onCreateDialog throws NullPointerException on
        // options.size().
        if (getArguments() != null) {
            reminder = getArguments().getParcelable(REMINDER_DIALOG_ARG_REMINDER);
            options = getArguments().getParcelableArrayList(REMINDER_DIALOG_OPTIONS);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array is sized to the list, so three options give a three-element array.
        ReminderOption[] items = options.toArray(new ReminderOption[options.size()]);

        c_2.b_2<ReminderOption> builder = new c_2.b_2<>(getActivity(), getString(AppStrings.reminder_set), items);
        builder.p(true);
        builder.r(PaletteColors.app_primary_color);
        builder.q(a.b_2.RIGHT);
        builder.v(PaletteColors.white);
        builder.w(24);
        builder.t(true);
        builder.s(getString(AppStrings.reminder_when_would_you_like_to_be_reminded));
        builder.u(22);

        c_2 dialog = builder.o();
        dialog.s(new c_2.c_3<ReminderOption>() {
            @Override
            public void a(int index, ReminderOption[] items, ReminderOption option) {
                // Every tap, at any index, forwards the option and closes the dialog.
                listener.onReminderOptionSelected(reminder, option);
                dismiss();
            }
        });

        return dialog;
    }

    public interface Listener {

        void onReminderOptionSelected(Reminder reminder, ReminderOption option);

    }
}
