/*
 * Supplies playback metadata for one channel. A factory creates the ViewModel with a channel id,
 * and its LiveData subscribes to the repository's channel item only while it has active observers.
 * Each emitted item is mapped to VideoMetadata by the app's mapper. An emission without an item is
 * passed on as a DataState holding the emission's exception. Stream errors become error states as
 * well, so observers only ever receive DataState values.
 */
package com.seltetor.now.android.epg;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;

import rx.Subscriber;
import rx.Subscription;

public class VideoMetadataViewModel extends ViewModel {

    private VideoMetadataLiveData metadata;

    /**
     * Private, so instances come only from VideoMetadataViewModelFactory, which supplies the
     * channel id.
     */
    private VideoMetadataViewModel(String channelId) {
        metadata = new VideoMetadataLiveData(channelId);
    }

    public VideoMetadataLiveData getMetadata() {
        return metadata;
    }

    public static class VideoMetadataViewModelFactory implements ViewModelProvider.Factory {

        private final String channelId;

        public VideoMetadataViewModelFactory(final String channelId) {
            this.channelId = channelId;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Accepts VideoMetadataViewModel itself or any supertype of it, such as ViewModel. Any
            // other class gets an IllegalArgumentException.
            if (!modelClass.isAssignableFrom(VideoMetadataViewModel.class)) {
                throw new IllegalArgumentException(("Unsupported ViewModel class: " + modelClass));
            }
            // Because of the check above, the new instance is assignable to the requested T.
            return (T) new VideoMetadataViewModel(channelId);
        }
    }

    /**
     * Emits one DataState for each repository emission for channelId. The repository subscription
     * is opened in the onActive() override and closed in the onInactive() override.
     */
    public static class VideoMetadataLiveData extends MutableLiveData<DataState<VideoMetadata>> {

        /**
         * Fixed for the life of this LiveData; every subscription asks the repository for this
         * same channel.
         */
        private final String channelId;

        private Subscription subscription;

        private VideoMetadataLiveData(String channelId) {
            this.channelId = channelId;
        }

        private void clearSubscription() {
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
        }

        private void subscribeToMetadata() {
            clearSubscription();
            // No schedulers are applied, so the mapping and the mapper call run on whatever thread
            // the repository emits on. postValue() then hands each value over to the main thread.
            subscription = AppComponents.getAppManager().getEpgRepository().getChannelItem(channelId)
                    .<DataState<VideoMetadata>>map(channelCollection -> {
                        ChannelItem selectedChannel = channelCollection.getData();
                        if (selectedChannel == null) {
                            // The resulting DataState holds only the emission's exception, which
                            // may itself be null when neither data nor an error was supplied.
                            return new DataState<>(channelCollection.getException());
                        } else {
                            VideoMetadata metadata = AppComponents.getAppManager().getVideoMetadataMapper().toChannelMetadata(selectedChannel);
                            return new DataState<>(metadata);
                        }
                    })
                    .subscribe(new Subscriber<DataState<VideoMetadata>>() {
                        @Override
                        public void onNext(final DataState<VideoMetadata> state) {
                            postValue(state);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(final Throwable e) {
                            // A stream error is turned into an error state instead of being
                            // thrown. The subscription ends after that, and nothing subscribes
                            // again until onActive() runs again.
                            postValue(new DataState<VideoMetadata>(e));
                        }
                    });
        }

        @Override
        protected void onActive() {
            super.onActive();

            subscribeToMetadata();
        }

        @Override
        protected void onInactive() {
            // Unsubscribes before calling super.onInactive(), the reverse of onActive(), which subscribes after
            // super.onActive().
            clearSubscription();

            super.onInactive();
        }
    }
}
