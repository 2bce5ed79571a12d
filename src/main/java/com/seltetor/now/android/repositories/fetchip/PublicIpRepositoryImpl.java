/*
 * Fetches the public IP through IPService from the URL in AuthConfig and turns the IpResponse into
 * a PublicIp.
 */
package com.seltetor.now.android.repositories.fetchip;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public class PublicIpRepositoryImpl implements PublicIpRepository {

    private final IPService ipService;

    public PublicIpRepositoryImpl(IPService ipService) {
        this.ipService = ipService;
    }

    private PublicIp toPublicIp(IpResponse ipResponse) {
        String ip = ipResponse.getIp();
        return new PublicIp(ip);
    }

    @Override
    public Single<PublicIp> getPublicIp() {
        // The request runs on the io scheduler and mapping runs on the computation scheduler. If
        // no reply arrives within 1000 ms, the Single fails with a TimeoutException instead of
        // emitting.
        return ipService.getPublicIp(com.seltetor.now.android.auth.AuthConfig.getPublicIpUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .timeout(1000, TimeUnit.MILLISECONDS)
                .map(this::toPublicIp);
    }
}
