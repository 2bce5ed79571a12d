/*
 * Keeps the last connectivity code it computed. On each broadcast it recomputes the code and posts
 * an ErrorCodeEvent with the new code on the shared EventBus, but only when the code differs from
 * the stored one.
 */
package com.seltetor.now.android.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seltetor.now.android.common.events.ErrorCodeEvent;
import com.seltetor.now.android.common.events.EventBus;

/**
 * A broadcast receiver that posts an event on the event bus
 * when the network state has changed.
 */
public class NetworkStateMonitor extends BroadcastReceiver {
  /**
   * Set in the constructor, so the first broadcast posts only if the code has changed since
   * construction.
   */
  private int networkType;

  public NetworkStateMonitor(Context context) {
    networkType = getNetworkType(context);
  }

  /**
   * Returns 2 when the active network is connected and NetworkUtils.isWifiConnected is true, 1
   * when it is connected otherwise, and 3 when there is no active network or it is not connected.
   */
  public static int getNetworkType(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();

    if ((info != null) && info.isConnected()) {
      if (NetworkUtils.isWifiConnected(context)) {
        return 2;
      }
      return 1;
    } else {
      return 3;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    int newNetworkType = getNetworkType(context);

    timber.log.Timber.d("NETWORK CHANGED");
    if (newNetworkType != networkType) {
      EventBus.getInstance().post(new ErrorCodeEvent(newNetworkType));
      // Because the stored code is updated after posting, two broadcasts that both compute 2 post
      // at most once.
      networkType = newNetworkType;

    }
  }
}
