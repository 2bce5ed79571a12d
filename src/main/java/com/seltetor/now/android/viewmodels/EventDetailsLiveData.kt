/*
 * Fetches the details of one event and publishes them as an EventState that holds either the event
 * or the error. The repository comes from the app's service locator when the object is built.
 * loadEventDetails runs the request on the io scheduler and delivers the result on the main
 * thread, so value is set on the main thread. Each request is tracked in a shared
 * CompositeSubscription, and onInactive drops every pending request once no observer is active.
 */
package com.seltetor.now.android.viewmodels

import androidx.lifecycle.MutableLiveData
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.ServiceModule
import com.seltetor.now.android.api.EventDetailsApi
import com.seltetor.now.android.pojos.rest.epg.EventDto
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class EventDetailsLiveData : MutableLiveData<EventState>() {
    private val serviceLocator: ServiceModule = AppComponents.getAppManager()
    private val eventRepository: EventDetailsApi
    private var subscriptions: CompositeSubscription = CompositeSubscription()

    init {
        eventRepository = serviceLocator.eventRepository
    }

    override fun onInactive() {
        // clear() unsubscribes the pending requests but keeps the composite usable, so loads
        // started after reactivation are still tracked.
        subscriptions.clear()
        super.onInactive()
    }

    fun loadEventDetails(eventId: String) {

        // Each call starts a new request; if two overlap, whichever finishes last sets the final
        // value.
        val subscription =
            eventRepository.getEventDetails(eventId).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(object : SingleSubscriber<EventDto>() {
                    override fun onSuccess(event: EventDto) {
                        val state = EventState()
                        state.setEvent(event)
                        this@EventDetailsLiveData.value = state
                    }

                    override fun onError(error: Throwable) {
                        Timber.d("Error occurred getting event details %s", error.message)
                        // An error state replaces any earlier event state, so observers must check
                        // its error before reading the event.
                        value = EventState.fromError(error)
                    }
                })
        subscriptions.add(subscription)
    }
}
