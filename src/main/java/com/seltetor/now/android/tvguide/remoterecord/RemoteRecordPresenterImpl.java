/*
 * Backs a RemoteRecordView with two single-shot requests through PageApi, one for the linked
 * smartcards and one for starting a recording, plus a ChannelApi lookup per card. Each Single is
 * subscribed on the io scheduler and observed on the main thread, and results reach the view only
 * if one is attached. Failures of either request also go to the analytics onEpgSelected call, with
 * the error message and the TVGUIDE section.
 */
package com.seltetor.now.android.tvguide.remoterecord;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.ChannelApi;
import com.seltetor.now.android.api.PageApi;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.pojos.rest.epg.remoterec.RemoteRecordResponse;
import com.seltetor.now.android.presentation.base.BasePresenter;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RemoteRecordPresenterImpl extends BasePresenter<RemoteRecordView> implements RemoteRecordPresenter {

    private PageApi remoteRecordRepository;
    private ChannelApi guideRepository;

    /**
     * Both APIs are taken from the AppComponents app manager once, at construction.
     */
    public RemoteRecordPresenterImpl() {
        remoteRecordRepository = AppComponents.getAppManager().getPageApi();
        guideRepository = AppComponents.getAppManager().getChannelApi();
    }

    @Override
    public void recordRemotely(LinkedSmartcardsResponse item, EpgEvent event) {
        // The request is keyed by the card's smartcard number and the event's eventId field.
        Single<RemoteRecordResponse> sRemoteRecord = remoteRecordRepository
                .getRemoteRecord(item.getSmartCardNumber(), event.eventId);
        addSubscription(sRemoteRecord
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<RemoteRecordResponse>() {
                    @Override
                    public void onSuccess(RemoteRecordResponse result) {
                        final RemoteRecordView view = getView();
                        if (view != null) {
                            view.showRecordSuccess(result);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        final RemoteRecordView view = getView();
                        // The error is reported to analytics before the view check, so it is
                        // recorded even when no view is attached.
                        AppComponents
                                .getAppManager().getAnalytics().onEpgSelected(error.getMessage(), AppSection.TVGUIDE);
                        if (view != null) {
                            view.showRecordError(error);
                        }
                    }
                })
        );
    }

    @Override
    public void loadSmartcards(final String channelId) {
        Single<LinkedSmartcardsResponse[]> sLinkedSmartcards = remoteRecordRepository
                .getLinkedSmartcards();
        addSubscription(sLinkedSmartcards
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<LinkedSmartcardsResponse[], Single<List<LinkedSmartcardsResponse>>>() {
                    @Override
                    public Single<List<LinkedSmartcardsResponse>> call(LinkedSmartcardsResponse[] response) {
                        List<LinkedSmartcardsResponse> list = new ArrayList<>();
                        for (LinkedSmartcardsResponse linkedSmartcardsResponse : response) {
                            // Blocking lookup of whether the channel is part of this smartcard's packages
                            Observable<DataState<Boolean>> sRecordingChannel =
                                    guideRepository.getChannelRecordings(channelId, linkedSmartcardsResponse.getLinkedPackages());
                            // Each card waits for the first DataState of its lookup, so N cards
                            // cost N lookups one after another. The flag is whatever getData()
                            // returns, which may be null. An exception from any lookup fails the
                            // whole Single and ends in showSmartcardsError.
                            linkedSmartcardsResponse.setChannelInBouquet(sRecordingChannel.toBlocking().first().getData());
                            // Every card is marked online without any check here.
                            linkedSmartcardsResponse.setDecoderOnline(Boolean.TRUE);
                            list.add(linkedSmartcardsResponse);
                        }
                        return Single.just(list);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<LinkedSmartcardsResponse>>() {
                    @Override
                    public void onSuccess(List<LinkedSmartcardsResponse> result) {
                        final RemoteRecordView view = getView();
                        if (view != null) {
                            view.showSmartcards(result);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        final RemoteRecordView view = getView();
                        AppComponents
                                .getAppManager().getAnalytics().onEpgSelected(error.getMessage(), AppSection.TVGUIDE);
                        if (view != null) {
                            view.showSmartcardsError(error);
                        }
                    }
                })
        );
    }
}
