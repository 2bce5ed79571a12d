/*
 * Runs once the old-device deregistration response arrives. It clears recents in the repository's
 * user settings, reached through the deregister function's fetcher, and passes on the token it was
 * built with. The response itself is not read.
 */
package com.seltetor.now.android.datasource;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.functions.Func1;

/*package*/ class DeregisterCompleteFunc implements Func1<Response<ResponseBody>, String> {

    final String refreshToken;
    final OldDeviceDeregisterFunc oldDeviceDeregisterFunc;

    DeregisterCompleteFunc(OldDeviceDeregisterFunc oldDeviceDeregisterFunc, String refreshToken) {
        this.oldDeviceDeregisterFunc = oldDeviceDeregisterFunc;
        this.refreshToken = refreshToken;
    }

    @Override
    public String call(Response<ResponseBody> response) {
        oldDeviceDeregisterFunc.fetcher.repository.userSettings.clearRecents();
        return refreshToken;
    }
}
