/*
 * Inserts a Download or overwrites the stored one with the same server id, first deleting the old
 * record's representation keys, and keeps the managed result for InsertDownloadAction.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.realm.Realm;
import io.realm.RealmQuery;

class ReplaceDownloadTransaction extends DownloadDao.ResultHolder<Download> {
    final InsertDownloadAction action;

    ReplaceDownloadTransaction(InsertDownloadAction action) {
        this.action = action;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<Download> query = realm.where(Download.class);
        query.equalTo("downloadServerId", action.download.getDownloadServerId());
        final Download existingDownload = query.findFirst();
        if (existingDownload != null) {
            // Replacing a list does not delete the objects it linked to, so the old keys are
            // deleted explicitly before the incoming ones are written.
            existingDownload.getRepresentationKeys().deleteAllFromRealm();
        }
        setValue(realm.copyToRealmOrUpdate(action.download));
    }
}
