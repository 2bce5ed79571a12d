/*
 * Keeps a trimmed script string in sync with a remote endpoint and pushes each new value to
 * subscribers of getUserId. subscribeToScripts must be subscribed for anything to flow. It first
 * tries one fetch and falls back to the cached script, then polls at the refresh interval from the
 * configuration stream. Every successful fetch passes through onScriptFetched, which updates both
 * the in-memory cache and the preference store when the script differs. Repeated identical scripts
 * are filtered out before they reach the subject.
 */
package com.welredor.android.engine

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.config.ConfigSource
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.storage.Preference
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

internal class ScriptRepository(
    private val workspaceId: String,
    private val repository: Preference<String>,
    private val configProvider: ConfigSource,
    private val networkErrorHandler: NetworkErrorHandler,
    private val endpoint: (String) -> Single<String>
) : UserIdSource {

    /**
     * Starts as None when nothing is stored; it is trimmed like fetched scripts so the two compare
     * equal.
     */
    private var cachedScript: Option<String> = repository.get().toOption().map { it.trim() }

    private val scriptSubject = PublishSubject.create<String>()
    private val scriptStream: Observable<String> = scriptSubject

    private fun getScript(): Single<String> {
        return endpoint(workspaceId)
            .map(::trimScript)
            .onErrorResumeNext(networkErrorHandler.logError { "Error retrieving script" })
            .doAfterSuccess(::onScriptFetched)
    }

    private fun onScriptFetched(script: String) {
        // filter keeps Some only when the fetched script equals the cache, and that branch does
        // nothing; a different script, or an empty cache, reaches the first branch. For example,
        // cached "a" and fetched "b" makes filter return None, so "b" is written.
        cachedScript.filter { it == script }
            .fold(
                {
                    // Only set if changed
                    repository.setValue(script)
                    cachedScript = script.toOption()
                },
                { }
            )
    }

    private fun trimScript(script: String) = script.trim()

    private fun getScriptFromCache(): Maybe<String> = cachedScript
        .map {
            Maybe.just(it)
        }
        .getOrElse {
            Maybe.empty<String>()
        }

    /**
     * switchMap drops the running timer whenever a new configuration arrives, so a changed
     * interval takes effect at once.
     */
    private fun createIntervalUpdates() =
        configProvider.configuration
            .map(::getRefreshIntervalSeconds)
            .switchMap(::createScriptUpdates)

    private fun getRefreshIntervalSeconds(configuration: SdkConfiguration) =
        configuration.refreshIntervalSeconds

    /**
     * cachedScript is read each time a configuration arrives, so the first tick is immediate only
     * while no script is cached.
     */
    private fun createScriptUpdates(timeInSeconds: Long) = cachedScript.let {
        when (it) {
            is None -> Observable.interval(0, timeInSeconds, TimeUnit.SECONDS) // fetch on start and repeat
            is Some -> Observable.interval(timeInSeconds, TimeUnit.SECONDS) // already have a script - only fetch after interval
        }
    }.switchMapMaybe(::fetchScriptOnInterval)

    /**
     * onErrorComplete turns a failed tick into an empty result, so one bad fetch does not end the
     * interval stream.
     */
    private fun fetchScriptOnInterval(interval: Long): Maybe<String> =
        getScript()
            .onErrorResumeNext(networkErrorHandler.handleErrors())
            .toMaybe()
            .onErrorComplete()

    /**
     * If the fetch fails, the cached script is used instead; with no cache the Maybe completes
     * empty.
     */
    private fun getScriptWithFallback(): Maybe<String> {
        return getScript()
            .toMaybe()
            .onErrorResumeNext(::fallbackToCachedScript)
    }

    private fun fallbackToCachedScript(throwable: Throwable) = getScriptFromCache()

    private fun emitScript(script: String) {
        scriptSubject.onNext(script)
    }

    /**
     * Backed by a PublishSubject, so subscribers receive only scripts emitted after they
     * subscribe.
     */
    override fun getUserId(): Observable<String> {
        return scriptStream
    }

    /**
     * concatArray starts polling only after the first fetch-or-cache step completes.
     * distinctUntilChanged stops a poll that returns the same script from being emitted again.
     */
    fun subscribeToScripts(): Completable {
        return Observable.concatArray(
            getScriptWithFallback().toObservable(),
            createIntervalUpdates()
        )
            .subscribeOn(Schedulers.io())
            .distinctUntilChanged()
            .doOnNext(::emitScript)
            .ignoreElements()
    }
}
