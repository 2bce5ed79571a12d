/*
 * Supplies channel data to a channels screen. On creation it fetches the channel list on the IO
 * dispatcher, then publishes the loading flag, the list or an error message through LiveData on
 * the main thread. Grid items are paged by a Pager whose ChannelItemPagingSource receives this
 * view model and the application. Both fetches send the user id and selected quality from the
 * injected repositories, using empty strings when either is missing. selectChannel chooses from
 * the loaded list, and the two track methods fill a RequestParamsBuilder before passing it to the
 * analytics listener.
 */
package com.seltetor.now.android.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.seltetor.now.android.api.AnalyticsListener
import com.seltetor.now.android.api.PageApi
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.api.UserDeviceApi
import com.seltetor.now.android.model.channelGroup.ChannelItem
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridItem
import com.seltetor.now.android.viewmodels.pagingsource.ChannelItemPagingSource
import com.seltetor.now.settings.repository.AppPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChannelsViewModel(
    application: Application,
    private val catalogueRepository: PageApi,
    private val loginRepository: SessionManager,
    private val settingsRepository: AppPreferences,
    userInfoRepository: UserDeviceApi,
    private val trackingRepository: AnalyticsListener
) : AndroidViewModel(application) {

    val selectedChannelLiveData = MutableLiveData<ChannelItem>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val channelsLiveData = MutableLiveData<List<ChannelItem>>()
    val errorMessageLiveData = MutableLiveData<String>()

    init {
        // Set on the main thread before the fetch starts, so observers see loading first;
        // getChannels sets it back to false.
        loadingLiveData.setValue(true)
        // Runs on IO because getChannels waits for the user id with blockingGet.
        viewModelScope.launch (Dispatchers.IO) {
            getChannels()
        }
    }

    /**
     * Each call builds a new Pager with a page size of 3. cachedIn keeps loaded pages for
     * collectors of that flow until viewModelScope is cancelled when the view model is cleared.
     */
    fun getChannelGridPages(): Flow<PagingData<ChannelGridItem>> {
        return Pager(
            PagingConfig(pageSize = 3), pagingSourceFactory = {
                ChannelItemPagingSource(
                    getApplication(),
                    this@ChannelsViewModel
                )
            }).flow
            .cachedIn(viewModelScope)
    }

    /**
     * Returns null when the repository result or its items list is null; vodId, page and pageSize
     * are passed through unchanged.
     */
    suspend fun getChannelItems(vodId: String?, page: Int, pageSize: Int): List<ChannelGridItem>? {
        // blockingGet waits on the calling thread; a missing user id observable or quality is sent
        // as "".
        return catalogueRepository.getChannelGrid(
            vodId,
            loginRepository.getUserIdObservable()?.blockingGet() ?: "",
            settingsRepository.selectedQuality ?: "",
            page,
            pageSize
        )
            ?.items
    }

    suspend fun getChannels() {
        val chan = catalogueRepository.getChannels(
            loginRepository.getUserIdObservable()?.blockingGet() ?: "",
            settingsRepository.selectedQuality ?: "",
            settingsRepository.userCountry, settingsRepository.trackId
        )?.items
        // The fetch runs on the caller's dispatcher, which is IO from init, and the switch to Main
        // is needed because setValue may only be called on the main thread.
        withContext(Dispatchers.Main) {
            loadingLiveData.setValue(false)
            // A null list and an empty list both show the error message, and channelsLiveData
            // keeps whatever it held before.
            if (chan.isNullOrEmpty()) {
                errorMessageLiveData.setValue(getApplication<Application>().getString(ResourceIds.channels_error))
            } else {
                channelsLiveData.setValue(chan)
            }
        }
    }

    /**
     * Example: with loaded channels [a, b] and an id matching neither, a is selected; with no
     * loaded list, null is selected.
     */
    fun selectChannel(channelId: String?) {
        val channel = channelsLiveData.getValue()?.firstOrNull { it.id == channelId }
        if (channel == null) {
            selectedChannelLiveData.setValue(channelsLiveData.getValue()?.firstOrNull())
        }else{
            selectedChannelLiveData.setValue(channel)
        }
    }

    /**
     * The builder is changed in place: id and name become "Channels" and type becomes the channel
     * title, so the caller's builder keeps these values afterwards.
     */
    fun trackChannelSelection(channelItem: ChannelItem, contentDiscovery: AnalyticsListener.RequestParamsBuilder) {
        contentDiscovery.setId("Channels")
        contentDiscovery.setName("Channels")
        contentDiscovery.setType(channelItem.title)
        trackingRepository.onGroupChannelSelected(channelItem, contentDiscovery)
    }

    /**
     * Same as trackChannelSelection, but the type is the grid item's catalogueName and the grid
     * event is sent.
     */
    fun trackChannelGridSelection(channelGridItem: ChannelGridItem, contentDiscovery: AnalyticsListener.RequestParamsBuilder) {
        contentDiscovery.setId("Channels")
        contentDiscovery.setName("Channels")
        contentDiscovery.setType(channelGridItem.catalogueName)
        trackingRepository.onChannelGridSelected(channelGridItem, contentDiscovery)
    }
}
