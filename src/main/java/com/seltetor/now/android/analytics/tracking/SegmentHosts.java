package com.seltetor.now.android.analytics.tracking;

import com.segment.analytics.ConnectionFactory;
import com.seltetor.now.android.auth.AuthConfig;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Segment's connections, made to the hosts that the app's server setting names (AuthConfig.server). */
class SegmentHosts extends ConnectionFactory {

    @Override
    protected HttpURLConnection openConnection(String url) throws IOException {
        return super.openConnection(AuthConfig.server(url));
    }
}
