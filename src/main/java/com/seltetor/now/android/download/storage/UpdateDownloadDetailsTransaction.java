/*
 * Copies server download state, expiry and played time from a given Download onto the stored
 * record with the same server id.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.realm.Realm;
import io.realm.RealmQuery;

class UpdateDownloadDetailsTransaction implements Realm.Transaction {
    final UpdateDownloadDetailsAction action;

    UpdateDownloadDetailsTransaction(UpdateDownloadDetailsAction action) {
        this.action = action;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<Download> query = realm.where(Download.class);
        query.equalTo("downloadServerId", action.download.getDownloadServerId());
        final Download updatedDownload = query.findFirst();
        if (updatedDownload != null) {
            // Each value is copied without checks, unlike UpdateDownloadInfoTransaction, which
            // skips a null expiry. An unknown id changes nothing.
            updatedDownload.setServerDownloadState(action.download.getServerDownloadState());
            updatedDownload.setExpiryDateTime(action.download.getExpiryDateTime());
            updatedDownload.setPlayedDateTime(action.download.getPlayedDateTime());
        }
    }
}
