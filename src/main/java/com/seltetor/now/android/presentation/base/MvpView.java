package com.seltetor.now.android.presentation.base;

/**
 * Every view in a Model View Presenter architecture must implement this base interface
 */

public interface MvpView {
}
