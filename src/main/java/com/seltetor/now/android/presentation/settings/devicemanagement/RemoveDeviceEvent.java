/*
 * Event bus message carrying a device. While a view is attached, the device management presenter
 * passes the device to deregisterDevice.
 */
package com.seltetor.now.android.presentation.settings.devicemanagement;

import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.model.UserDevice;

public class RemoveDeviceEvent implements EventBus.Event {
  UserDevice deviceToRemove;

  public RemoveDeviceEvent(UserDevice deviceToRemove) {
    this.deviceToRemove = deviceToRemove;
  }

  public UserDevice getDeviceToRemove() {
    return deviceToRemove;
  }
}
