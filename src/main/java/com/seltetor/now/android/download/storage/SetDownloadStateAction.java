/*
 * Carries a server id and a new downloadState into SetDownloadStateTransaction and runs it as one
 * write transaction that returns nothing.
 */
package com.seltetor.now.android.download.storage;

import io.reactivex.functions.Function;

import io.realm.Realm;

class SetDownloadStateAction implements Function<Realm, Object> {
    final String serverId;
    /**
     * Stored as given, with no range check here.
     */
    final int state;

    SetDownloadStateAction(DownloadDao dao, String downloadId, int state) {
        this.serverId = downloadId;
        this.state = state;
    }

    @Override
    public Object apply(Realm fromRealm) throws Exception {
        fromRealm.executeTransaction(new SetDownloadStateTransaction(this));
        return null;
    }
}
