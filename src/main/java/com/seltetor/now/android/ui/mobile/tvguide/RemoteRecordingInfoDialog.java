/*
 * Builds an informational alert about remote recording. newInstance packs three booleans into the
 * fragment arguments, onCreate reads them back into fields, and onCreateDialog turns each false
 * flag into one sentence of the message. The text gets clickable web links and is shown in a
 * padded TextView inside an AlertDialog whose OK button has no listener, so pressing it only
 * dismisses the dialog.
 */
package com.seltetor.now.android.ui.mobile.tvguide;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.seltetor.now.android.utils.ViewUtils;

import core.ui.common.res.AppStrings;
import core.ui.common.res.AppStyles;

public class RemoteRecordingInfoDialog extends DialogFragment {

    /**
     * These flags stay false when arguments or keys are missing, so every requirement then counts
     * as unmet and all three sentences appear.
     */
    private boolean connectedExplora;
    private boolean channelInBouquet;
    private boolean activeAccount;

    /**
     * The keys must match the ones read in onCreate.
     */
    public static RemoteRecordingInfoDialog newInstance(boolean hasExplora, boolean channelInBouquet, boolean hasActiveAccount) {
        Bundle args = new Bundle();
        args.putBoolean("connected_explora", hasExplora);
        args.putBoolean("channel_in_bouquet", channelInBouquet);
        args.putBoolean("active_account", hasActiveAccount);
        RemoteRecordingInfoDialog fragment = new RemoteRecordingInfoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            connectedExplora = getArguments().getBoolean("connected_explora");
            channelInBouquet = getArguments().getBoolean("channel_in_bouquet");
            activeAccount = getArguments().getBoolean("active_account");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppStyles.AppCompatAlertDialogStyle);
        builder.setTitle(AppStrings.remote_recording);
        builder.setPositiveButton(AppStrings.ok, null);

        // A sentence is appended for each false flag, in this fixed order, and all flags true
        // leaves the message empty. For example, with only channelInBouquet false, the message is
        // a space followed by the bouquet sentence.
        String message = "";
        if (!connectedExplora) {
            message += "" + getString(AppStrings.remote_recording_connected_explora);
        }
        if (!channelInBouquet) {
            message += " " + getString(AppStrings.remote_recording_channel_in_bouquet);
        }
        if (!activeAccount) {
            message += " " + getString(AppStrings.remote_recording_valid_account_status);
        }

        SpannableString spannableString = new SpannableString(message);
        // Linkify only attaches URL spans to web addresses in the text; the LinkMovementMethod set
        // below is what makes those spans react to taps.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);

        TextView messageTextView = new TextView(getActivity(), null, AppStyles.AppCompatAlertDialogStyle);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 24 dp is converted to pixels for the screen density and used as padding on all four
        // sides.
        int marginPx = ViewUtils.dpToPx(getActivity(), 24);
        messageTextView.setPadding(marginPx, marginPx, marginPx, marginPx);

        messageTextView.setText(spannableString);
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(messageTextView);

        return builder.create();
    }
}
