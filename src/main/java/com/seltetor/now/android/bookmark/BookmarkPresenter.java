/*
 * Shows a playback bookmark for a video. A positive locally stored time is used directly;
 * otherwise the bookmark comes from a remote metadata request. While a view is attached, bookmarks
 * published on the event bus are shown as well. Remote and event-bus results are delivered on the
 * main thread and dropped when no view is attached.
 */
package com.seltetor.now.android.bookmark;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.MetadataApi;
import com.seltetor.now.android.channel.ErrorLoggingObserver;
import com.seltetor.now.android.channel.RealmDataHolder;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.repository.realm.data.BookMark;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import timber.log.Timber;

import static java.util.concurrent.TimeUnit.SECONDS;

@Deprecated
public class BookmarkPresenter extends BasePresenter<BookmarkView> implements BookmarkPresenterContract {

    /**
     * Comes from the app-wide manager rather than from the constructor.
     */
    BookmarkStorage bookmarkStorage;
    private final MetadataApi repository;

    public BookmarkPresenter(MetadataApi repository) {
        bookmarkStorage = AppComponents.getAppManager().getBookmarkStorage();
        this.repository = repository;
    }


    @Override
    public void loadBookmark(final String genref, final String videoId) {
        BookmarkView view = getView();
        if (view == null) {
            return;
        }
        // Zero is what storage returns for a genref never saved, so only a positive time counts as
        // a local bookmark. Converting seconds to seconds keeps the value as it is, so a stored 90
        // becomes a bookmark of 90.
        if (bookmarkStorage.getBookmarkTime(genref) > 0) {
            view.showBookmark(new BookMark(videoId, genref, SECONDS.convert(bookmarkStorage.getBookmarkTime(genref), SECONDS)));
        } else {
            // With no local time, the bookmark comes from the metadata request. The view is read
            // again on delivery because it may have detached while the request ran.
            addDisposable(repository.fetchMetadata(videoId, genref)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<BookMark>() {

                        @Override
                        public void onNext(BookMark bookMark) {
                            BookmarkView view = getView();
                            if (view == null) {
                                return;
                            }
                            view.showBookmark(bookMark);
                        }

                        @Override
                        public void onError(Throwable e) {
                            BookmarkView view = getView();
                            if (view == null) {
                                return;
                            }
                            // The failure is only logged; the view is not told.
                            Timber.e(e, "BOOKMARK FETCH [genRef: %s ] FAILED", genref);
                        }

                        @Override
                        public void onComplete() {
                            BookmarkView view = getView();
                            if (view == null) {
                                return;
                            }
                            Timber.d("BOOKMARK [genRef: %s ] onCompleted", genref);
                        }
                    }));
        }
    }

    @Override
    public void attachView(final BookmarkView view) {
        super.attachView(view);
        // Each attach subscribes to bookmark data published on the event bus. Holders whose data
        // is null are ignored.
        addDisposable(EventBus.getInstance().ofType(RealmDataHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ErrorLoggingObserver<RealmDataHolder>() {
                    @Override
                    public void onNext(RealmDataHolder realmDataHolder) {
                        Timber.d("getRemotebookmarkeventPublished: %s", realmDataHolder.getData());
                        BookmarkView view = getView();
                        if (view == null) {
                            return;
                        }
                        if (realmDataHolder.getData() != null) {
                            view.showBookmark(realmDataHolder.getData());
                        }
                    }
                }));
    }
}
