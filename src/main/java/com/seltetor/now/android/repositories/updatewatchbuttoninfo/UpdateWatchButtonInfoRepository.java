/*
 * Fetches continue-watching info for a content type and id as one asynchronous result.
 */
package com.seltetor.now.android.repositories.updatewatchbuttoninfo;

import io.reactivex.Single;

public interface UpdateWatchButtonInfoRepository {
    Single<UpdateWatchButtonModel> fetchContinueWatchingInfo(String type, String id);
}
