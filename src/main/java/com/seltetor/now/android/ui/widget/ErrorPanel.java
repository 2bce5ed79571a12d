/*
 * Wraps an inflated error layout. The constructor looks up the child views once; callers then set
 * texts, listeners and visibility and call showError, which makes the root visible and reports
 * either the stored throwable or the current retry message to analytics. The offline path chains:
 * showNetworkSettings calls showOffline on non-TV devices, and showOffline calls showGotoDownload
 * when any download exists. setLoading swaps the message, icon and buttons for the progress
 * spinner and back.
 */
package com.seltetor.now.android.ui.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.utils.DownloadUtils;

import app.network.di.NetworkModule;

import modules.common.ui.resources.AppStrings;
import modules.widgets.resources.LoginColors;
import modules.widgets.resources.LoginDrawables;
import modules.widgets.resources.LoginIdResources;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Error panel
 */
public class ErrorPanel {

    /**
     * Container whose visibility stands for the whole panel; every view lookup is scoped to it.
     */
    private View root;
    private TextView alertIcon, retryMessage, offlineMessage;
    private TextView copyToClipboardText;
    private Button retryButton, networkSettingsButton, gotoDownloadButton;
    /**
     * Null until setError is called; showError picks its analytics event by whether this is set.
     */
    private Throwable error;

    CircularProgressBar retryProgress;

    /**
     * Gives a button the secondary-action background and white text; showGotoDownload applies it
     * to the network settings and retry buttons when the download button appears.
     */
    public void styleButton(Button button) {
        Resources res = root.getResources();
        button.setBackgroundResource(LoginDrawables.button_secondary_action);
        button.setTextColor(res.getColor(LoginColors.white));
    }

    /**
     * Each cast assumes the id maps to that widget type, or a ClassCastException is thrown here.
     * An id missing from the layout leaves its field null, and the matching setter later throws
     * NullPointerException.
     */
    public ErrorPanel(View root) {
        this.root = root;
        alertIcon = (TextView) this.root.findViewById(LoginIdResources.ic_alert_icon);
        retryMessage = (TextView) this.root.findViewById(LoginIdResources.retry_message);
        offlineMessage = (TextView) this.root.findViewById(LoginIdResources.offline_message);
        networkSettingsButton = (Button) this.root.findViewById(LoginIdResources.network_settings_button);
        gotoDownloadButton = (Button) this.root.findViewById(LoginIdResources.goto_download_button);
        retryButton = (Button) this.root.findViewById(LoginIdResources.retry_button);
        retryProgress = (CircularProgressBar) this.root.findViewById(LoginIdResources.retry_progress);
        copyToClipboardText = (TextView) this.root.findViewById(LoginIdResources.copy_to_clipboard_text);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void hideRetryButton() {
        retryButton.setVisibility(View.GONE);
    }

    public void hideCopyButton() {
        copyToClipboardText.setVisibility(View.GONE);
    }

    public void hideNetworkSettingsButton() {
        networkSettingsButton.setVisibility(View.GONE);
    }

    public void setRetryText(String text) {
        retryButton.setText(text);
    }

    public void setRetryMessage(CharSequence text) {
        retryMessage.setText(text);
    }

    public void setAlertIconText(String text) {
        alertIcon.setText(text);
    }

    public void setOfflineMessage(String text) {
        offlineMessage.setText(text);
    }

    public void setRetryClickListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    public void setCopyClickListener(View.OnClickListener listener) {
        copyToClipboardText.setOnClickListener(listener);
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden panel takes no space in its parent layout.
     */
    public void setRootVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE: View.GONE);
    }

    /**
     * Without an error, the retry message text is sent as the title with an empty description.
     * setRetryMessage should therefore run before this so the event carries the shown text.
     */
    public void showError() {
        root.setVisibility(View.VISIBLE);
        if(error !=null) {
            AppComponents.getInstance().getAnalytics().onFatalError(error);
        } else {
            String title = retryMessage.getText().toString();
            AppComponents.getInstance().getAnalytics().onErrorMessageDisplayed(title, "");
        }
    }

    public void showCopyButton() {
        copyToClipboardText.setVisibility(View.VISIBLE);
    }

    public void showGotoDownload(Context context) {
        gotoDownloadButton.setVisibility(View.VISIBLE);
        styleButton(networkSettingsButton);
        styleButton(retryButton);
        // The navigator is looked up at click time, from the context passed in here.
        gotoDownloadButton.setOnClickListener(v ->AppComponents.getInstance().getNavigator(context).openDownloads());
    }

    public void showNetworkSettings(Context context) {
        networkSettingsButton.setVisibility(View.VISIBLE);
        // Read once per call and captured by the listener, so the TV choice stays fixed until this
        // method runs again.
        boolean isTvDevice = NetworkModule.AnalyticsConfigHolder.getDeviceConfig().isTvDevice();
        // One Intent is built per call and reused on every click; each click sets its action again
        // before starting it.
        final Intent intent = new Intent();
        networkSettingsButton.setOnClickListener(v -> {
            if (isTvDevice) {
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(ComponentName.unflattenFromString("com.android.tv.settings/.connectivity.NetworkActivity"));
            } else {
                intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
            }
            // startActivity needs FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity handles the intent, the exception is logged and the click does
            // nothing.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        });
        // On TV only the settings button appears; other devices also get the offline texts.
        if (!isTvDevice) {
            showOffline(context);
        }
    }

    /**
     * The texts depend on whether any download is stored. With downloads, the message and icon
     * text use the with-downloads strings and the download button is shown; with none, the
     * without-downloads strings are used and no button is added. The retry message is the same in
     * both cases.
     */
    public void showOffline(Context context) {
        offlineMessage.setVisibility(View.VISIBLE);
        boolean hasDownloads = DownloadUtils.hasDownloads();
        setOfflineMessage(hasDownloads?context.getString(AppStrings.download_offline_message_with_downloads):context.getString(AppStrings.download_offline_message_without_downloads));
        setAlertIconText(hasDownloads?context.getString(AppStrings.download_offline_message_no_internet_title_with_downloads):context.getString(AppStrings.download_offline_message_no_internet_title_without_downloads));
        setRetryMessage(context.getString(AppStrings.download_offline_message_no_internet));
        if (hasDownloads) {
            showGotoDownload(context);
        }
    }

    /**
     * While loading, the spinner shows and the icon, message and retry button are hidden; not
     * loading reverses that.
     */
    public void setLoading(boolean loading) {
        retryProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        alertIcon.setVisibility(loading ? View.GONE : View.VISIBLE);
        retryMessage.setVisibility(loading ? View.GONE : View.VISIBLE);
        retryButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        // The copy and network buttons are changed only while visible, so a button already hidden
        // stays hidden. One hidden by setLoading(true) is no longer visible when setLoading(false)
        // runs, so it also stays hidden.
        if (copyToClipboardText.getVisibility() == View.VISIBLE) {
            copyToClipboardText.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
        if (networkSettingsButton.getVisibility() == View.VISIBLE) {
            networkSettingsButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    /** Enables or disables the retry button (disabled while a load is running). */
    public void setRetryEnabled(boolean enabled) {
        retryButton.setEnabled(enabled);
    }
}
