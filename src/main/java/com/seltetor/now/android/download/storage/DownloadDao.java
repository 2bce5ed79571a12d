/*
 * Stores and queries Download records in the default Realm database through synchronous methods,
 * each of which runs a Function<Realm, R> through one of two helpers. All methods but one go
 * through withTemporaryRealm, which opens its own instance, runs the work and closes it, so their
 * results are detached with copyFromRealm before they return. findByVideoAndUser alone uses
 * withRealm and the long-lived instance, so openRealm must come first on the same thread, and
 * close must wait until its live results are no longer used. Writes run inside Realm transactions,
 * some built inline and some in the package's Action and Transaction classes, and ResultHolder
 * lets a transaction hand a value back.
 */
package com.seltetor.now.android.download.storage;

import com.seltetor.now.android.repository.realm.data.Download;

import io.reactivex.functions.Function;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

import org.threeten.bp.ZonedDateTime;

public class DownloadDao {


    /**
     * Long-lived instance used only by withRealm. It is null until openRealm runs and null again
     * after close.
     */
    private Realm realm;

    // Runs the action on a fresh Realm instance that is closed afterwards.
    private <R> R withTemporaryRealm(Function<Realm, R> action) {
        // getDefaultInstance hands out a reference-counted instance bound to the calling thread.
        // The finally block releases it even when the action throws, so no managed object or live
        // result from it may leave this method.
        Realm realm = Realm.getDefaultInstance();
        try {
            return action.apply(realm);
        } catch (Exception e) {
            // Checked exceptions from the action are wrapped in a RuntimeException, so callers
            // only ever see unchecked errors, and runtime exceptions pass through unchanged.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        } finally {
            realm.close();
        }
    }

    public void openRealm() {
        // A second call keeps the first instance, so a single close releases it however many times
        // openRealm was called.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
    }

    public void close() {
        // Clears the field after closing so that openRealm can open a fresh instance; a repeated
        // call does nothing.
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    // Runs the action on the instance opened by openRealm().
    private <R> R withRealm(Function<Realm, R> action) {
        // Fails fast with IllegalStateException before openRealm, after close, or when the
        // instance was closed by other code.
        if (realm == null || realm.isClosed()) {
            throw new IllegalStateException("Realm instance is closed");
        }
        // There is no finally block here: the instance stays open so that the live results
        // returned through it remain readable.
        try {
            return action.apply(realm);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
    }

    public void deleteDownload(final String id) {
        // Removes the record with this server id, along with its metadata and representation keys,
        // in one transaction; an unknown id changes nothing.
        withTemporaryRealm(new DeleteDownloadAction(this, id));
    }

    public long deleteUserDownloads(String userId, boolean includeOthers) {
        // Returns how many records were deleted: those owned by userId, or, when includeOthers is
        // true, every record owned by any other user.
        return withTemporaryRealm(new DeleteUserDownloadsAction(this, includeOthers, userId));
    }

    public List<Download> getAllDownloads() {
        return withTemporaryRealm(new Function<Realm, List<Download>>() {
            @Override
            public List<Download> apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> allItems = fromRealm.where(Download.class);
                RealmResults<Download> downloads = allItems.findAll();
                // copyFromRealm detaches the results so the list stays readable after the
                // temporary instance closes. The copy is a snapshot, so later writes do not show
                // up in it.
                return fromRealm.copyFromRealm(downloads);
            }
        });
    }

    public Download findByServerId(final String downloadServerId) {
        return withTemporaryRealm(new Function<Realm, Download>() {
            @Override
            public Download apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                query.equalTo("downloadServerId", downloadServerId);
                Download download = query.findFirst();
                // When no record matches, null is returned instead of a copy.
                if (download == null) {
                    return null;
                }
                return fromRealm.copyFromRealm(download);
            }
        });
    }

    /**
     * Returns live, managed results from the long-lived instance rather than copies. They update
     * with later writes, can only be read on the thread that called openRealm, and become invalid
     * after close.
     */
    public RealmResults<Download> findByVideoAndUser(final String videoId, final String userId) {
        return withRealm(new Function<Realm, RealmResults<Download>>() {
            @Override
            public RealmResults<Download> apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                // The dotted field name follows the link to the metadata object and compares its
                // id.
                query.equalTo("videoMetadata.id", videoId);
                query.equalTo("userId", userId);
                return query.findAll();
            }
        });
    }

    public long countByUser(final String userId) {
        return withTemporaryRealm(new Function<Realm, Long>() {
            @Override
            public Long apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                query.notEqualTo("userId", userId);
                return query.count();
            }
        });
    }

    /**
     * Takes videoId first, like findByVideoAndUser, but returns a detached copy of the first match
     * or null. It therefore needs no openRealm.
     */
    public Download findByUserAndVideo(final String videoId, final String accountId) {
        return withTemporaryRealm(new Function<Realm, Download>() {
            @Override
            public Download apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                query.equalTo("userId", accountId);
                query.equalTo("videoMetadata.id", videoId);
                Download download = query.findFirst();
                if (download == null) {
                    return null;
                }
                return fromRealm.copyFromRealm(download);
            }
        });
    }

    public long countAllDownloads() {
        return withTemporaryRealm(new Function<Realm, Long>() {
            @Override
            public Long apply(Realm fromRealm) throws Exception {
                // count() is answered by the query engine, so no objects are loaded or copied.
                return fromRealm.where(Download.class).count();
            }
        });
    }

    /**
     * includeOther flips the filter: true returns the records of every other user and false those
     * of userId, the same switch DeleteUserDownloadsTransaction uses.
     */
    public List<Download> findByUser(final String userId, final boolean includeOther) {
        return withTemporaryRealm(new Function<Realm, List<Download>>() {
            @Override
            public List<Download> apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                if (includeOther) {
                    query.notEqualTo("userId", userId);
                } else {
                    query.equalTo("userId", userId);
                }
                final RealmResults<Download> downloads = query.findAll();
                return fromRealm.copyFromRealm(downloads);
            }
        });
    }

    /**
     * Moves licenseState from 1 to 0 on all matching records inside one transaction, so either all
     * of them change or, if the transaction fails, none do.
     */
    public void resetLicenses() {
        withTemporaryRealm(new Function<Realm, Object>() {
            @Override
            public Object apply(Realm fromRealm) throws Exception {
                fromRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<Download> query = realm.where(Download.class);
                        query.equalTo("licenseState", 1);
                        RealmResults<Download> downloads = query.findAll();
                        // Iterating RealmResults walks a snapshot, so records that stop matching
                        // the query once their state changes are not skipped partway through the
                        // loop.
                        for (Download download : downloads) {
                            download.setLicenseState(0);
                        }
                    }
                });
                return null;
            }
        });
    }


    /**
     * Detached copies of the records whose downloadState is 4, the same set that
     * resetStalledDownloads moves back to 0.
     */
    public List<Download> getStalledDownloads() {
        return withTemporaryRealm(new Function<Realm, List<Download>>() {
            @Override
            public List<Download> apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                query.equalTo("downloadState", 4);
                RealmResults<Download> downloads = query.findAll();
                return fromRealm.copyFromRealm(downloads);
            }
        });
    }

    /**
     * Sets downloadState 4 to 0 on every matching record in a single transaction.
     */
    public void resetStalledDownloads() {
        withTemporaryRealm(new Function<Realm, Object>() {
            @Override
            public Object apply(Realm fromRealm) throws Exception {
                fromRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<Download> query = realm.where(Download.class);
                        query.equalTo("downloadState", 4);
                        RealmResults<Download> downloads = query.findAll();
                        for (Download download : downloads) {
                            download.setDownloadState(0);
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Detached copies of the records in downloadState 1, the set that resetActiveDownloads returns
     * to 0.
     */
    public List<Download> getActiveDownloads() {
        return withTemporaryRealm(new Function<Realm, List<Download>>() {
            @Override
            public List<Download> apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                query.equalTo("downloadState", 1);
                RealmResults<Download> downloads = query.findAll();
                return fromRealm.copyFromRealm(downloads);
            }
        });
    }

    /**
     * Same pattern as resetStalledDownloads, but it moves state 1 to 0.
     */
    public void resetActiveDownloads() {
        withTemporaryRealm(new Function<Realm, Object>() {
            @Override
            public Object apply(Realm fromRealm) throws Exception {
                fromRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<Download> query = realm.where(Download.class);
                        query.equalTo("downloadState", 1);
                        RealmResults<Download> downloads = query.findAll();
                        for (Download download : downloads) {
                            download.setDownloadState(0);
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Both conditions must hold, licenseState 0 and downloadState 5, because successive equalTo
     * calls on a query are joined with AND.
     */
    public List<Download> getReadyUnlicensedDownloads() {
        return withTemporaryRealm(new Function<Realm, List<Download>>() {
            @Override
            public List<Download> apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                query.equalTo("licenseState", 0);
                query.equalTo("downloadState", 5);
                RealmResults<Download> downloads = query.findAll();
                return fromRealm.copyFromRealm(downloads);
            }
        });
    }

    public List<Download> getUnfinishedDownloads() {
        return withTemporaryRealm(new Function<Realm, List<Download>>() {
            @Override
            public List<Download> apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                // in() matches any of the listed values, here 0, 6 or 4; the order of the array
                // does not matter.
                query.in("downloadState", new Integer[]{0, 6, 4});
                RealmResults<Download> downloads = query.findAll();
                return fromRealm.copyFromRealm(downloads);
            }
        });
    }

    public long countUnfinishedDownloads() {
        return withTemporaryRealm(new Function<Realm, Long>() {
            @Override
            public Long apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                // Counts the records whose downloadState is 0, 1 or 6 without loading them.
                query.in("downloadState", new Integer[]{0,
                        1, 6});
                return query.count();
            }
        });
    }

    /**
     * Moves every record in state 1 or 0 to state 2 in one transaction and leaves records in any
     * other state as they are.
     */
    public void markActiveAsQueued() {
        withTemporaryRealm(new Function<Realm, Object>() {
            @Override
            public Object apply(Realm fromRealm) throws Exception {
                fromRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<Download> query = realm.where(Download.class);
                        query.in("downloadState", new Integer[]{1, 0});
                        RealmResults<Download> downloads = query.findAll();
                        for (Download download : downloads) {
                            download.setDownloadState(2);
                        }
                    }
                });
                return null;
            }
        });
    }


    public List<Download> getCancelledDownloads() {
        return withTemporaryRealm(new Function<Realm, List<Download>>() {
            @Override
            public List<Download> apply(Realm fromRealm) throws Exception {
                RealmQuery<Download> query = fromRealm.where(Download.class);
                query.equalTo("downloadState", 6);
                RealmResults<Download> downloads = query.findAll();
                return fromRealm.copyFromRealm(downloads);
            }
        });
    }

    /**
     * States 0, 1 and 4 all become 6. Followed by resetCancelledDownloads, which turns 6 into 0,
     * every record that was in 0, 1, 4 or 6 ends at 0.
     */
    public void markPendingAsCancelled() {
        withTemporaryRealm(new Function<Realm, Object>() {
            @Override
            public Object apply(Realm fromRealm) throws Exception {
                fromRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<Download> query = realm.where(Download.class);
                        query.in("downloadState", new Integer[]{0, 1, 4});
                        RealmResults<Download> downloads = query.findAll();
                        for (Download download : downloads) {
                            download.setDownloadState(6);
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Sets every record in downloadState 6 back to 0 in one transaction.
     */
    public void resetCancelledDownloads() {
        withTemporaryRealm(new Function<Realm, Object>() {
            @Override
            public Object apply(Realm fromRealm) throws Exception {
                fromRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<Download> query = realm.where(Download.class);
                        query.equalTo("downloadState", 6);
                        RealmResults<Download> downloads = query.findAll();
                        for (Download download : downloads) {
                            download.setDownloadState(0);
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Same pattern as resetLicenses, but for licenseState 3.
     */
    public void resetExpiredLicenses() {
        withTemporaryRealm(new Function<Realm, Object>() {
            @Override
            public Object apply(Realm fromRealm) throws Exception {
                fromRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<Download> query = realm.where(Download.class);
                        query.equalTo("licenseState", 3);
                        RealmResults<Download> downloads = query.findAll();
                        for (Download download : downloads) {
                            download.setLicenseState(0);
                        }
                    }
                });
                return null;
            }
        });
    }

    public void updateDownloadInfo(final String downloadId, final int licenseState, final byte[] playlist, final ZonedDateTime expiryTime, final String message) {
        // The action constructor takes message ahead of playlist, so the arguments are reordered
        // here. The playlist bytes are stored as the license data.
        withTemporaryRealm(new UpdateDownloadInfoAction(this, downloadId, licenseState, message, playlist, expiryTime));
    }

    public void updateDownloadDetails(Download download) {
        // Copies only the server download state, expiry time and played time from the passed
        // object onto the stored record with the same server id; all other fields are ignored.
        withTemporaryRealm(new UpdateDownloadDetailsAction(this, download));
    }

    public void setDownloadState(final String downloadId, final int state) {
        // Overwrites downloadState on the record with this server id; an unknown id writes
        // nothing.
        withTemporaryRealm(new SetDownloadStateAction(this, downloadId, state));
    }

    public void updateDownloadStatus(final String downloadId, final int errorCode, final int state) {
        // errorCode and state are passed to the action in swapped order to match its constructor,
        // and both are written in the same transaction.
        withTemporaryRealm(new UpdateDownloadStatusAction(this, downloadId, state, errorCode));
    }


    public Download insertDownload(Download download) {
        // Replaces any stored record with the same server id and returns a detached copy of it. It
        // throws IllegalDownloadException when the download has no video metadata.
        return withTemporaryRealm(new InsertDownloadAction(this, download));
    }


    public void updateDownloadMetadata(Download download) {
        // Works like updateDownloadDetails but leaves the played time untouched.
        withTemporaryRealm(new UpdateDownloadMetadataAction(this, download));
    }

    // Transaction that keeps a value for the caller once it has run.
    abstract static class ResultHolder<T> implements Realm.Transaction {
        /**
         * Stays null until execute calls setValue. Callers read it only after executeTransaction
         * returns, because a failed transaction throws before getValue is reached.
         */
        T value;

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
