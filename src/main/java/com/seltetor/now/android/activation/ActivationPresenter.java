/*
 * Presenter contract driving an ActivationView: refresh, load and reset calls, plus submitting a
 * PIN string.
 */
package com.seltetor.now.android.activation;

import com.seltetor.now.android.presentation.base.MvpPresenter;

public interface ActivationPresenter extends MvpPresenter<ActivationView> {
    void refresh();

    void load();

    void reset();

    void submit(String pin);
}
