/*
 * Builds the analytics client for one workspace: a preferences store and a Room database, both
 * named after the workspace id, and a Retrofit client that adds HTTP Basic credentials to each
 * request. The constructor merges config polling, session tracking and event publishing into one
 * Completable and starts it on the IO scheduler. Tracking an event enriches its properties, waits
 * for the first session state and configuration, and inserts the event as unpublished under the
 * configured cache limit. The properties initialise in declaration order, so each component must
 * be declared below the ones it is built from.
 */
package com.welredor.android

import android.content.Context
import androidx.room.Room
import com.google.gson.GsonBuilder
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.common.moshi.PairAdapterFactory
import com.welredor.android.config.CachingConfigApi
import com.welredor.android.config.ConfigPoller
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.database.ApiWatsonInformationSource
import com.welredor.android.database.EventPropertiesEnricher
import com.welredor.android.database.EventPublisher
import com.welredor.android.database.GeoIspRepository
import com.welredor.android.database.SessionManager
import com.welredor.android.database.WelredorDatabase
import com.welredor.android.database.event.model.EventEntity
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.WatsonApi
import com.welredor.android.event.api.registerEventApiAdapters
import com.welredor.android.identity.UserIdStore
import com.welredor.android.logging.WelredorLogger
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.platform.ClientInfoBuilder
import com.welredor.android.platform.PlatformDetector
import com.welredor.android.reporting.ErrorReporter
import com.welredor.android.storage.RepositoryAccessor
import com.welredor.android.storage.SharedPreferencesRepository
import com.welredor.android.storage.Preference
import com.welredor.android.storage.StorageKey
import com.welredor.android.storage.UserAgentProvider
import io.reactivex.Completable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import okhttp3.Credentials
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import com.seltetor.now.android.auth.AuthConfig
import java.util.Date
import java.util.UUID

/**
 * The SDK's entry point for a workspace: builds its storage, configuration polling, session
 * tracking and event publishing, and starts them; [eventTracker] records the app's events. Its
 * service is at [BASE_URL], unless the app's server setting points it elsewhere. Each request
 * carries the workspace's API key as HTTP Basic credentials (the workspace id as the user).
 */
class Welredor @JvmOverloads constructor(
    context: Context,
    workspaceId: UUID,
    apiKey: UUID,
    baseUrl: String = AuthConfig.server(BASE_URL)
) {
    private val logger = WelredorLogger
    /**
     * Reported errors go to the logger, with the details passed as the lazily built message.
     */
    private val errorReporter = ErrorReporter { details, t -> logger.logError(t) { details } }
    /**
     * Moshi gives earlier factories priority, so the Pair and Date adapters win over the
     * reflective Kotlin factory added last.
     */
    private val moshi = Moshi.Builder().add(PairAdapterFactory).add(DateAdapter).add(KotlinJsonAdapterFactory()).build()
    /**
     * The preferences are keyed by the workspace id, so two workspaces in one app keep separate
     * stores.
     */
    private val accessor = RepositoryAccessor(
        SharedPreferencesRepository(workspaceId.toString(), context.applicationContext, moshi), moshi, errorReporter
    )
    /**
     * The database file name embeds the workspace id, for example "welredor-" followed by the
     * UUID, which keeps each workspace's events apart.
     */
    private val database = Room.databaseBuilder(context.applicationContext, WelredorDatabase::class.java, "welredor-$workspaceId").build()
    /**
     * The interceptor copies each request with an Authorization header built from
     * "workspaceId:apiKey", Base64-encoded after "Basic ". Gson, not the Moshi instance, converts
     * API bodies. Retrofit rejects a base URL that does not end in '/'.
     */
    private val retrofit = Retrofit.Builder().baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("Authorization", Credentials.basic(workspaceId.toString(), apiKey.toString())).build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerEventApiAdapters().create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
    private val networkErrorHandler = NetworkErrorHandler(null, logger)
    /**
     * The config endpoint is wrapped together with a typed store for SdkConfiguration, and the
     * poller uses that wrapper for the workspace.
     */
    private val configPoller = ConfigPoller(
        workspaceId.toString(),
        CachingConfigApi(retrofit.create(ConfigApi::class.java), accessor.typedStore(SdkConfiguration::class.java)),
        logger,
        networkErrorHandler
    )
    /**
     * The cast narrows the preference that the generic key provides. The lambda yields a new
     * random UUID string on each call.
     */
    @Suppress("UNCHECKED_CAST")
    private val userIdStore = UserIdStore(
        StorageKey.UserIdKey.provide(accessor) as Preference<String?>, logger
    ) { UUID.randomUUID().toString() }
    /**
     * Session ids come from the random UUID lambda and timestamps from the wall clock, while last
     * activity and session id live in preferences.
     */
    private val sessionManager = SessionManager(
        StorageKey.LastActivityTimestampKey.provide(accessor),
        StorageKey.SessionIdKey.provide(accessor),
        userIdStore,
        configPoller,
        logger,
        { UUID.randomUUID().toString() },
        System::currentTimeMillis
    )
    private val eventApi = retrofit.create(EventApi::class.java)
    private val clientInfoBuilder = ClientInfoBuilder(UserAgentProvider(), PlatformDetector(context.applicationContext))
    private val propertiesEnricher = EventPropertiesEnricher(
        GeoIspRepository(eventApi, System::currentTimeMillis),
        ApiWatsonInformationSource(retrofit.create(WatsonApi::class.java)),
        configPoller,
        networkErrorHandler,
        logger
    )
    /**
     * EventTracker is an inner class, so it uses this instance's enricher, session manager, config
     * poller and database.
     */
    private val eventTracker = EventTracker()

    init {
        // mergeArray subscribes all three sources at once. If any of them errors, the others are
        // disposed and the error is only logged. The returned Disposable is not kept.
        Completable.mergeArray(
            configPoller.pollConfiguration(),
            sessionManager.runSessionTracking(),
            EventPublisher(
                eventApi,
                database.eventDao(),
                networkErrorHandler,
                MetricTracker(database.metricDao(), System::currentTimeMillis),
                logger,
                configPoller
            ).publishEvents()
        )
            .subscribeOn(Schedulers.io())
            .subscribe({}, { logger.logError(it) { "Welredor stopped" } })
    }

    fun eventTracker(): EventTracker = eventTracker

    inner class EventTracker internal constructor() {
        /**
         * Stores the event for the current user and session once both are known; the publisher
         * then sends it with the next batch.
         */
        fun track(name: String, properties: EventProperties) {
            // The timestamp is taken at the call, before the asynchronous waits, so it records
            // when track was called rather than when the event was inserted.
            val time = Date()
            val visitId = clientInfoBuilder.getSessionId()
            // zip emits only after all three sources do. firstOrError fails the tracking if the
            // session or config stream completes empty. The insert then runs on the IO scheduler
            // with the config's eventsCacheSizeLimit, which defaults to 1000.
            Singles.zip(
                propertiesEnricher.buildEventProperties(properties, clientInfoBuilder.getClientInfo()),
                sessionManager.observeStates().firstOrError(),
                configPoller.observeConfiguration().firstOrError()
            ) { enriched, session, config -> Triple(enriched, session, config) }
                .observeOn(Schedulers.io())
                .subscribe({ (enriched, session, config) ->
                    database.eventDao().insertWithLimit(
                        config.eventsCacheSizeLimit,
                        EventEntity(0, session.userId, name, time, session.sessionId, visitId, emptyList(), enriched, "UNPUBLISHED")
                    )
                }, { logger.logError(it) { "Error tracking $name" } })
        }
    }

    companion object {
        /**
         * Used only as the argument to AuthConfig.server for the default baseUrl. It ends in '/',
         * as Retrofit requires.
         */
        const val BASE_URL = "https://api.welredor.example/"
    }
}
