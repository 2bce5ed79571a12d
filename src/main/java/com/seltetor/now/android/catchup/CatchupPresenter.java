/*
 * Loads catch-up details and similar editorials for a CatchupDetailsView, running requests on the
 * io scheduler and delivering results on the main thread. Details come from CatchupRepository when
 * a video id is given, otherwise from PageApi by program id. Each callback reads the current view
 * and does nothing when none is attached, and every request is registered through addSubscription.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.api.PageApi;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.utils.CatchupVideoNotFoundException;

import java.util.List;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class CatchupPresenter extends BasePresenter<CatchupDetailsView> implements CatchupPresenterContract {

    private Subscription subscription;
    private final CatchupRepository catchupSource;
    private PageApi programRepository;

    public CatchupPresenter(CatchupRepository catchupSource, PageApi programRepository) {
        this.catchupSource = catchupSource;
        this.programRepository = programRepository;
    }

    @Override
    public void detachView() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.detachView();
    }

    @Override
    public void loadSimilarEditorials(final String videoId) {
      Timber.d("getSimilarEditorials() [videoId: %s]", videoId);
        // Errors go to showDetailsError rather than showError, which keeps this failure apart from
        // a failed details load.
        addSubscription(catchupSource.getSimilarEditorials(videoId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleSubscriber<List<EditorialGroup>>() {
                    @Override
                    public void onSuccess(List<EditorialGroup> editorials) {
                        CatchupDetailsView view = getView();
                        if (view != null) {
                            view.showSimilarEditorials(editorials);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        CatchupDetailsView view = getView();
                        if (view != null) {
                            Timber.d("Error occurred %s", error.getMessage());
                            view.showDetailsError(error);
                        }
                    }
                }));
    }

    @Override
    public void loadDetails(String videoId, String programId) {
        Timber.d("getDetails() [videoId: %s]", videoId);
        // Progress is shown only if a view is attached at this moment; each branch below hides it
        // again on success or error.
        CatchupDetailsView view = getView();
        if (view != null) {
            view.showProgress(true);
        }
        // The video id wins over the program id. Video id v1 with program id p1 loads by video,
        // while an empty video id with p1 loads by program. Emptiness is decided by
        // StringUtils.isEmpty.
        if (!StringUtils.isEmpty(videoId)) {
            addSubscription(catchupSource.getCatchupDetails(videoId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<CatchupDetails>() {
                        @Override
                        public void onSuccess(CatchupDetails details) {
                            // The view is fetched again here because it may have detached during
                            // the request.
                            CatchupDetailsView view = getView();
                            if (view != null) {
                                view.showProgress(false);
                                view.showCatchupDetails(details);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            CatchupDetailsView view = getView();
                            if (view != null) {
                                view.showProgress(false);
                                Timber.d("Error occurred getting video details %s", error.getMessage());
                                // A missing video item gets its own not-found screen;
                                // CatchupRepositoryImpl raises this when the catalogue returns no
                                // items. Any other failure is shown as a general error.
                                if (error instanceof CatchupVideoNotFoundException) {
                                    view.showVideoNotFound();
                                } else {
                                    view.showError(error);
                                }
                            }
                        }
                    }));
        } else if (!StringUtils.isEmpty(programId)) {
            // Handled the same way as the video path, but the details come from PageApi, which is
            // passed in separately.
            addSubscription(programRepository.getCatchupDetails(programId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleSubscriber<CatchupDetails>() {
                        @Override
                        public void onSuccess(CatchupDetails details) {
                            CatchupDetailsView view = getView();
                            if (view != null) {
                                view.showProgress(false);
                                view.showCatchupDetails(details);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Logged at error level before the view check, so the failure is
                            // recorded even when no view is attached.
                            Timber.e(error, "Could not get program videos for - %s", programId);
                            CatchupDetailsView view = getView();
                            if (view != null) {
                                view.showProgress(false);
                                Timber.d("Error occurred getting program video details %s", error.getMessage());
                                if (error instanceof CatchupVideoNotFoundException) {
                                    view.showVideoNotFound();
                                } else {
                                    view.showError(error);
                                }
                            }
                        }
                    }));
        } else if (view != null) {
            // With neither id there is nothing to load, so the progress shown above is hidden
            // straight away.
            view.showProgress(false);
        }
    }
}
