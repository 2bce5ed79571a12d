/*
 * Contract for getting the public IP as a single asynchronous result.
 */
package com.seltetor.now.android.repositories.fetchip;

import io.reactivex.Single;

public interface PublicIpRepository {
    Single<PublicIp> getPublicIp();
}
