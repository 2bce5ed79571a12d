/*
 * Bundles a server id, a download state and a fail reason, and runs
 * UpdateDownloadStatusTransaction so that both values change in one transaction.
 */
package com.seltetor.now.android.download.storage;

import io.reactivex.functions.Function;

import io.realm.Realm;

class UpdateDownloadStatusAction implements Function<Realm, Object> {
    final String serverId;
    final int state;
    final int failReason;

    /**
     * Takes state before errorCode, the reverse of the order in DownloadDao.updateDownloadStatus.
     */
    UpdateDownloadStatusAction(DownloadDao dao, String downloadId, int state, int errorCode) {
        this.serverId = downloadId;
        this.state = state;
        this.failReason = errorCode;
    }

    @Override
    public Object apply(Realm fromRealm) throws Exception {
        fromRealm.executeTransaction(new UpdateDownloadStatusTransaction(this));
        return null;
    }
}
