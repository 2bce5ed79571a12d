/*
 * Confirms a user's credentials on a background thread and reports the outcome to a PIN listener
 * on the main thread.
 */
package com.seltetor.now.android.kids.pin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.utils.PinDialogHelper;

import core.ui.res.strings.AppStrings;

import java.lang.ref.WeakReference;

public class PinResetTask extends AsyncTask<Void, Void, Boolean> {

    private final String userId;
    private final String successMessage;
    /**
     * Held weakly so that a pending task does not keep the listener alive; if the listener has
     * been collected, the result is dropped.
     */
    private WeakReference<PinDialogHelper.PinListener> callbackRef;
    private Context appContext;


    public PinResetTask(String headerMessage, String userId, String successMessage, PinDialogHelper.PinListener callback, Context context) {
        this.userId = userId;
        this.successMessage = successMessage;
        callbackRef = new WeakReference<>(callback);
        // Only the application context is kept, so the task holds no activity while it runs.
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Success means the session repository returned a non-empty session id. Any exception,
            // including one from a null result, is logged and counts as failure.
            return !TextUtils.isEmpty(AppComponents.getAppManager().getSessionRepository().confirmCredentials(userId).getSessionId());
        } catch (Exception e) {
            timber.log.Timber.e(e);
            return false;
        }
    }


    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callbackRef != null && callbackRef.get() != null) {
            PinDialogHelper.PinListener callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            if (success) {
                // Code 1 carries the caller's success message, and code 2 carries the reset-PIN
                // error string.
                callback.onPinEntered(1, successMessage);
            } else {
                callback.onPinEntered(2, appContext.getString(AppStrings.settings_kids_reset_pin_error));
            }
        }
    }
}
