/*
 * Emits a single HomeDevice through an RxJava 1 Single.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.pojos.HomeDevice;

import rx.Single;

public interface HomeDeviceApi {
    Single<HomeDevice> getHomeDevice();
}
