/*
 * Source of catch-up data as RxJava 1 Singles: details for a video id, and the editorial groups
 * similar to that video.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;

import java.util.List;

import rx.Single;

public interface CatchupRepository {

    Single<CatchupDetails> getCatchupDetails(final String videoId);

    Single<List<EditorialGroup>> getSimilarEditorials(final String videoId);
}
