package com.seltetor.now.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;
/**
 * Logs the broadcasts it receives
 */
public class RemoteReceiver extends BroadcastReceiver {

    /**
     * Does nothing with the intent beyond passing it to Timber.d.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive %s", intent);
    }
}
