package com.seltetor.now.android.watermark;

import com.seltetor.now.android.pojos.WatermarkAccessToken;

import g.b.z;

public interface WatermarkTokenService {
    /**
     * Fetches a watermark token from url using the given access token.
     */
    z<WatermarkAccessToken> fetchAccessToken(String url, String accessToken);
}
