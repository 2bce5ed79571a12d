/*
 * Builds view models for one application, giving each the application and giving the channels view
 * model five repositories taken from the shared app manager and the network module. It matches the
 * requested class against each supported type with isAssignableFrom, builds the first match and
 * casts it to the requested type, and throws for any other class.
 */
package com.seltetor.now.android.ui.mobile.loadstate

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.network.di.NetworkModule
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.ui.mobile.catchup.showpages.CatchupPagesViewModel
import com.seltetor.now.android.ui.mobile.settings.kids.KidsPinViewModel
import com.seltetor.now.android.viewmodels.ChannelsViewModel

class ViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // All five dependencies are fetched on every create call, even though only the channels
        // branch uses them.
        val catalogueRepository = AppComponents.appManager.catalogueRepository
        val loginRepository = AppComponents.appManager.loginManager
        val settingsRepository = NetworkModule.provideSettingsRepository()
        val userInfoRepository = AppComponents.appManager.userDeviceApi
        val trackingRepository = AppComponents.appManager.analytics

        return when {
            // Because the check is isAssignableFrom, requesting a supertype such as ViewModel
            // itself matches this first branch and yields a KidsPinViewModel.
            modelClass.isAssignableFrom(KidsPinViewModel::class.java) -> {
                KidsPinViewModel(application) as T
            }
            modelClass.isAssignableFrom(CatchupPagesViewModel::class.java) -> {
                CatchupPagesViewModel(application) as T
            }
            modelClass.isAssignableFrom(ChannelsViewModel::class.java) -> {
                ChannelsViewModel(
                    application,
                    catalogueRepository,
                    loginRepository,
                    settingsRepository,
                    userInfoRepository,
                    trackingRepository
                ) as T
            }

            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
