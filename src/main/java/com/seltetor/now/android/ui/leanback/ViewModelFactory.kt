/*
 * Builds view models that need the application; only LeanbackViewModel is supported.
 */
package com.seltetor.now.android.ui.leanback

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for any supertype of LeanbackViewModel, and
        // every other class throws.
        if (modelClass.isAssignableFrom(LeanbackViewModel::class.java)) {
            return LeanbackViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
