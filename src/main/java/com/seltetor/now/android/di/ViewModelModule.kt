/*
 * Declares the app's view models for Koin. Each is defined through viewModel, so instances are
 * tied to the requesting owner rather than shared app-wide.
 */
package com.seltetor.now.android.di

import app.deviceinfo.model.DeviceInfoViewModel
import com.seltetor.now.android.player.controls.PlayerControlsViewModel
import com.seltetor.now.android.stats.VideoQualityViewModel
import com.seltetor.now.android.viewmodels.audio.AudioLanguageViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * ViewModelModule - hosts all view model definitions.
 */
val viewModelModule = module {
    viewModel {
        PlayerControlsViewModel()
    }
    viewModel {
        VideoQualityViewModel()
    }
    viewModel {
        AudioLanguageViewModel()
    }
    viewModel {
        // androidApplication() works only when Koin was started with androidContext, as startKoin
        // does. The repositories are resolved by get() from other registered modules.
        DeviceInfoViewModel(
            application = androidApplication(),
            deviceInfoRepository = get(),
            playIntegrityRepository = get(),
            settingsRepository = get<com.seltetor.now.settings.repository.SettingsRepository>()
        )
    }
}
