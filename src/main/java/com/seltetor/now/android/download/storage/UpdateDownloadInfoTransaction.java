/*
 * Writes the license state, error message, license data and an optional expiry onto the record
 * matched by server id.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.realm.Realm;
import io.realm.RealmQuery;

class UpdateDownloadInfoTransaction implements Realm.Transaction {
    final UpdateDownloadInfoAction action;

    UpdateDownloadInfoTransaction(UpdateDownloadInfoAction action) {
        this.action = action;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<Download> query = realm.where(Download.class);
        query.equalTo("downloadServerId", action.serverId);
        final Download updatedDownload = query.findFirst();
        if (updatedDownload != null) {
            updatedDownload.setLicenseState(action.licenseState);
            updatedDownload.setLicenseErrorMessage(action.licenseErrorMessage);
            updatedDownload.setLicenseData(action.licenseData);
            // A null expiry keeps the stored one, while the other three fields are overwritten on
            // every call, null values included. An unknown id changes nothing.
            if (action.expiry != null) {
                updatedDownload.setExpiryDateTime(action.expiry);
            }
        }
    }
}
