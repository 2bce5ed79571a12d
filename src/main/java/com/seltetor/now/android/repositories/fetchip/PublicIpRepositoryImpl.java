package com.seltetor.now.android.repositories.fetchip;

import g.b.o0.a;
import g.b.z;

import java.util.concurrent.TimeUnit;

/**
 * Callers get PublicIp, never the raw IpResponse.
 */
public class PublicIpRepositoryImpl implements PublicIpRepository {

    private final IPService ipService;

    public PublicIpRepositoryImpl(IPService ipService) {
        this.ipService = ipService;
    }

    /**
     * The ip is copied as is and stays null if the response had no "ip" field.
     */
    private PublicIp toPublicIp(IpResponse ipResponse) {
        String ip = ipResponse.getIp();
        return new PublicIp(ip);
    }

    @Override
    public z<PublicIp> getPublicIp() {
        // The 1000 ms argument equals one second.
        return ipService.getPublicIp()
                .H(a.c())
                .z(a.a())
                .J(1000, TimeUnit.MILLISECONDS)
                .w(this::toPublicIp);
    }
}
