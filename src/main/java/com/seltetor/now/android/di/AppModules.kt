/*
 * Declares the Koin dependency graph: Retrofit-backed REST service interfaces at the bottom,
 * repositories bound to their interface types above them, and the card-list view model on top.
 * Each get() resolves a constructor argument by its parameter type from this graph or another
 * loaded module, so a definition only builds once the types its constructor needs are declared
 * somewhere. Definitions are resolved on first request, so a missing binding shows up at runtime
 * as a Koin resolution error, not at compile time.
 */
package com.seltetor.now.android.di

import app.network.di.NetworkModule
import app.analytics.AppPreferences
import com.seltetor.now.android.repository.NewBookMarkRepositoryImpl
import com.seltetor.now.android.api.EditorialItemRepository
import com.seltetor.now.android.api.MetadataApi
import com.seltetor.now.android.api.PageApi
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.datasource.AuthenticationRepository
import com.seltetor.now.android.datasource.BookmarkRepository
import com.seltetor.now.android.datasource.CatalogueRepositoryImpl
import com.seltetor.now.android.repository.remote.BookmarkRestService
import com.seltetor.now.android.repository.remote.CatalogueRestService
import com.seltetor.now.android.repository.remote.LeanbackAuthenticationRestService
import com.seltetor.now.android.repository.remote.NewBookmarkRestService
import com.seltetor.now.android.viewmodels.cardlist.CardListViewModel
import com.seltetor.now.settings.repository.DeviceInfoServiceApi
import com.seltetor.now.settings.repository.FlagSettings
import com.seltetor.now.settings.repository.SettingsRepository
import com.seltetor.now.settings.repository.api.service.FlagrService
import com.seltetor.now.settings.repository.device.FlagrSettingsRepository
import com.seltetor.now.settings.repository.device.SettingsRepositoryImpl
import com.seltetor.now.settings.repository.playservices.GooglePlayServicesAvailability
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    // network
    single<FlagrService> { NetworkModule.provideJacksonRetrofit().create(FlagrService::class.java) }
    single<LeanbackAuthenticationRestService> { NetworkModule.provideJacksonRetrofit().create(LeanbackAuthenticationRestService::class.java) }
    single<CatalogueRestService> { NetworkModule.provideJacksonRetrofit().create(CatalogueRestService::class.java) }
    single<BookmarkRestService> { NetworkModule.provideJacksonRetrofit().create(BookmarkRestService::class.java) }
    single<NewBookmarkRestService> { NetworkModule.provideJacksonRetrofit().create(NewBookmarkRestService::class.java) }

    single<DeviceInfoServiceApi> { GooglePlayServicesAvailability(get()) }
    single<FlagSettings> {
        FlagrSettingsRepository(get(), get())
    }
    single<AppPreferences> {
        AppPreferences(
            get()
        )
    }
    single<SettingsRepository> {
        SettingsRepositoryImpl(get(), get(), get(), get())
    }
    single<SessionManager> {
        AuthenticationRepository(get(), get(), get(), get())
    }
    // Bound to the interface, so consumers request PageApi and never the implementation class;
    // swapping the implementation only changes this line.
    single<PageApi> { CatalogueRepositoryImpl(get(), get()) }
    single<MetadataApi> { BookmarkRepository(get(), get()) }
    single<EditorialItemRepository> { NewBookMarkRepositoryImpl(get(), get()) }
    // viewModel ties each instance to the Android ViewModel lifecycle, so it is not shared like
    // the single definitions above.
    viewModel { CardListViewModel(get(), get(), get()) }
}
