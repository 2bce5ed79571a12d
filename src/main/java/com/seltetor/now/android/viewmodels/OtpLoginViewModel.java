/*
 * Exposes the OTP login state and lets the screen start another attempt on demand.
 */
package com.seltetor.now.android.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.pojos.OtpLoginItem;

public class OtpLoginViewModel extends ViewModel {
    private OtpLoginLiveData login = new OtpLoginLiveData();

    public LiveData<DataState<OtpLoginItem>> getState() {
        return login;
    }

    /**
     * Starts another attempt. The LiveData also starts one in onActive().
     */
    public void startLogin() {
        // Calling this while an attempt is running adds a second request; its channel replaces the
        // first once subscribed.
        login.startLogin();
    }
}
