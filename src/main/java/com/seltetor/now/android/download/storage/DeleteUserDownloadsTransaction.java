/*
 * Deletes every download that belongs to one user, or with the negated flag every download that
 * does not, together with its metadata and representation keys. It stores how many records matched
 * so the action can return that number.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

class DeleteUserDownloadsTransaction extends DownloadDao.ResultHolder<Long> {
    final DeleteUserDownloadsAction action;

    DeleteUserDownloadsTransaction(DeleteUserDownloadsAction action) {
        this.action = action;
    }

    @Override
    public void execute(Realm fromRealm) {
        RealmQuery<Download> query = fromRealm.where(Download.class);
        if (action.negated) {
            query.notEqualTo("userId", action.userId);
        } else {
            query.equalTo("userId", action.userId);
        }
        RealmResults<Download> results = query.findAll();
        // The count is taken before anything is deleted, so it reports how many records matched.
        // For example, three matching records store 3, and an empty match stores 0 and the loop
        // does nothing.
        setValue((long) results.size());
        for (Download item : results) {
            // The owned objects go first because the record's links cannot be read once the record
            // is deleted.
            if (item.getVideoMetadata() != null) {
                item.getVideoMetadata().deleteFromRealm();
            }
            item.getRepresentationKeys().deleteAllFromRealm();
            item.deleteFromRealm();
        }
    }
}
