/*
 * Groups two watchlist LiveData sources in one ViewModel: one reports add and remove requests, the
 * other reports the watchlist info for an endpoint. Both publish WatchlistUpdateState, and this
 * class only forwards calls to them.
 */
package com.seltetor.now.android.viewmodels.watchlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;

public class WatchlistActionViewModel extends ViewModel {

    private WatchlistUpdateViewModel updateViewModel;
    private WatchlistInfoViewModel infoViewModel;

    public WatchlistActionViewModel() {
        updateViewModel = new WatchlistUpdateViewModel();
        infoViewModel = new WatchlistInfoViewModel();
    }

    /**
     * Emits a loading state when each add or remove starts, then its result or error.
     */
    public LiveData<WatchlistUpdateState> getUpdates() {
        return updateViewModel;
    }

    public LiveData<WatchlistUpdateState> getInfo() {
        return infoViewModel;
    }

    /**
     * Adds and removes share one LiveData, so overlapping requests report through the same value
     * and the last one to finish is what stays.
     */
    public void addToWatchlist(String endpoint, VideoItem videoItem, ProgramItem programItem, AnalyticsListener.RequestParamsBuilder requestParams){
        updateViewModel.addToWatchlist(endpoint, videoItem, programItem, requestParams);
    }

    public void removeFromWatchlist(String endpoint, VideoItem videoItem, ProgramItem programItem){
        updateViewModel.removeFromWatchlist(endpoint, videoItem, programItem);
    }

    /**
     * Only stores the endpoint. The fetch starts later, from WatchlistInfoViewModel.onActive(), and only
     * if the endpoint is not empty.
     */
    public void loadWatchlistInfo(String endpoint){
        infoViewModel.setEndpoint(endpoint);
    }
}
