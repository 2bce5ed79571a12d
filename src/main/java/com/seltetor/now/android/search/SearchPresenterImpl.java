/*
 * Runs a query against the ChannelApi and sorts the returned editorial groups by type into a
 * SearchResults for the attached SearchView. Each search records the query with the
 * AnalyticsListener and clears earlier subscriptions. It then loads on the io scheduler and
 * handles each emitted DataState on the main thread. A DataState without data is treated as a
 * failure and its exception is shown. Otherwise progress is hidden and the sorted results are
 * shown.
 */
package com.seltetor.now.android.search;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.ChannelApi;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchPresenterImpl extends BasePresenter<SearchView> implements SearchPresenter {

    private ChannelApi searchRepository;
    private AnalyticsListener searchHistory;

    public SearchPresenterImpl(ChannelApi searchRepository, AnalyticsListener searchHistory) {
        this.searchRepository = searchRepository;
        this.searchHistory = searchHistory;
    }

    @Override
    public void search(String query) {
        timber.log.Timber.d("search(): [%s]", query);

        // Without a view, the search is neither recorded nor started.
        SearchView view = getView();
        if (view == null) {
            return;
        }
        view.showProgress(true);

        // Recorded before the request is made, so queries that later fail are recorded too.
        searchHistory.onSearchPerformed(query);

        // Earlier subscriptions are cleared before this query's subscription is added.
        clearSubscriptions();
        addSubscription(searchRepository.getEditorialGroupsObservable(query)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<DataState<List<EditorialGroup>>>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        SearchView view = getView();
                                        if (view == null) {
                                            return;
                                        }

                                        timber.log.Timber.e(e);

                                        view.showProgress(false);
                                        view.showError(e);
                                    }

                                    @Override
                                    public void onNext(DataState<List<EditorialGroup>> editorialGroupDataState) {
                                        SearchView view = getView();
                                        if (view == null) {
                                            return;
                                        }

                                        List<EditorialGroup> data = editorialGroupDataState.getData();
                                        // A null list marks a failed state: its exception is
                                        // logged and shown, and progress is hidden.
                                        if (data == null) {
                                            Throwable e = editorialGroupDataState.getException();

                                            timber.log.Timber.e(e);

                                            view.showProgress(false);
                                            view.showError(e);
                                        } else {
                                            SearchResults results = new SearchResults();
                                            for (EditorialGroup group : data) {
                                                // Groups without an item list are skipped rather
                                                // than treated as empty.
                                                if (group.getItems() == null) {
                                                    continue;
                                                }

                                                // Type matching ignores case, so "CatchUp" and "TV"
                                                // both match, and groups of any other type are
                                                // dropped. Groups of the same type append in the
                                                // order received. For example, two catchup groups of
                                                // 3 and 2 items give 5 catch-up results.
                                                if ("catchup".equalsIgnoreCase(group.getType())) {
                                                    results.catchUpResults.addAll(group.getItems());
                                                } else if ("tv".equalsIgnoreCase(group.getType())) {
                                                    results.tvGuideResults.addAll(group.getItems());
                                                }
                                            }
                                            // Every DataState carrying data hides progress and
                                            // shows a freshly built SearchResults.
                                            view.showProgress(false);
                                            view.showResults(results);
                                        }
                                    }
                                }));
    }
}
