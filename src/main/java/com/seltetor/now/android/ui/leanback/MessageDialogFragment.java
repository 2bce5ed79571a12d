/*
 * Shows a translucent dialog with a title, a message and one button per action label, and records
 * the message with tracking. show() checks the inputs and replaces any dialog already under the
 * same tag. It adds the transaction to the back stack, tracks the exception or the message, and
 * writes the fields directly before calling show(). onCreateView builds the buttons by walking the
 * label and listener lists side by side.
 */
package com.seltetor.now.android.ui.leanback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seltetor.now.android.AppComponents;

import java.util.ArrayList;
import java.util.List;

/**
 * Message dialog with one button per label. Each click runs its callback and then dismiss().
 */
public class MessageDialogFragment extends DialogFragment {

    private String title;
    private String message;
    private List<View.OnClickListener> actionListeners = new ArrayList<>();
    private List<String> actionLabels = new ArrayList<>();

    /**
     * @param actionLabels    must be provided in the order the callbacks are given
     * @param actionListeners a list of callbacks to be triggered by the labels at the same index.
     */
    public static void show(FragmentManager fragmentManager, String title, String message,
                            List<String> actionLabels, List<View.OnClickListener> actionListeners,
                            Throwable throwable) {

        // Only emptiness is checked here. A null list throws NullPointerException at this point,
        // before any transaction starts.
        if (actionLabels.isEmpty() || actionListeners.isEmpty()) {
            throw new IllegalArgumentException("dialog must be provided with atleast one title and action");
        }

        final String tag = "TvMessageDialogFragment";
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment prevDialog = fragmentManager.findFragmentByTag(tag);
        if (prevDialog != null) {
            fragmentTransaction.remove(prevDialog);
        }

        fragmentTransaction.addToBackStack(null);

        // Tracking happens once per show() call, before the dialog appears on screen.
        if (throwable != null) {
            AppComponents.getAppManager().requireTrackingManager().trackException(throwable);
        } else {
            AppComponents.getAppManager().requireTrackingManager().trackErrorMessage(message, "");
        }

        MessageDialogFragment dialogFragment = new MessageDialogFragment();
        // The caller's lists are stored by reference, so later changes to them show up in any
        // buttons built afterwards.
        dialogFragment.actionLabels = actionLabels;
        dialogFragment.actionListeners = actionListeners;

        dialogFragment.title = title;
        dialogFragment.message = message;

        dialogFragment.show(fragmentTransaction, tag);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        // Made again by the system (a configuration change, a restored process): the texts and
        // actions were never saved and the actions cannot be, so the dialog closes.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.tv_fragment_message_dialog, container, false);
        TextView messageView = (TextView) fragmentView.findViewById(R.id.tv_message_dialog_fragment_message);

        TextView titleView = (TextView) fragmentView.findViewById(R.id.tv_message_dialog_fragment_title);
        ViewGroup actionButtons = (ViewGroup) fragmentView.findViewById(R.id.tv_message_fragment_dialog_actions);

        messageView.setText(message);
        titleView.setText(title);

        LayoutInflater buttonInflater = LayoutInflater.from(requireContext());

        // Walks actionLabels, so every label needs a listener at the same index or get throws
        // IndexOutOfBoundsException. Extra listeners beyond the last label are ignored. For
        // example, 2 labels with 3 listeners gives 2 buttons.
        for (int index = 0; index < actionLabels.size(); index++) {
            final View.OnClickListener listener = actionListeners.get(index);
            String label = actionLabels.get(index);

            // actionButtons is passed as parent only for layout params. attachToRoot is false, so
            // addView below attaches the button after its listener is set.
            Button button = (Button) buttonInflater.inflate(R.layout.tv_button, actionButtons, false);

            button.setText(label);
            // Each button captures its own index's listener as a final local, so it calls the
            // callback paired with its label.
            button.setOnClickListener(v -> {
                listener.onClick(v);
                dismiss();
            });

            actionButtons.addView(button);
        }
        return fragmentView;
    }
}
