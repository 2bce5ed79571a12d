/*
 * Runs a check on each resume. If the settings repository reports notifications on, the activity
 * finishes with RESULT_OK and the intent that started it. Otherwise it shows a guided message with
 * two actions: one closes with that same result, and the other opens the system date settings.
 * Coming back from those settings resumes this activity and runs the check again.
 */
package com.seltetor.now.android.ui.leanback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.seltetor.now.settings.repository.AppPreferences;
import com.startapp.sdk.adsbase.StartAppAd;

import app.network.di.AnalyticsConfigHolder;

public class TvDateMessageActivity extends FragmentActivity {

    private AppPreferences settingsRepository;

    /**
     * Returns the intent that started this activity as the result data, so the caller gets its own
     * extras back.
     */
    private final Runnable finishWithResultRunnable = () -> {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    };

    private Runnable openDateSettingsRunnable = () ->
            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showMessage(String title, String description,
                             String secondaryActionString, Runnable secondaryActionRunnable,
                             String actionString, Runnable actionRunnable) {
        MessageDialogBuilder builder = new MessageDialogBuilder();
        builder.setTitle(title);
        builder.setDescription(description);
        builder.setSecondActionText(secondaryActionString);
        builder.setFirstActionText(actionString);
        builder.setSecondActionListener(secondaryActionRunnable);
        builder.setFirstActionListener(actionRunnable);
        GuidedMessageFragment fragment = builder.build();
        androidx.leanback.app.GuidedStepSupportFragment.add(getSupportFragmentManager(), fragment, R.id.tv_message_fragment);
    }

    private void showDateMessageIfNeeded() {
        // Returns early when a guided step fragment is already attached, so a repeat resume, such
        // as coming back from date settings, does not stack a second copy of the message.
        if (androidx.leanback.app.GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager()) != null) {
            return;
        }
        showMessage(getResources().getString(R.string.time_date_title),
                getResources().getString(R.string.time_date_message),
                getString(R.string.player_close),
                finishWithResultRunnable,
                getString(R.string.time_enable),
                openDateSettingsRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartAppAd.onBackPressed(this);
        // finish ends the activity after the default back handling, whatever that handling did.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.activity_tv_message);

        settingsRepository = AnalyticsConfigHolder.provideSettingsRepository();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingsRepository.isNotificationsOn()) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        } else {
            showDateMessageIfNeeded();
        }
    }
}
