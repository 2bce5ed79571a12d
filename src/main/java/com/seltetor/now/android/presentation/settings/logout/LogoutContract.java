/*
 * Defines the two sides of a logout screen: the view attaches to a presenter whose logout()
 * reports back through a not-logged-in message, progress toggles and one success or failure
 * callback.
 */
package com.seltetor.now.android.presentation.settings.logout;

import com.seltetor.now.android.presentation.base.MvpPresenter;
import com.seltetor.now.android.presentation.base.MvpView;

public interface LogoutContract {

    interface Presenter extends MvpPresenter<View> {

        @Override
        void attachView(View view);

        void logout();

        @Override
        void detachView();
    }

    interface View extends MvpView {

        void showNotLoggedInMessage();

        void showProgress(boolean visible);

        void onLogoutSuccess();

        void onLogoutFailure(Throwable throwable);
    }


}
