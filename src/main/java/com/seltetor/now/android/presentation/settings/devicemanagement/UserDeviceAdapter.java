/*
 * Binds a list of user devices into RecyclerView rows inflated from list_item_user_device. Each
 * row shows the device name (with a suffix for the current device), its type, an action button
 * labelled register or remove depending on status, and a platform icon. Each holder keeps a
 * reference to its device, so code that receives the holder from the selection listener can read
 * which device was pressed. setItems swaps in a new list and redraws every row.
 */
package com.seltetor.now.android.presentation.settings.devicemanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.model.UserDevice;

import com.seltetor.now.resources.AppDrawables;
import com.seltetor.now.resources.AppLayouts;
import com.seltetor.now.resources.AppStrings;

import java.util.List;

public class UserDeviceAdapter extends RecyclerView.Adapter<UserDeviceViewHolder> {

  private List<UserDevice> userDeviceList;
  private BaseViewHolder.OnItemSelectedListener<UserDeviceViewHolder> deviceViewHolderOnSelectedListener;
  private Context context;

  public UserDeviceAdapter(Context context, List<UserDevice> userDeviceList, BaseViewHolder.OnItemSelectedListener<UserDeviceViewHolder> deviceViewHolderOnSelectedListener) {
    this.userDeviceList = userDeviceList;
    this.context = context;
    this.deviceViewHolderOnSelectedListener =deviceViewHolderOnSelectedListener;
  }

  @Override
  public int getItemCount() {
    // The list must be non-null. The constructor and setItems store it exactly as given.
    return userDeviceList.size();
  }

  @Override
  public void onBindViewHolder(UserDeviceViewHolder viewHolder, int i) {
    final UserDevice userDevice = userDeviceList.get(i);
    viewHolder.setUserDevice(userDevice);
    String deviceName = userDevice.getName();
    if (userDevice.isCurrent()) {
      // Example: a current device named Pixel is shown as "Pixel", a space, and then the
      // current_device string.
      deviceName += " " + context.getString(AppStrings.current_device);
    }
    viewHolder.deviceNameTextView.setText(deviceName);
    viewHolder.deviceStatusTextView.setText(userDevice.getType());

    // Only UNREGISTERED and NEW get the register label; any other status gets the remove label.
    // Status and type must be non-null, because equals is called on them.
    if (userDevice.getDeviceStatus().equals("UNREGISTERED") || userDevice.getDeviceStatus().equals("NEW")) {
      viewHolder.registerButton.setText(context.getString(AppStrings.register_device));
    } else {
      viewHolder.registerButton.setText(context.getString(AppStrings.remove_device));
    }

    if (userDevice.getType().equals("Android")) {
      viewHolder.phoneImageView.setImageResource(AppDrawables.android_phone);
    } else if (userDevice.getType().equals("iOS")) {
      viewHolder.phoneImageView.setImageResource(AppDrawables.iphone);
    }
  }

  @Override
  public UserDeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(AppLayouts.list_item_user_device, viewGroup, false);
    return new UserDeviceViewHolder(view, deviceViewHolderOnSelectedListener);
  }

  public void setItems(List<UserDevice> userDeviceList) {
    this.userDeviceList = userDeviceList;
    notifyDataSetChanged();
  }
}
