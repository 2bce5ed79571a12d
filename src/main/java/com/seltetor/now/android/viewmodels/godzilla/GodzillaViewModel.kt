/*
 * Fetches a boolean status from a GodzillaStatusSource inside viewModelScope and exposes it only
 * as read-only LiveData. It also builds a fallback page address from the base URL it is given.
 */
package com.seltetor.now.android.viewmodels.godzilla

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seltetor.now.android.repositories.godzillarepo.GodzillaStatusSource
import kotlinx.coroutines.launch

class GodzillaViewModel(private val godzillaRepository: GodzillaStatusSource, private val envBaseurl: String) : ViewModel() {
    private val godzillaState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    fun fetchGodzillaState() {
        // viewModelScope is cancelled when the ViewModel is cleared and runs on the main
        // dispatcher, so value can be assigned directly.
        viewModelScope.launch {
            val result = godzillaRepository.fetchGodzillaStatus()
            // A null result is published as false, so observers always receive a definite value.
            if (result != null) {
                godzillaState.value = result.enabled
            } else {
                godzillaState.value = false
            }
        }
    }

    fun getState(): LiveData<Boolean> {
        return godzillaState
    }

    fun getFallbackUrl(): String {
        // The fixed path is appended to envBaseurl as given, with no slash added or removed.
        return "$envBaseurl/fallback/godzilla.html"
    }
}
