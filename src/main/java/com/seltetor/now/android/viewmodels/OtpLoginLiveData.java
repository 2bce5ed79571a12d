/*
 * Runs a one-time-code login as a chain of steps, each published as a DataState. startLogin posts
 * an initial item, requests a code under a fresh random tracking id, publishes it, and subscribes
 * a Pusher channel named by that id. Channel events drive the rest: login-success submits the
 * received tokens through SessionManager and hands the result to OtpLoginCallback, login-error
 * publishes a ConnectLoginException, and login-update-usercode publishes a new code. Channel
 * handlers use postValue, which may be called from any thread, and terminal results close the
 * channel.
 */
package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.auth.AuthConfig;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.OtpLoginItem;
import com.velraro.android.connectlitecontrols.exceptions.ConnectLoginException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OtpLoginLiveData extends MutableLiveData<DataState<OtpLoginItem>> {
    /**
     * Holds the code request and token submission so onInactive can cancel both.
     */
    private CompositeDisposable disposables;
    /**
     * Name of the currently subscribed channel; closeChannel unsubscribes by it.
     */
    private String trackingId;
    /**
     * Code from the latest startLogin, copied into the item submitted on login-success.
     */
    private String otpCode;
    private Pusher client;

    public OtpLoginLiveData() {
        super();
        this.disposables = new CompositeDisposable();
        this.trackingId = "";
    }

    private void disposeLoginRequest() {
        // clear() rather than dispose() keeps the composite usable, so a later startLogin can
        // still add requests.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    /**
     * Synchronized with subscribeChannel because lifecycle calls and channel handlers both reach
     * it; nulling client makes a repeat call a no-op.
     */
    final synchronized void closeChannel() {
        if (client != null) {
            client.unsubscribe(trackingId);
            client.disconnect();
            client = null;
        }
    }

    /**
     * Closes any previous channel first, so only one client is connected at a time.
     */
    private synchronized void subscribeChannel(String channelId) {
        //close previous channel
        closeChannel();

        // Cluster and key come from the feature config; the channel name is the tracking id sent
        // with the code request.
        PusherOptions options = new PusherOptions();
        final AuthConfig config = AppComponents.getFeatureConfig();
        options.setCluster(config.getRegion());

        client = new Pusher(config.getApiKey(), options);
        trackingId = channelId;

        Channel channel = client.subscribe(trackingId);
        channel.bind("login-success", event -> {
            Map<String, String> map;

            // Malformed event data ends the attempt with the parse error.
            try {
                map = new ObjectMapper().readValue(event.getData(), HashMap.class);
            } catch (IOException e) {
                postValue(new DataState<>(e));
                closeChannel();
                return;
            }

            // Without both tokens the event is only logged and the channel stays open for another
            // event.
            if (map.containsKey("accessToken") && map.containsKey("idToken")) {
                OtpLoginItem item = new OtpLoginItem();

                // The code comes from the field set in startLogin; the tracking id is the one in
                // the event data.
                item.setOtpCode(otpCode);
                item.setTrackingId(map.get("trackingId"));
                item.setIdToken(map.get("idToken"));
                item.setAuthToken(map.get("accessToken"));

                SessionManager manager = AppComponents.getAppManager().getSessionManager();
                // The submission subscribes on the io scheduler and delivers on the main thread;
                // OtpLoginCallback closes the channel afterwards.
                disposables.add(
                        manager.submitOtpLogin(item)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribeWith(new OtpLoginCallback(this)));
            }

            Timber.d("Login Success, name %s", event.getEventName());
        });

        channel.bind("login-error", event -> {
            Timber.d("Login Error, name %s, data %s", event.getEventName(), event.getData());

            Map<String, Object> map;

            try {
                map = new ObjectMapper().readValue(event.getData(), HashMap.class);
            } catch (IOException e) {
                postValue(new DataState<>(e));
                closeChannel();
                return;
            }

            // The message joins errorType and message; without both a generic message is used.
            if (map.containsKey("errorType") && map.containsKey("message")) {
                postValue(new DataState<>(new ConnectLoginException(map.get("errorType") + ":  " + map.get("message"))));
            } else {
                postValue(new DataState<>(new ConnectLoginException("Error getting login details")));
            }

            // Every login-error ends the attempt, whatever its data.
            closeChannel();
        });

        channel.bind("login-update-usercode", event -> {
            Timber.d("Login update, name %s, data %s", event.getEventName(), event.getData());

            Map<String, String> map;

            try {
                map = new ObjectMapper().readValue(event.getData(), HashMap.class);
            } catch (IOException e) {
                postValue(new DataState<>(e));
                closeChannel();
                return;
            }
            // A new item carrying only the updated code replaces the published state; the channel
            // stays open.
            OtpLoginItem item = new OtpLoginItem();
            item.setOtpCode(map.get("user_code"));
            postValue(new DataState<>(item));
        });

        // Connecting last means all three handlers are bound before any event can be delivered.
        client.connect();
    }

    void startLogin() {
        OtpLoginItem item = new OtpLoginItem();
        // Observers get this item at once, before the code request is made.
        item.setLoginState(4);
        postValue(new DataState<>(item));

        SessionManager manager = AppComponents.getAppManager().getSessionManager();
        // A new id per attempt, so each attempt listens on its own channel; subscribeChannel
        // stores it in the field.
        final String trackingId = UUID.randomUUID().toString();
        disposables.add(
                manager.getOtpLoginStatus(trackingId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new DisposableSingleObserver<DataState<OtpLoginItem>>() {
                            @Override
                            public void onSuccess(DataState<OtpLoginItem> state) {
                                OtpLoginItem item = state.getData();
                                // A null item and an empty code both take the error path below.
                                otpCode = item != null ? item.getOtpCode() : null;
                                if (!StringUtils.isEmpty(otpCode)) {
                                    postValue(state);
                                    subscribeChannel(trackingId);
                                } else {
                                    // Routed through onError so the failure is published like a
                                    // request error; no channel is opened.
                                    onError(new ConnectLoginException("Could not get One Time Code"));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                postValue(new DataState<OtpLoginItem>(e));
                                Timber.e(e);
                            }
                        }));
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Each activation starts a new attempt with a new tracking id.
        startLogin();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Cancels requests and disconnects, so a later activation starts from nothing.
        disposeLoginRequest();
        closeChannel();
    }
}
