/*
 * Sets downloadState on the record whose server id matches the action's.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.realm.Realm;
import io.realm.RealmQuery;

class SetDownloadStateTransaction implements Realm.Transaction {
    final SetDownloadStateAction action;

    SetDownloadStateTransaction(SetDownloadStateAction action) {
        this.action = action;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<Download> query = realm.where(Download.class);
        query.equalTo("downloadServerId", action.serverId);
        final Download updatedDownload = query.findFirst();
        // An unknown id writes nothing and raises no error. If several records share the id, only
        // the first match is changed.
        if (updatedDownload != null) {
            updatedDownload.setDownloadState(action.state);
        }
    }
}
