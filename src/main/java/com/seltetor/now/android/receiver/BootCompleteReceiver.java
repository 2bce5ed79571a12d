/*
 * Reschedules background work when a broadcast arrives: it asks the app's ServiceModule for a
 * token provider and schedules its refresh, then schedules both one-off and periodic work through
 * the shared WorkScheduler.
 */
package com.seltetor.now.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.repository.worker.WorkScheduler;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so every broadcast delivered here triggers the same
        // rescheduling.
        ServiceModule appManager = AppComponents.getAppManager();

        appManager.createTokenProvider().scheduleRefresh();

        WorkScheduler workScheduler = WorkScheduler.instance;

        workScheduler.scheduleWork();
        workScheduler.schedulePeriodicWork();
    }
}
