/*
 * Keeps the attached view for a presenter and gathers its RxJava 1 subscriptions and RxJava 2
 * disposables so they end together. attachView stores the view. detachView first clears both
 * containers, cancelling pending work, then drops the view, so getView returns null afterwards.
 * Clearing leaves the containers usable, so the same presenter can be attached again and add new
 * work.
 */
package com.seltetor.now.android.presentation.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter<T extends MvpView> implements MvpPresenter<T> {

    private T view;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Deprecated
    public void addSubscription(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    public void addDisposable(Disposable compositeDisposable) {
        this.compositeDisposable.add(compositeDisposable);
    }

    public void clearSubscriptions() {
        compositeSubscription.clear();
        compositeDisposable.clear();
    }

    @Deprecated
    public boolean isViewAttached() {
        return view != null;
    }

    @Deprecated
    public void checkViewAttached() {
        // Throws when no view is attached, that is, before attachView or after detachView.
        if (!isViewAttached()) throw new MvpViewNotAttachedException();
    }

    public T getView() {
        return view;
    }

    /****Mvp presenter****/
    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        clearSubscriptions();
        view = null;
    }

    public static class MvpViewNotAttachedException extends RuntimeException {

        public MvpViewNotAttachedException() {
            super("Please call Presenter.attachView(MvpView) before requesting data to the Presenter");
        }

    }
}
