/*
 * Declares one RxJava Single call that emits a watermark access token for a URL and an existing
 * token, or emits an error.
 */
package com.seltetor.now.android.watermark;

import com.seltetor.now.android.pojos.WatermarkAccessToken;

import io.reactivex.Single;

public interface WatermarkTokenService {
    Single<WatermarkAccessToken> fetchAccessToken(String url, String accessToken);
}
