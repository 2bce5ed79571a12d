/*
 * Deletes one Download found by server id, together with the objects it links to, inside the
 * transaction that DeleteDownloadAction opens.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmObject;

class DeleteDownloadTransaction implements Realm.Transaction {
    final DeleteDownloadAction action;

    DeleteDownloadTransaction(DeleteDownloadAction action) {
        this.action = action;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<Download> downloadRealmQuery = realm.where(Download.class);
        downloadRealmQuery.equalTo("downloadServerId", action.serverId);
        Download download = downloadRealmQuery.findFirst();
        // An unknown id changes nothing and raises no error.
        if (download != null) {
            // The linked objects are deleted first, while the record is still valid, because its
            // fields can no longer be read once the record itself is deleted.
            RealmObject videoMetadata = download.getVideoMetadata();
            if (videoMetadata != null) {
                videoMetadata.deleteFromRealm();
            }
            download.getRepresentationKeys().deleteAllFromRealm();
            download.deleteFromRealm();
        }
    }
}
