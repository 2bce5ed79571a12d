/*
 * Event bus message carrying a device. While a view is attached, the device management presenter
 * reacts to it by calling registerDevice.
 */
package com.seltetor.now.android.presentation.settings.devicemanagement;

import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.model.UserDevice;

public class AddDeviceEvent implements EventBus.Event {
  UserDevice deviceToRemove;

  public AddDeviceEvent(UserDevice deviceToRemove) {
    this.deviceToRemove = deviceToRemove;
  }

  public UserDevice getDeviceToAdd() {
    return deviceToRemove;
  }
}
