/*
 * Holds the views of one device row and the device bound to it. The constructor looks up the name,
 * type, action button, image and progress bar views. It then sets the holder itself as the
 * button's click listener, so button presses go through BaseViewHolder's click handling with this
 * holder.
 */
package com.seltetor.now.android.presentation.settings.devicemanagement;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.model.UserDevice;

import com.seltetor.now.resources.AppIds;

public class UserDeviceViewHolder extends BaseViewHolder<UserDeviceViewHolder> {
  public TextView deviceNameTextView;
  public TextView deviceStatusTextView;
  public Button registerButton;
  public UserDevice userDevice;
  public ProgressBar progressBar;
  public ImageView phoneImageView;

  public UserDeviceViewHolder(View itemView, OnItemSelectedListener<UserDeviceViewHolder> onItemsSelectedListener) {
    super(itemView, onItemsSelectedListener);
    deviceNameTextView = (TextView) itemView.findViewById(AppIds.device_name);
    deviceStatusTextView = (TextView) itemView.findViewById(AppIds.device_type);
    registerButton = (Button) itemView.findViewById(AppIds.button_device_action);
    phoneImageView = (ImageView) itemView.findViewById(AppIds.user_device_image_view);
    progressBar =(ProgressBar) itemView.findViewById(AppIds.progress_bar);
    registerButton.setOnClickListener(this);
  }

  public UserDevice getUserDevice() {
    return userDevice;
  }

  /**
   * Leaves the current label unchanged when given null or an empty string.
   */
  public void setButtonText(String deviceName) {
    if (deviceName !=null && !deviceName.isEmpty()) {
      registerButton.setText(deviceName);
    }
  }

  /**
   * The adapter calls this on every bind, so the stored device matches the item most recently
   * bound to this row.
   */
  public void setUserDevice(UserDevice userDevice) {
    this.userDevice = userDevice;
  }
}
