/*
 * Adapts a delete-by-server-id request to the Function form that DownloadDao runs, and wraps
 * DeleteDownloadTransaction in one Realm write transaction.
 */
package com.seltetor.now.android.download.storage;

import io.reactivex.functions.Function;

import io.realm.Realm;

class DeleteDownloadAction implements Function<Realm, Object> {
    final String serverId;

    DeleteDownloadAction(DownloadDao dao, String id) {
        this.serverId = id;
    }

    @Override
    public Object apply(Realm fromRealm) throws Exception {
        // Returns null because deleteDownload discards the result.
        fromRealm.executeTransaction(new DeleteDownloadTransaction(this));
        return null;
    }
}
