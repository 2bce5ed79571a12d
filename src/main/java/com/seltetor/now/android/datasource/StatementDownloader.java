/*
 * Queues a file download with Android's DownloadManager for the signed-in session.
 * getStoredProgress defers all work until subscription, picks a file name from the
 * Content-Disposition header, and takes a value from SessionManager's user-id stream. It builds a
 * request carrying that value as the X-Access-Token header and emits the id returned by enqueue.
 * Failures go through UnauthorizedRetryFunc, and the result arrives on the computation scheduler.
 */
package com.seltetor.now.android.datasource;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import com.seltetor.now.android.api.RecordingApi;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import java.util.concurrent.Callable;

import rx.Scheduler;
import rx.Single;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StatementDownloader implements RecordingApi {
    private DownloadManager downloadManager;
    private SessionManager tokenSource;

    private Scheduler computationScheduler;
    private Scheduler ioScheduler;

    public StatementDownloader(DownloadManager downloadManager,
                               SessionManager tokenSource) {
        this.downloadManager = downloadManager;
        this.tokenSource = tokenSource;

        // The io scheduler runs the session lookup and the request building, and the computation
        // scheduler is where subscribers receive the download id.
        this.computationScheduler = Schedulers.computation();
        this.ioScheduler = Schedulers.io();
    }

    @Override
    public Single<Long> getStoredProgress(final String url, final String mimeType, final String contentDisposition, final String description) {
        // Deferring reruns extractFileName and the session lookup on every subscription, so each
        // resubscription from retryWhen fetches a fresh token instead of reusing the one that
        // failed.
        return Single
                .defer(new Callable<Single<Long>>() {
                    @Override
                    public Single<Long> call() {
                        final String title = extractFileName(contentDisposition);
                        // This is the fallback when the header yields no usable name, and the same
                        // string becomes both the notification title and the file name in the
                        // public Downloads folder.
                        final String target = title != null ? title : "DStvStatement.pdf";
                        return RxJavaInterop.toV1Single(tokenSource.getUserIdObservable())
                                .subscribeOn(ioScheduler)
                                .flatMap(new Func1<String, Single<Long>>() {
                                    @Override
                                    public Single<Long> call(String accessToken) {
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                                                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                                        | DownloadManager.Request.NETWORK_WIFI)
                                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                                .setMimeType(mimeType)
                                                .setVisibleInDownloadsUi(true)
                                                .setTitle(target)
                                                .setDescription(description)
                                                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, target)
                                                .addRequestHeader("X-Access-Token", accessToken);

                                        request.allowScanningByMediaScanner();
                                        // enqueue only queues the download and returns its id at
                                        // once, so this single emits that id rather than waiting
                                        // for the file.
                                        return Single.just(downloadManager.enqueue(request));
                                    }
                                });
                    }
                })
                .retryWhen(new UnauthorizedRetryFunc(tokenSource))
                .observeOn(computationScheduler);
    }

    /**
     * contentDisposition must be non-null, since indexOf is called on it directly. For example,
     * "attachment; filename=docs/may.pdf" leaves "docs/may.pdf" after the key, its last slash is
     * at index 4, and the result is "may.pdf".
     */
    public String extractFileName(String contentDisposition) {
        final String fileNameStr = "filename=";
        int index = contentDisposition.indexOf(fileNameStr);
        if (index < 0) return null;
        index = index + fileNameStr.length();
        String value = contentDisposition.substring(index);
        // Taking the later of either separator strips directory parts written in either slash
        // style, and -1 for neither keeps the whole value.
        int separator = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\'));
        String name = value.substring(separator + 1);
        // An empty name, "." or ".." returns null so that getStoredProgress falls back to its
        // default name.
        if (name.isEmpty() || name.equals(".") || name.equals("..")) return null;
        return name;
    }
}
