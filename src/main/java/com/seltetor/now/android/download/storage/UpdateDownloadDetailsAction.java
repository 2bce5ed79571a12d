/*
 * Wraps an incoming Download in UpdateDownloadDetailsTransaction and runs it in one write
 * transaction.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.reactivex.functions.Function;

import io.realm.Realm;

class UpdateDownloadDetailsAction implements Function<Realm, Object> {
    /**
     * Only read for its server id and the three copied fields; this object is never written to
     * Realm itself.
     */
    final Download download;

    UpdateDownloadDetailsAction(DownloadDao dao, Download download) {
        this.download = download;
    }

    @Override
    public Object apply(Realm fromRealm) throws Exception {
        fromRealm.executeTransaction(new UpdateDownloadDetailsTransaction(this));
        return null;
    }
}
