package com.seltetor.now.android.repositories.fetchip;

import g.b.z;

/**
 * The service JSON is hidden behind this type so callers depend only on PublicIp.
 */
public interface PublicIpRepository {
    z<PublicIp> getPublicIp();
}
