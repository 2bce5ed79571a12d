/*
 * Exposes the channel menu as LiveData that fetches while it has active observers. MenuLiveData
 * subscribes to the menu repository's genre stream when it becomes active and unsubscribes when it
 * goes inactive. It posts either a filtered list or the error, wrapped in a DataState. At most one
 * subscription is held at a time, in the subscription field.
 */
package com.seltetor.now.android.menu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.datastate.DataState;

import app.channel.model.ChannelMetadata;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MenuViewModel extends ViewModel {

    private MenuLiveData menus = new MenuLiveData();

    public MutableLiveData<DataState<List<ChannelMetadata>>> getMenus() {
        return menus;
    }

    public static class MenuLiveData extends MutableLiveData<DataState<List<ChannelMetadata>>> {

        /**
         * Current stream subscription, or null when none is running; only clearSubscription and
         * fetchMenus change it.
         */
        private Subscription subscription;

        /**
         * Unsubscribes and nulls the field, so a repeated call does nothing.
         */
        private void clearSubscription() {
            timber.log.Timber.v("clearSubscriptions");
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        }

        private void fetchMenus() {
            final ServiceModule serviceModule = AppComponents.getAppManager();
            // Cancels any earlier stream first, so it stops posting before the new one starts.
            clearSubscription();
            this.subscription = serviceModule.createMenuRepository().getChannelGenreStream()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<ChannelMetadata>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are posted as a DataState carrying the throwable instead of a
                            // list.
                            DataState<List<ChannelMetadata>> dataState = new DataState<>(e);
                            postValue(dataState);
                            timber.log.Timber.e(e);
                        }

                        @Override
                        public void onNext(List<ChannelMetadata> channelMetadata) {
                            // Keep only visible channels, excluding the "supersport" one
                            List<ChannelMetadata> list = new ArrayList<>();
                            for (ChannelMetadata c : channelMetadata) {
                                if (c.isVisible() && !"supersport".equals(c.getId())) {
                                    // Only id and rank are copied into a fresh object; other
                                    // fields of the source entry are left unset. For input [A
                                    // visible, supersport visible, B hidden], the posted list
                                    // holds only a copy of A.
                                    ChannelMetadata metadata = new ChannelMetadata();
                                    metadata.setId(c.getId());
                                    metadata.setRank(c.getRank());
                                    list.add(metadata);
                                }
                            }
                            DataState<List<ChannelMetadata>> dataState = new DataState<>(list);
                            postValue(dataState);
                        }
                    });
        }

        @Override
        protected void onActive() {
            super.onActive();
            // Each call to onActive starts a fresh fetch, replacing whatever stream was running before.
            fetchMenus();
        }

        @Override
        protected void onInactive() {
            // Stops the stream before the base class handles the change, so no further values are
            // posted while nobody observes.
            clearSubscription();
            super.onInactive();
        }
    }
}
