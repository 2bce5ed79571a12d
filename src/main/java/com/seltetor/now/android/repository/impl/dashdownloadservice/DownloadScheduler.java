/*
 * Queues downloads by server id in arrival order and runs them on DownloadThreads, at most two at
 * once. queueDownload adds an item and then tries startNextDownload; each thread reports back
 * through onDownloadThreadStopped, which frees its slot, optionally schedules file removal and
 * starts the next queued item. Pausing drops a queued entry or interrupts a running thread, and
 * the pausingDownloads set lets the same id be queued again before its old thread has stopped.
 * Every state-changing method is synchronized on the scheduler, so the three collections change
 * together.
 */
package com.seltetor.now.android.repository.impl.dashdownloadservice;

import android.os.Handler;

import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.common.IllegalDownloadException;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.worker.WorkScheduler;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class DownloadScheduler implements DownloadThread.DownloadThreadListener {

    /**
     * Running threads keyed by download server id; only startNextDownload adds to it, after
     * checking the size, so it never holds more than two entries.
     */
    private volatile Map<String, DownloadThread> activeDownloads = new HashMap<>();
    /**
     * Insertion order makes this a FIFO queue; an id is put only when not already present, so
     * queueing it again never moves the entry.
     */
    private volatile LinkedHashMap<String, Download> queuedDownloads = new LinkedHashMap<>();
    /**
     * Ids whose thread was asked to pause but has not yet called onDownloadThreadStopped;
     * queueDownload accepts such ids, so a resume is not lost while the old thread winds down.
     */
    private volatile Set<String> pausingDownloads = new HashSet<>();
    private volatile Handler handler;
    private volatile File downloadDir;

    DownloadScheduler(Handler handler, File downloadDir) {
        this.handler = handler;
        this.downloadDir = downloadDir;
    }

    /**
     * Removal is handed to WorkScheduler rather than done here, so this returns without touching
     * the disk; it targets the whole per-download folder.
     */
    private void deleteFiles(Download download) {
        WorkScheduler.Companion.scheduleFileRemoval(getDownloadFile(download));
    }

    /**
     * Layout is downloadDir/username/serverId, e.g. downloadDir /files/dl, user "u1" and id "7"
     * give /files/dl/u1/7; DownloadThread keeps its cache in this same folder.
     */
    private File getDownloadFile(Download download) {
        File userDir = new File(downloadDir, download.getUsername());
        return new File(userDir, download.getDownloadServerId());
    }

    /**
     * Starts at most one thread per call, so each caller that frees a slot or adds an item calls
     * it once.
     */
    private synchronized void startNextDownload() {
        // at most two downloads run at the same time
        if (activeDownloads.size() >= 2) {
            timber.log.Timber.d("Max downloads already running.");
            return;
        }

        if (queuedDownloads.size() == 0) {
            timber.log.Timber.d("No queued downloads");
            return;
        }

        // Walks the queue oldest first; an id that is still active belongs to a paused thread that
        // has not stopped yet, so it stays queued and the next id is tried, e.g. queue [A, B] with
        // A still stopping starts B.
        for (Iterator<Download> i = queuedDownloads.values().iterator(); i.hasNext();) {
            Download download = i.next();
            if (activeDownloads.containsKey(download.getDownloadServerId())) {
                timber.log.Timber.d("Download %s already running, retry later", download.getDownloadServerId());
                continue;
            }
            // Removed through the iterator, since removing through the map while iterating its
            // values would throw ConcurrentModificationException.
            i.remove();

            timber.log.Timber.d("Starting download: %s, %s", download.getDownloadServerId(), download.getVideoMetadata().getVideoUrl());

            DownloadThread downloadThread = new DownloadThread();
            downloadThread.setListener(this);
            downloadThread.setDownload(download);
            downloadThread.setUrl(PlayerHelper.appendStreamingFilter(download.getVideoMetadata().getVideoUrl()));
            downloadThread.setHandler(handler);
            downloadThread.setDownloadFolder(getDownloadFile(download));

            downloadThread.setName("DT: " + download.getVideoMetadata().getVideoUrl());

            // Registered before start so the slot counts at once; the thread's stop callback is
            // synchronized and cannot remove the entry before this method returns.
            activeDownloads.put(download.getDownloadServerId(), downloadThread);
            downloadThread.start();
            break;
        }
    }

    @Override
    public synchronized void onDownloadThreadStopped(Download download, boolean deleteDownload) {
        timber.log.Timber.d("onDownloadThreadStopped: %s, removing from active downloads", download.getDownloadServerId());
        activeDownloads.remove(download.getDownloadServerId());
        pausingDownloads.remove(download.getDownloadServerId());
        if (deleteDownload) {
            deleteFiles(download);
        }
        // Refills the slot just freed, including a resumed id that was skipped while this thread
        // was still stopping.
        startNextDownload();
    }

    /**
     * A queued-only entry is dropped and its files scheduled for removal at once; a running one is
     * only flagged and interrupted, and its files are removed later, when the thread reports back
     * with deleteDownload true.
     */
    synchronized void removeDownload(Download download) {
        String downloadServerId = download.getDownloadServerId();

        VideoMetadata videoMetadata = download.getVideoMetadata();
        if (videoMetadata != null) {
            timber.log.Timber.d("Removing download: %s", videoMetadata.getVideoUrl());
        } else {
            timber.log.Timber.w(new IllegalDownloadException(), "Removing download without VideoMetadata: %s", downloadServerId);
        }

        if (queuedDownloads.remove(downloadServerId) != null) {
            timber.log.Timber.d("Removed queued download: %s", downloadServerId);
        }

        DownloadThread downloadThread = activeDownloads.get(downloadServerId);
        if (downloadThread != null) {
            timber.log.Timber.d("Removing running download: %s", downloadServerId);
            downloadThread.deleteDownload();
        } else {
            deleteFiles(download);
        }
    }

    /**
     * Threads that are pausing still count until they report back.
     */
    synchronized int getDownloadCount() {
        return activeDownloads.size() + queuedDownloads.size();
    }

    /**
     * A queued entry is simply dropped, with no file removal; a running one is marked pausing and
     * interrupted; an unknown id changes nothing.
     */
    synchronized void pauseDownload(String downloadId) {
        timber.log.Timber.d("Pausing downloadId: %s", downloadId);

        Download download = queuedDownloads.remove(downloadId);
        timber.log.Timber.d("Download %s was queued: %s", downloadId, download != null);

        DownloadThread downloadThread = activeDownloads.get(downloadId);
        timber.log.Timber.d("Download %s is running: %s", downloadId, downloadThread != null);
        if (downloadThread != null) {
            pausingDownloads.add(downloadId);
            downloadThread.pauseDownload();
        }
    }

    /**
     * The queue is emptied first so that no stopping thread's callback starts another download;
     * each active thread then stops asynchronously.
     */
    synchronized void pauseAllDownloads() {
        queuedDownloads.clear();

        timber.log.Timber.d("Pausing all downloads");

        pausingDownloads.addAll(activeDownloads.keySet());
        for (DownloadThread downloadThread : activeDownloads.values()) {
            downloadThread.pauseDownload();
        }
    }

    synchronized void queueDownload(Download download) {
        // VideoMetadata must be set, because it is read before the duplicate checks. An id that is
        // already queued, or running and not being paused, is ignored, but the next download is
        // still tried.
        timber.log.Timber.d("Queueing new download: %s", download.getVideoMetadata().getVideoUrl());
        if (queuedDownloads.containsKey(download.getDownloadServerId())) {
            timber.log.Timber.d("Download %s already queued", download.getDownloadServerId());
        } else if (activeDownloads.containsKey(download.getDownloadServerId())
                && !pausingDownloads.contains(download.getDownloadServerId())) {
            timber.log.Timber.d("Download %s already running", download.getDownloadServerId());
        } else {
            queuedDownloads.put(download.getDownloadServerId(), download);
        }
        // Runs even when the item was ignored, so a free slot still picks up anything waiting.
        startNextDownload();
    }
}
