/*
 * Validates a Download and writes it through ReplaceDownloadTransaction, then returns a detached
 * copy of the stored object.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.common.IllegalDownloadException;
import com.seltetor.now.android.repository.realm.data.Download;

import io.reactivex.functions.Function;

import io.realm.Realm;

class InsertDownloadAction implements Function<Realm, Download> {
    final Download download;

    InsertDownloadAction(DownloadDao dao, Download download) {
        this.download = download;
    }

    @Override
    public Download apply(Realm fromRealm) throws Exception {
        // The download is rejected before any transaction opens, so one without video metadata
        // leaves the database untouched.
        if (download.getVideoMetadata() == null) {
            throw new IllegalDownloadException();
        }
        DownloadDao.ResultHolder<Download> transaction = new ReplaceDownloadTransaction(this);
        fromRealm.executeTransaction(transaction);
        // The managed result becomes invalid once DownloadDao closes the temporary instance, so a
        // detached copy is returned instead.
        return fromRealm.copyFromRealm(transaction.getValue());
    }
}
