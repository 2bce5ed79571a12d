/*
 * Polls the local download store every two seconds, turns each result into DownloadView rows with
 * the signed-in user's items first, and pushes each batch to the attached DownloadListView on the
 * main thread. loadDownloads starts the poll and stopRefresh ends it. Each new load disposes the
 * previous poll first, so at most one poll runs from this presenter. Item clicks, deletes,
 * playback and license requests go to DownloadStore or to the view after a view check and, where
 * needed, a login check. attachView subscribes to two event-bus state types that ask the view to
 * refresh its list.
 */
package com.seltetor.now.android.presentation.downloads.list;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.channel.BooleanState;
import com.seltetor.now.android.channel.EmptyState;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.model.DownloadView;
import com.seltetor.now.android.bookmark.BookmarkStorage;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.BookMark;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.settings.repository.AppPreferences;

import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadListPresenterImpl extends BasePresenter<DownloadListView> implements DownloadListPresenter {
    private final SessionManager userSession;
    private final AppPreferences settingsRepository;
    private final NetworkUtils networkMonitor;
    private final DownloadStore downloadRepository;
    /**
     * Holds the running poll. Within this class it is disposed only through disposeRefresh, which
     * loadDownloads and stopRefresh call; it is not registered with addDisposable.
     */
    DisposableObserver disposable = null;
    /**
     * Fetched from AppComponents once, at construction, and read by playDownload for the stored
     * resume time.
     */
    BookmarkStorage resumeStore;

    public DownloadListPresenterImpl(
            SessionManager userSession,
            AppPreferences settingsRepository,
            NetworkUtils networkMonitor,
            DownloadStore downloadRepository) {
        this.userSession = userSession;
        this.settingsRepository = settingsRepository;
        this.networkMonitor = networkMonitor;
        this.downloadRepository = downloadRepository;
        resumeStore = AppComponents.getAppManager().getBookmarkStorage();
    }

    @Override
    public void onItemClicked(Download download) {
        DownloadListView view = getView();
        if (view == null) {
            return;
        }

        if (!userSession.isLoggedIn()) {
            view.showLoginRequired();
            return;
        }

        // The state checks run in order: failed, paused, license error, then anything else. Failed
        // and paused items are blocked when canDownload returns true: the view shows the
        // restriction and the store is not touched.
        if (download.isFailed()) {
            if (canDownload()) {
                view.showNetworkRestricted();
                return;
            }
            // Failed items go to persistDownload, paused ones to deleteDownload, license-errored
            // ones to insertDownload, and all other states to updateState.
            downloadRepository.persistDownload(download);
        } else if (download.isPaused()) {
            if (canDownload()) {
                view.showNetworkRestricted();
                return;
            }
            downloadRepository.deleteDownload(download);
        } else if (download.isLicenseErrored()) {
            downloadRepository.insertDownload(download);
        } else {
            downloadRepository.updateState(download);
        }
    }


    /**
     * Resetting the field to null makes repeated calls harmless, even when the poll is already
     * disposed or was never started.
     */
    private void disposeRefresh() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    public void loadDownloads(int filter) {

        // Ends any earlier poll so a change of filter does not leave two intervals writing to the
        // view.
        disposeRefresh();

        String usr = "";
        boolean watched = false;

        // The access token is used as the user key. Filter 1 or 2 queries with the token; any
        // other value, such as 0 or 5, queries with an empty string.
        final String userIdFilter = filter == 1 ? userSession.getAccessToken() : filter == 2 ? userSession.getAccessToken() : usr;

        // Filter 0 or 2 includes other users' downloads. Any other value passes false. For
        // example, filter 1 gives (token, false), filter 2 gives (token, true) and filter 0 gives
        // ("", true).
        final boolean includeOther = filter == 0 ? true : filter == 2 ? true : watched;

        // Polls the stored downloads every two seconds.
        disposable = Observable
                .interval(0, 2000L, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation())
                .map(new Function<Long, List<DownloadView>>() {
                    @Override
                    public List<DownloadView> apply(Long tick) throws Exception {
                        // Runs on the computation scheduler, with the first tick at delay 0, so
                        // the list loads immediately and then every 2000 ms.
                        List<Download> downloads = AppComponents.getAppManager().getDownloadDao().findByUser(userIdFilter, includeOther);
                        return toDownloadViews(downloads);
                    }
                })
                .map(new Function<List<DownloadView>, List<DownloadView>>() {
                    @Override
                    public List<DownloadView> apply(List<DownloadView> downloadViews) throws Exception {
                        // The token is read on every tick, so ownership order follows the current
                        // session even if it changes while polling.
                        final String userId = userSession.getAccessToken();
                        Collections.sort(downloadViews, new Comparator<DownloadView>() {
                            @Override
                            public int compare(DownloadView downloadView1, DownloadView downloadView2) {
                                Download download1 = downloadView1.getDownloadPOJO();
                                Download download2 = downloadView2.getDownloadPOJO();
                                boolean owned1 = StringUtils.equalsNullSafe(userId, download1.getUserId());
                                boolean owned2 = StringUtils.equalsNullSafe(userId, download2.getUserId());
                                // Items owned by the current user sort before others. Within each
                                // group, order comes from compareByTitleAndEpisode on the video
                                // metadata.
                                if (owned1 != owned2) {
                                    return owned1 ? -1 : 1;
                                }
                                return VideoTextFormatter.compareByTitleAndEpisode(download1.getVideoMetadata(), download2.getVideoMetadata());
                            }
                        });
                        return downloadViews;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<DownloadView>>() {
                    @Override
                    public void onNext(List<DownloadView> downloadViews) {
                        // Delivered on the main thread. If no view is attached, the batch is
                        // dropped and the poll keeps running.
                        timber.log.Timber.d("downloads loaded: %s", downloadViews.size());
                        DownloadListView view = getView();
                        if (view == null) {
                            return;
                        }
                        view.showDownloads(downloadViews);
                    }

                    @Override
                    public void onError(Throwable e) {
                        timber.log.Timber.e(e, "Download refresh failed");
                    }

                    @Override
                    public void onComplete() {
                        timber.log.Timber.e("Download refresh completed? Really? This shouldn't happen.");
                    }
                });
    }

    @Override
    public void deleteDownload(Download download) {
        // Delegates to the store with no view or login check; the poll shows the change on a later
        // tick.
        downloadRepository.removeDownload(download);
    }

    @Override
    public void stopRefresh() {
        disposeRefresh();
    }

    @Override
    public void attachView(DownloadListView view) {
        // Both subscriptions are added through addDisposable, observed on the main thread, and
        // only call refreshList when a view is attached.
        super.attachView(view);

        addDisposable(EventBus.getInstance()
                .ofType(EmptyState.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<EmptyState>() {
                    @Override
                    public void onNext(EmptyState emptyState) {
                        DownloadListView view = getView();
                        if (view == null) {
                            return;
                        }
                        view.refreshList();
                    }
                }));

        addDisposable(EventBus.getInstance()
                .ofType(BooleanState.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<BooleanState>() {
                    @Override
                    public void onNext(BooleanState refreshMyList) {
                        DownloadListView view = getView();
                        if (view == null) {
                            return;
                        }
                        view.refreshList();
                    }
                }));
    }

    @Override
    public void playDownload(Download download) {
        // The metadata conversion happens before the view check, so it runs even when no view is
        // attached.
        VideoMetadata videoMetadata = downloadRepository.toVideoMetadata(download);
        DownloadListView view = getView();
        if (view == null) {
            return;
        }
        // The stored bookmark seconds, keyed by the metadata's generic reference id, are wrapped
        // in a BookMark. The BookMark then derives the resume position against the video's
        // timestamp date.
        long seconds = resumeStore.getBookmarkTime(videoMetadata.getGenRefId());
        BookMark bookmark = new BookMark();
        bookmark.setTimeInSeconds(seconds, TimeUnit.SECONDS);
        // The download's keys are converted to ExoPlayer stream keys so playback uses the
        // downloaded tracks.
        view.showPlayback(videoMetadata, bookmark.getResumePosition(videoMetadata.getTimestampDate()), PlayerHelper.toStreamKeys(download.getKeys()));
    }

    @Override
    public void requestLicenseInfo(Download download) {
        // Requires an attached view and a login before showing the renewal prompt; otherwise it
        // shows the login requirement or does nothing.
        DownloadListView view = getView();
        if (view == null) {
            return;
        }

        if (!userSession.isLoggedIn()) {
            view.showLoginRequired();
            return;
        }

        view.showRenewalPrompt(download);
    }

    // Downloads of the current user come first, followed by everyone else's.
    private List<DownloadView> toDownloadViews(List<Download> downloads) {
        // A null list yields an empty result. Each DownloadView gets true as its second argument
        // when the item belongs to someone other than the token's user.
        String userId = userSession.getAccessToken();

        List<DownloadView> owned = new ArrayList<>();
        List<DownloadView> notOwned = new ArrayList<>();

        if (downloads != null) {
            for (Download download : downloads) {
                boolean isOwner = StringUtils.equalsNullSafe(userId, download.getUserId());
                DownloadView downloadView = new DownloadView(download, !isOwner);
                if (!isOwner) {
                    notOwned.add(downloadView);
                } else {
                    owned.add(downloadView);
                }
            }
        }

        owned.addAll(notOwned);
        return owned;
    }

    private boolean canDownload() {
        // Returns true only when preferences report not ready and the network monitor reports no
        // network.
        return !settingsRepository.isReady() && !networkMonitor.isAvailable();
    }
}
