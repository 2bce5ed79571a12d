/*
 * Exercises DownloadDao on a Realm database that setUp points at a fresh, randomly named file, so
 * no test sees another test's rows. Rows are built by download(), each with one representation
 * key. The tests cover insert-as-replace keyed by server id, detached copies, cancelling and
 * resetting states, per-user lookup and deletion, licence and status updates, and live
 * RealmResults that follow later commits. tearDown closes each test's DAO.
 */
package com.seltetor.now.android.download.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.realm.data.DownloadRepresentationKey;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local download database (DownloadDao and its transactions) on the Realm stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {
    private DownloadDao dao;

    @Before
    public void setUp() {
        Realm.init(RuntimeEnvironment.getApplication());
        // A UUID file name gives every test an empty database under the default configuration that
        // the DAO uses.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name(UUID.randomUUID() + ".realm").build());
        dao = new DownloadDao();
    }

    @After
    public void tearDown() {
        dao.close();
    }

    private static Download download(String serverId, String userId, String videoId, int state) {
        Download download = new Download();
        download.setDownloadServerId(serverId);
        download.setUserId(userId);
        download.setDownloadState(state);
        download.setVideoMetadata(new VideoMetadata.VideoMetadataBuilder().withMediaId(videoId).withTitle("Title " + videoId).build());
        // Each built row starts with exactly one 1280x720 key. The replacement below adds a
        // second, so a stored count of 2 shows that the keys were replaced, not merged (that would
        // give 3).
        download.getRepresentationKeys().add(new DownloadRepresentationKey(1280, 720, 2500000, 0, 1000L));
        return download;
    }

    @Test
    public void insertReturnsDetachedCopyAndReplacesByServerId() {
        Download stored = dao.insertDownload(download("d1", "u1", "v1", 0));
        assertEquals("d1", stored.getDownloadServerId());
        // Changing the returned object leaves the stored state at 0, which shows that
        // insertDownload returns a copy detached from Realm.
        stored.setDownloadState(5);
        assertEquals(0, dao.findByServerId("d1").getDownloadState());

        Download replacement = download("d1", "u1", "v1", 1);
        replacement.getRepresentationKeys().add(new DownloadRepresentationKey(1920, 1080, 5000000, 1, 2000L));
        dao.insertDownload(replacement);
        // A second insert with server id "d1" replaces the row instead of adding one.
        assertEquals(1, dao.countAllDownloads());
        Download found = dao.findByServerId("d1");
        assertEquals(1, found.getDownloadState());
        assertEquals(2, found.getRepresentationKeys().size());
        assertEquals("Title v1", found.getVideoMetadata().getTitle());
        assertNull(dao.findByServerId("missing"));
        // A lookup that matches nothing gives null, not an exception.
        assertNull(dao.findByUserAndVideo("missing", "u1"));
    }

    @Test
    public void pendingDownloadsAreCancelledAndReset() {
        dao.insertDownload(download("a", "u1", "v1", 0));
        dao.insertDownload(download("b", "u1", "v2", 1));
        dao.insertDownload(download("c", "u1", "v3", 4));
        dao.insertDownload(download("d", "u1", "v4", 5));

        // The three rows in states 0, 1 and 4 are counted as cancelled, while the row in state 5
        // keeps its state.
        dao.markPendingAsCancelled();
        assertEquals(3, dao.getCancelledDownloads().size());
        assertEquals(5, dao.findByServerId("d").getDownloadState());

        // After the reset, the same three rows are counted as unfinished, and the list and the
        // count must agree.
        dao.resetCancelledDownloads();
        assertEquals(3, dao.getUnfinishedDownloads().size());
        assertEquals(3, dao.countUnfinishedDownloads());
    }

    @Test
    public void userDownloadsAreCountedAndDeleted() {
        dao.insertDownload(download("a", "u1", "v1", 5));
        dao.insertDownload(download("b", "u1", "v2", 5));
        dao.insertDownload(download("c", "u2", "v3", 5));

        assertEquals(1, dao.countByUser("u1"));
        assertEquals(2, dao.findByUser("u1", false).size());
        // deleteUserDownloads returns how many rows it removed: both of u1's rows, leaving u2's.
        assertEquals(2, dao.deleteUserDownloads("u1", false));
        List<Download> left = dao.getAllDownloads();
        assertEquals(1, left.size());
        assertEquals("u2", left.get(0).getUserId());
    }

    @Test
    public void licenceAndStatusUpdatesReachTheStoredDownload() {
        dao.insertDownload(download("a", "u1", "v1", 5));
        // After the licence bytes are stored, isLicenceAcquired reports true and the same two
        // bytes read back.
        dao.updateDownloadInfo("a", 2, new byte[]{1, 2}, null, null);
        // A status update for an unknown server id must neither throw nor touch row "a".
        dao.updateDownloadStatus("b-unknown", 1, 4);
        Download found = dao.findByServerId("a");
        assertTrue(found.isLicenceAcquired());
        assertEquals(2, found.getLicenseData().length);

        // In this update, the second argument comes back as the fail reason, and the row is then
        // listed as stalled.
        dao.updateDownloadStatus("a", 1, 4);
        assertEquals(1, dao.getStalledDownloads().size());
        assertEquals(1, dao.findByServerId("a").getFailReason());
    }

    @Test
    public void liveResultsFollowCommitsAndCallTheirListener() {
        dao.insertDownload(download("a", "u1", "v1", 0));
        // The realm is opened before the query because the returned RealmResults stay live and are
        // read across later writes.
        dao.openRealm();
        RealmResults<Download> results = dao.findByVideoAndUser("v1", "u1");
        final List<Integer> seen = new ArrayList<>();
        // The listener records the first row's state, or -1 once the results are empty.
        results.addChangeListener(r -> seen.add(r.isEmpty() ? -1 : r.first().getDownloadState()));

        // The state change is committed. The test expects the live results, and the listener's
        // last call, to show it by the next assertion; if the listener never ran, seen.get would
        // throw.
        dao.setDownloadState("a", 1);
        assertEquals(1, results.size());
        assertEquals(1, results.first().getDownloadState());
        assertEquals(Integer.valueOf(1), seen.get(seen.size() - 1));

        dao.deleteDownload("a");
        assertEquals(0, results.size());
        // Deleting the row empties the live results, so the listener's last value is -1.
        assertEquals(Integer.valueOf(-1), seen.get(seen.size() - 1));
        assertEquals(0, dao.countAllDownloads());
    }
}
