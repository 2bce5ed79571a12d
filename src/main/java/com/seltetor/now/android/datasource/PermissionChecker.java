package com.seltetor.now.android.datasource;

import android.Manifest;
import android.content.Context;

import com.seltetor.now.android.api.FeatureFlags;
import com.seltetor.now.android.common.Constants;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Both flags come only from runtime permission state: isSubscribed checks RECORD_AUDIO, and
 * hasStoragePermission checks the storage permissions.
 */
public class PermissionChecker implements FeatureFlags {

    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSubscribed() {
        return EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(context, Constants.storagePermissions);
    }

}
