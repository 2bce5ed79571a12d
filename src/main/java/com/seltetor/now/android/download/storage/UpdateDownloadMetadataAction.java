/*
 * Passes a Download to UpdateDownloadMetadataTransaction, which copies two of its fields onto the
 * stored record in one write transaction.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.reactivex.functions.Function;

import io.realm.Realm;

class UpdateDownloadMetadataAction implements Function<Realm, Object> {
    final Download download;

    UpdateDownloadMetadataAction(DownloadDao dao, Download download) {
        this.download = download;
    }

    @Override
    public Object apply(Realm fromRealm) throws Exception {
        fromRealm.executeTransaction(new UpdateDownloadMetadataTransaction(this));
        return null;
    }
}
