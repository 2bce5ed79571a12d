/*
 * Event bus message with no payload. The attached presenter reloads the device list when it
 * receives one.
 */
package com.seltetor.now.android.presentation.settings.devicemanagement;

import com.seltetor.now.android.common.events.EventBus;

public class ReloadDeviceManagementEvent implements EventBus.Event {
  public ReloadDeviceManagementEvent() {
  }
}
