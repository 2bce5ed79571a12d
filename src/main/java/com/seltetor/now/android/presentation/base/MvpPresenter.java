/*
 * Presenter lifecycle: attachView binds a view, and detachView releases it.
 */
package com.seltetor.now.android.presentation.base;

public interface MvpPresenter<V extends MvpView> {

    void attachView(V mvpView);

    void detachView();

}
