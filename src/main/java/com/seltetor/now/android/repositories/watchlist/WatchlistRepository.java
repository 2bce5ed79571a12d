/*
 * Watchlist operations on a caller-supplied endpoint, each resolving to one result. One reads
 * whether an item is on the watchlist. The others remove or add a video together with its program
 * item, and adding also takes request parameters for tracking.
 */
package com.seltetor.now.android.repositories.watchlist;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.pojos.PreferenceItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;

import io.reactivex.Single;

public interface WatchlistRepository {

  Single<WatchlistInfoItem> getWatchlistInfo(String endpoint);

  Single<PreferenceItem> removeFromWatchlist(String endpoint, VideoItem videoItem, ProgramItem programItem);

  Single<PreferenceItem> addToWatchlist(String endpoint, VideoItem videoItem, ProgramItem programItem, AnalyticsListener.RequestParamsBuilder requestParams);

}
