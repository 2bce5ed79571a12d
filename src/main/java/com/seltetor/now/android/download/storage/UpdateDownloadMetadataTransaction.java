/*
 * Copies the server download state and expiry time from a Download onto the stored record that
 * shares its server id, and leaves the played time as it is.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.realm.Realm;
import io.realm.RealmQuery;

class UpdateDownloadMetadataTransaction implements Realm.Transaction {
    final UpdateDownloadMetadataAction action;

    UpdateDownloadMetadataTransaction(UpdateDownloadMetadataAction action) {
        this.action = action;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<Download> query = realm.where(Download.class);
        query.equalTo("downloadServerId", action.download.getDownloadServerId());
        final Download updatedDownload = query.findFirst();
        // An unknown server id is ignored without error.
        if (updatedDownload != null) {
            updatedDownload.setServerDownloadState(action.download.getServerDownloadState());
            updatedDownload.setExpiryDateTime(action.download.getExpiryDateTime());
        }
    }
}
