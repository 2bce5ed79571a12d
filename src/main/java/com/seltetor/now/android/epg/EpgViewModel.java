/*
 * Drives the EPG screen through two chained LiveData objects. The sections LiveData loads the
 * section list from the repository whenever it becomes active and picks a selected section by
 * name. It then hands that section's endpoint and retry time to the channels LiveData. The
 * channels LiveData fetches the channel list for that endpoint and can poll again after the
 * refresh time each response carries. Both unsubscribe when they lose their last active observer
 * and start over when one returns. The ViewModel's public methods only forward to them.
 */
package com.seltetor.now.android.epg;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.common.TimeUtils;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.ChannelList;
import com.seltetor.now.android.pojos.EpgSection;
import com.seltetor.now.android.utils.Pair;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Duration;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EpgViewModel extends ViewModel {

    private EpgChannelsLiveData channelsLiveData;
    private EpgSectionsLiveData sectionsLiveData;

    public EpgViewModel() {
        // The channels LiveData is created first because the sections LiveData keeps a reference
        // to it and pushes endpoint changes into it.
        channelsLiveData = new EpgChannelsLiveData();
        sectionsLiveData = new EpgSectionsLiveData(channelsLiveData);
    }

    public MutableLiveData<EpgSectionsState> getSections() {
        return sectionsLiveData;
    }

    public MutableLiveData<ChannelListState> getChannelsLiveData() {
        return channelsLiveData;
    }

    public void selectSection(EpgSection section) {
        sectionsLiveData.selectSection(section);
    }

    public void refreshSections() {
        // Re-runs the full fetch: observers see a loading state, then the new sections or an
        // error.
        sectionsLiveData.fetchSections();
    }

    public void setSelectedSectionOnly(final boolean selectedSectionOnly) {
        // Only changes the flag. It takes effect the next time sections are published, through a
        // fetch or a selection.
        sectionsLiveData.setSelectedSectionOnly(selectedSectionOnly);
    }

    public static class EpgSectionsLiveData extends MutableLiveData<EpgSectionsState> {

        /**
         * The current repository subscription. Replacing it always goes through
         * clearSubscription(), so at most one fetch is live.
         */
        private Subscription subscription;
        private EpgChannelsLiveData channelsLiveData;
        /**
         * When true, a publish with no earlier selection does not touch the channels LiveData.
         * Only a selection carried over or chosen by the user starts a channel fetch.
         */
        private boolean selectedSectionOnly = false;

        private EpgSectionsLiveData(final EpgChannelsLiveData channelsLiveData) {
            this.channelsLiveData = channelsLiveData;
        }

        private void clearSubscription() {
            timber.log.Timber.v("clearSubscriptions");
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        }

        private void fetchSections() {
            // setValue() must run on the main thread. The callers are onActive() and
            // refreshSections(), which the UI invokes.
            setValue(EpgSectionsState.ofLoading());

            clearSubscription();
            // The repository call runs on the io scheduler, and results are delivered on the main
            // thread. Each onNext carries one DataState with either data or an exception.
            subscription = AppComponents.getAppManager().getEpgRepository().getEpgSections()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DataState<List<EpgSection>>>() {
                        @Override
                        public void onNext(final DataState<List<EpgSection>> listDataState) {
                            timber.log.Timber.d("epg sections fetch result");

                            final List<EpgSection> sections = listDataState.getData();
                            // A null or empty list is treated as a failure. The DataState's
                            // exception is used when present, otherwise an IllegalStateException.
                            // This check also keeps publishSections() from reading index 0 of an
                            // empty list.
                            if (sections != null && !sections.isEmpty()) {
                                // If getValue() yields a state that holds sections, its selected section
                                // is passed on. A refresh then keeps the user's choice when a
                                // section of the same name is still listed.
                                EpgSectionsState epgSectionsState = getValue();
                                if (epgSectionsState != null) {
                                    Pair<List<EpgSection>, EpgSection> oldSections = epgSectionsState.getSections();
                                    if (oldSections != null) {
                                        publishSections(sections, oldSections.second);
                                    } else {
                                        publishSections(sections, null);
                                    }
                                } else {
                                    publishSections(sections, null);
                                }
                            } else {
                                final Throwable throwable = listDataState.getException();
                                if (throwable != null) {
                                    postValue(EpgSectionsState.ofError(throwable));
                                } else {
                                    postValue(EpgSectionsState.ofError(new IllegalStateException("No EPG sections available")));
                                }
                            }
                        }

                        @Override
                        public void onCompleted() {
                            timber.log.Timber.d("epg sections fetch completed");
                        }

                        @Override
                        public void onError(final Throwable throwable) {
                            timber.log.Timber.d("epg sections fetch failed");
                            // After onError the subscription is finished. Nothing fetches again
                            // until refreshSections() or the next onActive().
                            postValue(EpgSectionsState.ofError(throwable));
                        }
                    });
        }

        private void selectSection(final EpgSection section) {
            // Selection works only on a state that already holds sections. During loading or after
            // an error the pair is null, so the call is logged and ignored.
            EpgSectionsState epgSectionsState = getValue();
            if (epgSectionsState == null) {
                timber.log.Timber.e("No epg sections state available, this should not happen");
                return;
            }
            Pair<List<EpgSection>, EpgSection> sections = epgSectionsState.getSections();
            if (sections == null) {
                timber.log.Timber.e("No epg sections available, this should not happen");
                return;
            }

            // Reuses the stored list. It came from publishSections(), so it is non-empty.
            publishSections(sections.first, section);
        }

        /**
         * Requires a non-empty list. The first section is the default, and a previous selection
         * wins when a section with the same name, compared null-safely, is found. The first match
         * ends the search. Example: with sections [News, Sports, Kids], an old selection named
         * Sports selects Sports, while one named Music falls back to News.
         */
        private void publishSections(final List<EpgSection> sections, final EpgSection oldSelectedSection) {
            EpgSection selectedSection = sections.get(0);
            if(oldSelectedSection != null) {
                for (EpgSection currentSection : sections) {
                    if(StringUtils.equalsNullSafe(oldSelectedSection.getName(), currentSection.getName())) {
                        selectedSection = currentSection;
                        break;
                    }
                }
            }
            // The sections state is posted before the channels LiveData is told about the new
            // endpoint.
            postValue(EpgSectionsState.ofSections(sections, selectedSection));
            if (selectedSectionOnly) {
                if(oldSelectedSection != null) {
                    // With selectedSectionOnly set, the first publish after a fetch with no prior
                    // selection leaves the channel list alone. A later selectSection() passes a
                    // non-null section and so updates the endpoint.
                    channelsLiveData.updateEndpoint(selectedSection.getEndpoint(), selectedSection.getRetryRefreshTime());
                }
            } else {
                channelsLiveData.updateEndpoint(selectedSection.getEndpoint(), selectedSection.getRetryRefreshTime());
            }
        }

        @Override
        protected void onActive() {
            super.onActive();
            // Sections are fetched again every time onActive() runs, not only on first use.
            fetchSections();
        }

        @Override
        protected void onInactive() {
            // Stops the pending fetch so no results are posted while nobody observes. The last
            // posted value stays in place.
            clearSubscription();
            super.onInactive();
        }

        public void setSelectedSectionOnly(final boolean selectedSectionOnly) {
            this.selectedSectionOnly = selectedSectionOnly;
        }
    }

    public static class EpgChannelsLiveData extends MutableLiveData<ChannelListState> {

        /**
         * Zero means no polling. It also serves as the lower bound for every interval, so negative
         * durations become zero.
         */
        private static final Duration DEFAULT_REFRESH_INTERVAL = Duration.ZERO;

        /**
         * Endpoint of the selected section. It stays null until the sections LiveData calls
         * updateEndpoint(), and fetchChannels() does nothing while it is empty.
         */
        private String endpoint;
        /**
         * Interval used by retryWhen between error retries, and the starting value for repeat
         * polling.
         */
        private Duration refreshInterval = DEFAULT_REFRESH_INTERVAL;
        private Subscription subscription;

        private void updateEndpoint(final String endpoint, final Duration refreshInterval) {
            // Any running poll for the old endpoint is stopped before the new values are stored.
            clearSubscription();
            this.endpoint = endpoint;
            // Clamps to at least zero: a retry time of -5s becomes 0 (no polling), while 30s stays
            // 30s.
            this.refreshInterval = TimeUtils.max(refreshInterval, DEFAULT_REFRESH_INTERVAL);
            // Starts fetching here only when hasActiveObservers() is true. Otherwise the onActive()
            // override starts it later with the stored endpoint.
            if (hasActiveObservers()) {
                fetchChannels();
            }
        }

        private void fetchChannels() {
            clearSubscription();
            // No endpoint yet means no request and no loading state. Observers keep whatever value
            // they had.
            if (StringUtils.isEmpty(endpoint)) {
                timber.log.Timber.d("no epg section selected yet");
                return;
            }

            postValue(ChannelListState.ofLoading());

            // One-element array so the anonymous operators can share and update the interval. It
            // starts from the field and is overwritten by each response's refresh time.
            final Duration[] latestRefreshInterval = {refreshInterval};
            subscription = createChannelsObservable()
                    .doOnNext(new Action1<DataState<ChannelList>>() {
                        @Override
                        public void call(DataState<ChannelList> channelListDataState) {
                            final ChannelList channelList = channelListDataState.getData();
                            if (channelList != null) {
                                // Only emissions that carry data update the interval. Error
                                // DataStates leave the previous value.
                                latestRefreshInterval[0] = channelList.getRefreshTime();
                                timber.log.Timber.v("New channel refresh time: %s", latestRefreshInterval[0]);
                            }
                        }
                    })
                    .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                        @Override
                        public Observable<?> call(final Observable<? extends Void> completedValuesObservable) {
                            // RxJava calls the repeatWhen handler once per subscription, so this
                            // zero check sees the interval as it is when fetchChannels()
                            // subscribes. With zero, the handler's stream completes on the first
                            // completion, so the sequence ends after one fetch and never repeats.
                            if (latestRefreshInterval[0].isZero()) {
                                return completedValuesObservable.takeWhile(new Func1<Void, Boolean>() {
                                    @Override
                                    public Boolean call(final Void aVoid) {
                                        return false;
                                    }
                                });
                            } else {
                                // Otherwise each upstream completion waits for the latest
                                // interval, then resubscribes, which issues a new getChannelList
                                // request. getSeconds() drops fractions, so a refresh time of
                                // 60.7s waits 60s.
                                return completedValuesObservable.delay(new Func1<Void, Observable<Long>>() {
                                    @Override
                                    public Observable<Long> call(final Void aVoid) {
                                        final Duration latestDelay = latestRefreshInterval[0];
                                        final Duration newDelay = TimeUtils.max(latestDelay, DEFAULT_REFRESH_INTERVAL);
                                        timber.log.Timber.v("new delay: %s, sanitized: %s", latestDelay, newDelay);
                                        return Observable.timer(newDelay.getSeconds(), TimeUnit.SECONDS);
                                    }
                                });
                            }
                        }
                    })
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<?> call(final Observable<? extends Throwable> attempts) {
                            // With a zero interval the error is passed on; otherwise every upstream
                            // error resubscribes after a timer of
                            // refreshInterval.getSeconds() seconds. This uses the field, not the latest
                            // refresh time from the data.
                            return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
                                @Override
                                public Observable<?> call(Throwable throwable) {
                                    if (refreshInterval.isZero()) {
                                        return Observable.error(throwable);
                                    }
                                    return Observable.timer(refreshInterval.getSeconds(), TimeUnit.SECONDS);
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DataState<ChannelList>>() {
                        @Override
                        public void onNext(final DataState<ChannelList> channelDataCollection) {
                            timber.log.Timber.d("epg channels fetch result");

                            // An error inside a DataState becomes an error state but does not end
                            // the stream, so polling continues after it.
                            Throwable throwable = channelDataCollection.getException();
                            if (throwable != null) {
                                postValue(ChannelListState.ofError(throwable));
                            } else {
                                final ChannelList channelList = channelDataCollection.getData();
                                // A DataState without an exception is expected to carry data.
                                // getChannelItemList() is called on it directly.
                                postValue(ChannelListState.ofChannels(channelList.getChannelItemList()));
                            }
                        }

                        @Override
                        public void onCompleted() {
                            timber.log.Timber.d("epg channels fetch completed");
                        }

                        @Override
                        public void onError(final Throwable throwable) {
                            timber.log.Timber.d("epg channels fetch failed");
                            // Errors reach onError when the interval is zero, because retryWhen
                            // then passes the error on. With polling active, the log marks this
                            // path as unexpected.
                            if (!refreshInterval.isZero()) {
                                timber.log.Timber.e("This should not have happened for interval refresh...");
                            }
                            postValue(ChannelListState.ofError(throwable));
                        }
                    });
        }

        private void clearSubscription() {
            timber.log.Timber.v("clearSubscriptions");
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        }

        /**
         * The endpoint is passed once, when fetchChannels() builds the stream. Repeats and retries
         * resubscribe to this same observable, so a different endpoint needs updateEndpoint(),
         * which rebuilds it.
         */
        private Observable<DataState<ChannelList>> createChannelsObservable() {
            return AppComponents.getAppManager().getEpgRepository().getChannelList(endpoint)
                    .subscribeOn(Schedulers.io());
        }

        @Override
        protected void onActive() {
            // fetchChannels clears any earlier subscription, so each onActive() restarts polling from
            // scratch.
            super.onActive();

            fetchChannels();
        }

        @Override
        protected void onInactive() {
            clearSubscription();

            super.onInactive();
        }
    }
}
