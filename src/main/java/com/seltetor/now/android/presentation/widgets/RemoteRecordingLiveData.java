/*
 * Holds the state of a remote recording flow for one programme event and publishes each step as a
 * DataState through postValue. loadDecodersWithChannels fetches the linked smartcards, checks each
 * against the set channel, and publishes a decoder selection; recordRemotely then sends the record
 * request for one chosen smartcard. Both need setRecording called first, and
 * loadDecodersWithChannels also needs setChannelId. Each of the two first cancels whatever request
 * is still running, so an older response cannot overwrite the newer state.
 */
package com.seltetor.now.android.presentation.widgets;

import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.ChannelApi;
import com.seltetor.now.android.api.PageApi;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.RemoteRecordingItem;
import com.seltetor.now.android.pojos.RemoteRecordingItem.RemoteRecordingState;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.pojos.rest.epg.remoterec.RemoteRecordResponse;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RemoteRecordingLiveData extends MutableLiveData<DataState<RemoteRecordingItem>> {

    /**
     * Every running request is added here so cancelSubscriptions can drop them all; clear()
     * unsubscribes them while leaving the container reusable for later calls.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private EpgEvent recording;
    private String channelId;

    public void recordRemotely(LinkedSmartcardsResponse decoder) {
        cancelSubscriptions();

        // With no event set, nothing is posted, though any earlier request has already been
        // cancelled.
        if (recording == null) {
            return;
        }

        // A fromState(4, …) item goes to postValue before the request starts. Success replaces it with a
        // state-3 item carrying the response. Failure replaces it with an error DataState whose
        // data is a state-1 item.
        postValue(new DataState<>(RemoteRecordingItem.fromState(RemoteRecordingState.LOAD_DECODERS, recording)));

        // The request runs on the io scheduler and its result is delivered on the main thread.
        Subscription sub = AppComponents.getAppManager()
                .getPageApi()
                .getRemoteRecord(decoder.getSmartCardNumber(),
                        this.recording.getEventId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<RemoteRecordResponse>() {
                    @Override
                    public void onSuccess(RemoteRecordResponse remoteRecordResponse) {

                        RemoteRecordingItem item = RemoteRecordingItem.fromState(RemoteRecordingState.SUCCESS, recording);
                        item.setRecordResponse(remoteRecordResponse);

                        postValue(new DataState<>(item));
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The failure is reported to the event tracker under the live TV section
                        // before the error state is posted.
                        AppComponents.getAppManager().getEventTracker().trackError(error.getMessage(), AppSection.LIVETV);

                        RemoteRecordingItem item = RemoteRecordingItem.fromState(RemoteRecordingState.RECORD_ERROR, recording);
                        DataState<RemoteRecordingItem> state = new DataState<>(error);
                        state.setData(item);
                        postValue(state);
                    }
                });
        subscriptions.add(sub);
    }

    public void cancelSubscriptions() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    public void loadDecodersWithChannels() {
        cancelSubscriptions();
        if (recording == null) {
            return;
        }
        // Observers see a loading item at once, before the smartcard list arrives.
        postValue(new DataState<>(RemoteRecordingItem.fromState(RemoteRecordingState.LOAD_DECODERS, recording)));

        ChannelApi channelApi = AppComponents.getAppManager().getChannelApi();
        PageApi api = AppComponents.getAppManager().getPageApi();

        Subscription sub = api.getLinkedSmartcards()
                .subscribeOn(Schedulers.io())
                .flatMap(smartcards -> {
                    List<LinkedSmartcardsResponse> checkedSmartcards = new ArrayList<>();
                    for (LinkedSmartcardsResponse smartcard : smartcards) {

                        DataState<Boolean> dsChannel = channelApi.getChannelRecordings(channelId, smartcard.getLinkedPackages()).toBlocking().first();
                        // A missing result from the channel check counts as the channel not being
                        // in that card's bouquet.
                        smartcard.setChannelInBouquet((dsChannel.getData() != null) ? dsChannel.getData() : false);

                        // Each card is marked online here; no separate status request is made.
                        smartcard.setDecoderOnline(true);
                        checkedSmartcards.add(smartcard);
                    }
                    return Single.just(checkedSmartcards);

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<LinkedSmartcardsResponse>>() {
                    @Override
                    public void onSuccess(List<LinkedSmartcardsResponse> items) {
                        RemoteRecordingItem item = RemoteRecordingItem.fromState(RemoteRecordingState.DECODER_SELECTION, recording);
                        item.setDecoders(items);
                        DataState<RemoteRecordingItem> state = new DataState<>(item);
                        postValue(state);

                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failure in the smartcard request or in any single channel check ends
                        // here, so no partial decoder list is ever published.
                        AppComponents.getAppManager().getEventTracker().trackError(error.getMessage(), AppSection.LIVETV);
                        RemoteRecordingItem item = RemoteRecordingItem.fromState(RemoteRecordingState.DECODER_ERROR, recording);
                        DataState<RemoteRecordingItem> state = new DataState<>(error);
                        state.setData(item);
                        postValue(state);
                    }
                });
        subscriptions.add(sub);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setRecording(EpgEvent recording) {
        this.recording = recording;
    }
}
