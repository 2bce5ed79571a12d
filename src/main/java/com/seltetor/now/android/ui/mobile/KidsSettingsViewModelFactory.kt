/*
 * Creates KidsPinViewModel instances for ViewModelProvider, handing each one the Application given
 * to the factory.
 */
package com.seltetor.now.android.ui.mobile

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seltetor.now.android.ui.mobile.settings.kids.KidsPinViewModel

class KidsSettingsViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts KidsPinViewModel or any of its supertypes; every other class
        // throws IllegalArgumentException.
        return if (modelClass.isAssignableFrom(KidsPinViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            KidsPinViewModel(application) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
