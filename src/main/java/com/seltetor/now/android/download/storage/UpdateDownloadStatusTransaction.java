/*
 * Sets downloadState and failReason together on the record whose server id matches the action's.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.realm.Realm;
import io.realm.RealmQuery;

class UpdateDownloadStatusTransaction implements Realm.Transaction {
    final UpdateDownloadStatusAction action;

    UpdateDownloadStatusTransaction(UpdateDownloadStatusAction action) {
        this.action = action;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<Download> query = realm.where(Download.class);
        query.equalTo("downloadServerId", action.serverId);
        final Download updatedDownload = query.findFirst();
        // Both setters run in the same transaction, so readers never see the new state paired with
        // the old fail reason. An unknown id writes nothing.
        if (updatedDownload != null) {
            updatedDownload.setDownloadState(action.state);
            updatedDownload.setFailReason(action.failReason);
        }
    }
}
