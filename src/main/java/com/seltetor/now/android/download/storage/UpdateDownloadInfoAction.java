/*
 * Holds the license result for one download and runs UpdateDownloadInfoTransaction to store it in
 * one write transaction.
 */
package com.seltetor.now.android.download.storage;

import io.reactivex.functions.Function;

import io.realm.Realm;

import org.threeten.bp.ZonedDateTime;

class UpdateDownloadInfoAction implements Function<Realm, Object> {
    final String serverId;
    final int licenseState;
    final String licenseErrorMessage;
    /**
     * The array reference is passed on as given, so the caller's playlist bytes become the stored
     * license data.
     */
    final byte[] licenseData;
    /**
     * May be null, in which case the stored expiry stays as it was.
     */
    final ZonedDateTime expiry;

    UpdateDownloadInfoAction(DownloadDao dao, String downloadId, int licenseState, String message, byte[] playlist, ZonedDateTime expiryTime) {
        this.serverId = downloadId;
        this.licenseState = licenseState;
        this.licenseErrorMessage = message;
        this.licenseData = playlist;
        this.expiry = expiryTime;
    }

    @Override
    public Object apply(Realm fromRealm) throws Exception {
        fromRealm.executeTransaction(new UpdateDownloadInfoTransaction(this));
        return null;
    }
}
