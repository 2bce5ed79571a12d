/*
 * Fetches the configuration repeatedly and publishes each distinct result to observers of
 * observeConfiguration. pollConfiguration builds a loop: a timer fires a fetch, and the fetched
 * configuration's refreshIntervalSeconds is pushed back into the interval subject. switchMap then
 * restarts the timer with that interval. Nothing is fetched until the returned Completable is
 * subscribed, and the work runs on the io scheduler.
 */
package com.welredor.android.config

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.some

import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.storage.logSingleErrors
import com.welredor.android.storage.logSingleSuccess

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

internal class ConfigPoller(
    private val workspaceId: String,
    private val api: ConfigApi,
    private val logger: Logger,
    private val networkErrorHandler: NetworkErrorHandler
) : ConfigSource {

    /**
     * A BehaviorSubject replays the latest configuration to each new subscriber, so late observers
     * still get the current value.
     */
    private val configSubject = BehaviorSubject.create<SdkConfiguration>()

    private val configObservable: Observable<SdkConfiguration> = configSubject

    override fun observeConfiguration(): Observable<SdkConfiguration> {
        return configObservable
    }

    /**
     * This is a replacement for Observable.interval.
     * The interval until the next fetch is taken from each configuration returned by the server,
     * so the timer is restarted whenever a configuration arrives.
     */
    fun pollConfiguration(): Completable {
        val intervalSubject = PublishSubject.create<Long>()
        // State local to one pollConfiguration call, shared by the error fallback and the emission
        // step; separate calls keep separate values.
        var lastEmitted: Option<SdkConfiguration> = None

        // startWith(0) makes the first fetch run at once; switchMap drops a pending timer when a
        // new interval arrives.
        return intervalSubject
            .startWith(0L)
            .switchMap { interval ->
                Observable
                    .timer(interval, TimeUnit.SECONDS)
                    .switchMapSingle {
                        // defer builds the request at each timer tick instead of once when the
                        // chain is assembled.
                        Single.defer { api.getConfiguration(workspaceId) }
                            .logSingleErrors(logger, "fetching configuration")
                            .logSingleSuccess(logger) { "Fetched configuration information" }
                            .compose(networkErrorHandler.handleErrors())
                            .onErrorResumeNext { error: Throwable ->
                                fallbackConfiguration(lastEmitted, error)
                            }
                    }
            }
            .doOnNext { configuration -> intervalSubject.onNext(configuration.refreshIntervalSeconds) }
            .distinctUntilChanged()
            .doOnNext { configuration ->
                configSubject.onNext(configuration)
                // Set after distinctUntilChanged, so a failed fetch resumes with the last
                // published configuration. That fallback still restarts the timer with its
                // interval. Because it equals the previous value, it is filtered out and not
                // published again.
                lastEmitted = configuration.some()
            }
            .subscribeOn(Schedulers.io())
            .ignoreElements()
    }

    // Falls back to the last emitted configuration, if there is one
    private fun fallbackConfiguration(
        lastEmitted: Option<SdkConfiguration>,
        e: Throwable
    ): Single<SdkConfiguration> {
        // With no earlier configuration the error goes downstream through switchMap and ends the
        // Completable with that error.
        return when (lastEmitted) {
            is None -> Single.error(e)
            is Some -> {
                Single.just(lastEmitted.t)
            }
        }
    }
}
