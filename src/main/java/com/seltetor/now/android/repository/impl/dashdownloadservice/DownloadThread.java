/*
 * Downloads one DASH stream with ExoPlayer's DashDownloader into a SimpleCache kept in the
 * download folder, on its own low-priority thread. Progress, completion and failure go to the
 * handler as Messages whose bundle carries the download server id. Every setter must be called
 * before start, since run reads the fields without checks. pauseDownload and deleteDownload only
 * set a volatile flag and interrupt; when that ends the download with an IOException or
 * InterruptedException, no failure is sent. finishDownload then releases the cache and tells the
 * listener whether the files should be deleted.
 */
package com.seltetor.now.android.repository.impl.dashdownloadservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.repository.realm.data.Download;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

class DownloadThread extends Thread {

    interface DownloadThreadListener {
        void onDownloadThreadStopped(Download download, boolean deleteDownload);
    }

    private File downloadFolder;
    private Download download;
    private Handler handler;
    private String url;

    private DownloadThreadListener listener;
    /**
     * Written on the scheduler's thread and read here and in the progress callback, hence
     * volatile.
     */
    private volatile boolean paused = false;
    private volatile boolean deleted = false;

    /**
     * Opened in run and released in finishDownload.
     */
    private SimpleCache cache;
    private com.google.android.exoplayer2.source.dash.offline.DashDownloader downloader = null;

    /**
     * Takes a pooled Message for the given code and attaches the server id under
     * "downloadServerId", so the receiver can tell concurrent downloads apart.
     */
    private Message createMessage(int what) {
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("downloadServerId", download.getDownloadServerId());
        msg.setData(data);
        return msg;
    }

    private Downloader.ProgressListener progressListener =  new Downloader.ProgressListener() {

        // Starts at -1 so that the first callback, even at 0%, always sends a message.
        private int lastPercent = -1;

        @Override
        public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
            // Once a pause or delete is requested, progress is no longer reported.
            if (deleted || paused) {
                return;
            }
            timber.log.Timber.v("onDownloadProgress, downloadId: %s, downloadPercentage %s, downloadedBytes: %s", download.getDownloadServerId(), percentDownloaded, bytesDownloaded);

            if (downloader == null) {
                return;
            }

            // A message goes out only when the rounded percentage changes: 12.2 then 12.4 both
            // round to 12 and send once, and 12.6 rounds to 13 and sends again.
            int roundPercentage = Math.round(percentDownloaded);
            timber.log.Timber.v("indicator: %s, progress Rounded: %s", lastPercent, roundPercentage);

            if (roundPercentage != lastPercent) {
                lastPercent = roundPercentage;
                // progress message
                Message msg = createMessage(22);
                msg.obj = new DashDownloadService.DownloadProgress(bytesDownloaded, percentDownloaded);
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * The cache is released before the listener runs, because the listener may schedule removal of
     * this same folder.
     */
    private void finishDownload() {
        downloader = null;
        if (cache != null) {
            cache.release();
            cache = null;
        }
        // deleted tells the scheduler to remove the files; a paused download keeps them.
        listener.onDownloadThreadStopped(download, deleted);
        // download thread finished message
        handler.sendEmptyMessage(27);
    }

    private void sendFailure(Throwable error) {
        // failure message
        Message msg = createMessage(24);
        msg.obj = error;
        handler.sendMessage(msg);
    }

    /**
     * The interrupt ends the blocking download call; run then sees the flag and sends no failure
     * for an IOException or InterruptedException.
     */
    void deleteDownload() {
        timber.log.Timber.d("deleteDownloadThread: %s", download.getDownloadServerId());
        deleted = true;
        interrupt();
    }

    void pauseDownload() {
        timber.log.Timber.d("pauseDownloadThread: %s", download.getDownloadServerId());
        paused = true;
        interrupt();
    }

    void setDownload(Download download) {
        this.download = download;
    }

    void setDownloadFolder(File downloadFolder) {
        this.downloadFolder = downloadFolder;
    }

    void setHandler(Handler handler) {
        this.handler = handler;
    }

    void setListener(DownloadThreadListener listener) {
        this.listener = listener;
    }

    void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        setPriority(Thread.MIN_PRIORITY);
        // Catches throwables that escape run, such as one thrown while creating the SimpleCache
        // before the try block; on this path finishDownload runs before the failure message.
        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                timber.log.Timber.e(e, "uncaughtException on DownloadThread for download: %s", download.getDownloadServerId());
                finishDownload();
                sendFailure(e);
            }
        });

        // A failed mkdirs is only logged, and run carries on.
        if (!downloadFolder.exists()) {
            if (!downloadFolder.mkdirs()) {
                timber.log.Timber.e("Failed to create necessary folders: %s", downloadFolder);
            }
        }

        NoOpCacheEvictor evictor = new NoOpCacheEvictor();
        // NoOpCacheEvictor never evicts, so every downloaded segment stays in the folder.
        cache = new SimpleCache(downloadFolder, evictor);

        // Stream keys limit the download to the chosen representations rather than the whole
        // manifest.
        List<StreamKey> streamKeys = PlayerHelper.toStreamKeys(download.getKeys());

        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent("Exoplayer");
        dataSourceFactory.setTransferListener(null);

        com.google.android.exoplayer2.upstream.cache.CacheDataSource.Factory cacheDataSourceFactory = new com.google.android.exoplayer2.upstream.cache.CacheDataSource.Factory();
        cacheDataSourceFactory.setCache(cache);
        cacheDataSourceFactory.setUpstreamDataSourceFactory(dataSourceFactory);

        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(url);
        builder.setStreamKeys(streamKeys);
        MediaItem mediaItem = builder.build();

        com.google.android.exoplayer2.source.dash.offline.DashDownloader dash = new com.google.android.exoplayer2.source.dash.offline.DashDownloader(
                mediaItem,
                cacheDataSourceFactory
        );
        // Set only now, so the progress listener stays silent until a downloader exists.
        downloader = dash;

        try {
            // Blocks this thread until the download completes, fails or is interrupted.
            dash.download(progressListener);
        } catch (IOException e) {
            timber.log.Timber.e(e, "Exception while downloading: %s", download.getDownloadServerId());
            // A pause or delete usually surfaces here, so a failure is reported only when neither
            // was requested.
            if (!deleted && !paused) {
                sendFailure(e);
            }
            finishDownload();
            return;
        } catch (InterruptedException e) {
            timber.log.Timber.e(e, "Exception while downloading: %s", download.getDownloadServerId());
            if (!deleted && !paused) {
                sendFailure(e);
            }
            finishDownload();
            return;
        } catch (Throwable t) {
            timber.log.Timber.e(t, "Exception while downloading: %s", download.getDownloadServerId());
            sendFailure(t);
            finishDownload();
            return;
        }

        // download completed message
        handler.sendMessage(createMessage(23));

        finishDownload();
    }

}
