/*
 * Runs DeleteUserDownloadsTransaction in a write transaction and returns the number of records it
 * deleted, which it reads from the transaction after the commit.
 */
package com.seltetor.now.android.download.storage;

import io.reactivex.functions.Function;

import io.realm.Realm;

class DeleteUserDownloadsAction implements Function<Realm, Long> {
    /**
     * When true, the transaction deletes every other user's downloads instead of userId's.
     */
    final boolean negated;
    final String userId;

    DeleteUserDownloadsAction(DownloadDao dao, boolean includeOther, String accountId) {
        this.negated = includeOther;
        this.userId = accountId;
    }

    @Override
    public Long apply(Realm fromRealm) throws Exception {
        DownloadDao.ResultHolder<Long> result = new DeleteUserDownloadsTransaction(this);
        fromRealm.executeTransaction(result);
        return result.getValue();
    }
}
