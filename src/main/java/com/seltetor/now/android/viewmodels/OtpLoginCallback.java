/*
 * Receives the result of submitting an OTP login for its OtpLoginLiveData. Success posts a
 * playback event on the event bus before publishing the item; both outcomes publish with postValue
 * and then close the realtime channel, so no further channel event can replace the result.
 */
package com.seltetor.now.android.viewmodels;

import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.OtpLoginItem;

import app.events.EventBus;
import app.events.PlaybackEvent;

import io.reactivex.observers.DisposableSingleObserver;

class OtpLoginCallback extends DisposableSingleObserver<OtpLoginItem> {
    final OtpLoginLiveData owner;

    OtpLoginCallback(OtpLoginLiveData livedata) { owner = livedata; }

    @Override
    public void onSuccess(OtpLoginItem item) {
        EventBus.getInstance().post(new PlaybackEvent());
        owner.postValue(new DataState<>(item));
        owner.closeChannel();
    }

    @Override
    public void onError(Throwable error) {
        owner.postValue(new DataState<>(error));
        owner.closeChannel();
    }
}
