/*
 * Shows a title-less confirmation dialog that either launches an installed companion app or sends
 * the user to get it, depending on a flag passed in the fragment arguments. The static show method
 * puts that flag in a Bundle, and onCreateView reads it back to pick the button label and the
 * click action. Each button records an analytics event and then dismisses. The action button also
 * writes the inverse of the checkbox into a shared analytics config holder. The checkbox state is
 * saved in onSaveInstanceState and read back in onCreateView.
 */
package com.seltetor.now.android.ui.mobile.selfservice2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.utils.AppLauncherUtils;

import app.network.di.NetworkModule;

public class SelfServiceDialog extends DialogFragment {

    private static String ARG_IS_APP_INSTALLED = "isAppInstalled";
    private CheckBox checkBox;
    private boolean isAppInstalled;

    /**
     * The flag travels in the arguments Bundle rather than a field because the framework recreates
     * fragments with the no-argument constructor and restores only their arguments.
     */
    public static void show(FragmentManager fragmentManager, final boolean isAppInstalled) {
        SelfServiceDialog dialog = new SelfServiceDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_APP_INSTALLED, isAppInstalled);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "MyDStvShowAlertConfirmationFragment");
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // The activity is captured once so that the click lambda below can launch from it after
        // this method has returned.
        final Context context = requireActivity();
        View root = inflater.inflate(LayoutIds.mydstv_show_alert_fragment, container, false);
        checkBox = root.findViewById(Ids.checkBox);
        Button btnAction = root.findViewById(Ids.go_download_action);
        Button btnCancel = root.findViewById(Ids.cancel_action);
        isAppInstalled = getArguments().getBoolean(ARG_IS_APP_INSTALLED);

        // The key "isCheckboxEnabled" must match the one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            final boolean checkboxSelected = savedInstanceState.getBoolean("isCheckboxEnabled");
            checkBox.setSelected(checkboxSelected);
        }

        btnAction.setText(isAppInstalled ? Strings.mydstvselfservice_button_go : Strings.download);
        btnAction.setOnClickListener(v -> {
            // The stored value is the inverse of the checkbox, so ticked stores false and unticked
            // stores true. It is written before the branch, so the Go path and the Download path
            // both record it.
            NetworkModule.AnalyticsConfigHolder.getInstance().setSelfServiceAlertEnabled(!checkBox.isChecked());

            if (isAppInstalled) {
                AppComponents.getAppManager().getAnalytics().trackEvent("", "Go", "More");
                AppLauncherUtils.launchApp(context, "com.multichoice.dstvselfservice");
            } else {
                AppComponents.getAppManager().getAnalytics().trackEvent("", "Download", "More");
                AppLauncherUtils.openPlayStore("com.multichoice.dstvselfservice", context);
            }

            // Dismissal follows either branch, so the dialog closes whether the app was launched
            // or the download path was taken.
            dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Cancel", "More");
            dismiss();
        });
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isCheckboxEnabled", checkBox.isSelected());
    }
}
