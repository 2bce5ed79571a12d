/*
 * Registers a Retrofit-built GodzillaService, a GodzillaRepositoryImpl wrapping it, and
 * GodzillaViewModel in Koin.
 */
package com.seltetor.now.android.di

import app.network.di.NetworkModule
import com.seltetor.now.android.repositories.godzilla.datasource.GodzillaService
import com.seltetor.now.android.repositories.godzillarepo.GodzillaRepositoryImpl
import com.seltetor.now.android.repositories.godzillarepo.GodzillaStatusSource
import com.seltetor.now.android.viewmodels.godzilla.GodzillaViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * RepositoryModule - defines and hosts all repositories and service DI.
 */
val repositoryModule = module {
    // As a single, the Retrofit instance and service are built once, on first request, and then
    // shared.
    single<GodzillaService> { NetworkModule.createRetrofit(com.seltetor.now.android.auth.AuthConfig.server("https://media-host.example")).create(GodzillaService::class.java) }
    // Here get() resolves the GodzillaService declared above, and consumers see only the
    // GodzillaStatusSource type.
    single<GodzillaStatusSource> { GodzillaRepositoryImpl(get()) }
    // The viewModel definition gives each owner its own instance, with the server value passed in
    // directly rather than resolved.
    viewModel { GodzillaViewModel(get(), com.seltetor.now.android.auth.AuthConfig.server("https://media-host.example")) }
}
