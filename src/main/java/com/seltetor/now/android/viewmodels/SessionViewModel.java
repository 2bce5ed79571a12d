/*
 * Holds one HomeDeviceDetailsLiveData for its lifetime and exposes it directly.
 */
package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.ViewModel;

public final class SessionViewModel extends ViewModel {
    private final HomeDeviceDetailsLiveData session;

    public SessionViewModel() {
        this.session = new HomeDeviceDetailsLiveData();
    }

    public final HomeDeviceDetailsLiveData getSession() {
        return this.session;
    }

    /**
     * Loads the home device details
     */
    public final void disconnect() {
        // disconnect only asks that LiveData to load home device details again.
        this.session.loadHomeDeviceDetails();
    }
}
