package com.seltetor.now.android.utils;

import android.content.Context;

import app.network.di.NetworkModule;
import app.resources.generated.values.AppStrings;

/**
 * Maps numeric device error codes to text shown to the user.
 */
public class ErrorMessages {
  /**
   * 1: Could not register your device
   * 2: Can't remove device
   * 3: Could not retrieve device list
   * 5: This device access limit has been reached.
   * 6: message taken from the configuration
   * 7: This access registered to another user.
   * 8: Access is already registered to current user
   * 9: Device deregistration limit reached
   * 10: geo blocked
   * 11: must be subscriber
   */
  public static String errorMessage(Context context, int errorCode) {
    // Code 4 and any unlisted code, including 0 and negatives, fall through to generic_error.
    String errorMessage;
    switch (errorCode) {
      case 1:
        errorMessage = context.getString(AppStrings.we_could_not_register_your_device);
        break;
      case 2:
        errorMessage = context.getString(AppStrings.sorry_cant_remove_device);
        break;
      case 3:
        errorMessage = context.getString(AppStrings.we_could_not_retrieve_your_device_list);
        break;
      case 5:
        errorMessage = context.getString(AppStrings.device_access_limit_reached);
        break;
      case 6:
        // Read from the configuration on each call instead of from resources, so the text depends
        // on the config loaded at that moment.
        errorMessage = NetworkModule.analyticsConfigHolder.getConfig().getDeviceErrorMessage();
        break;
      case 7:
        errorMessage = context.getString(AppStrings.device_access_registered_to_another_user);
        break;
      case 8:
        errorMessage = context.getString(AppStrings.device_access_already_registered_to_current_user);
        break;
      case 9:
        errorMessage = context.getString(AppStrings.device_deregistration_limit_reached);
        break;
      case 10:
        errorMessage = context.getString(AppStrings.geo_blocked);
        break;
      case 11:
        errorMessage = context.getString(AppStrings.must_be_subscriber);
        break;
      default:
        errorMessage = context.getString(AppStrings.generic_error);
    }

    return errorMessage;
  }
}
