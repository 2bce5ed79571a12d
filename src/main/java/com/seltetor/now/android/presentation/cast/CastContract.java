/*
 * Defines the deprecated contract between a cast screen and its presenter. The screen drives the
 * presenter by resuming and pausing the cast session manager, checks isConnected, and asks the
 * presenter to load remote media. The View methods are the callbacks for cast setup, connecting
 * and disconnecting, the account, device, country and network error states, and starting the cast
 * player.
 */
package com.seltetor.now.android.presentation.cast;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.presentation.base.MvpPresenter;
import com.seltetor.now.android.presentation.base.MvpView;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.google.android.gms.cast.framework.CastSession;

@Deprecated
public interface CastContract {

    interface Presenter extends MvpPresenter<View> {

        boolean isConnected();

        /**
         * currentTime is a Duration from the threeten backport.
         */
        void loadRemoteMedia(org.threeten.bp.Duration currentTime, VideoMetadata videoMetadata, AnalyticsListener.RequestParamsBuilder requestParams, String token);

        void onResumeCastSessionManager();

        void onPauseCastSessionManager();

        @Override
        void detachView();

        @Override
        void attachView(View view);
    }

    interface View extends MvpView {

        void showCastUnavailable();

        void onCastInitCompleted();

        void onApplicationDisconnected();

        void onApplicationConnected(CastSession applicationMetadata);

        void showDeviceNotRegistered();

        void showDeviceRegisteredToAnotherUser();

        void showAccountStatusNotValid();

        void showDeviceLimitReached();

        void showCountryBlocked();

        void showNetworkError();

        void showLoginScreen();

        void showError(Throwable e);

        void showDeregistrationLimitReached();

        void startCastPlayer();
    }
}
