/*
 * Verifies a one-time code through SessionManager.getOtpDevice and exposes the outcome as
 * read-only LiveData of DataState. verifyOtp first sets a loading state synchronously and disposes
 * any earlier request. It then subscribes on the io scheduler and posts the result or error back
 * with postValue. onCleared disposes a pending subscription, and Factory supplies the repository
 * constructor argument.
 */
package com.seltetor.now.android.ui.mobile.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seltetor.now.android.api.SessionManager
import com.seltetor.now.android.datastate.DataState
import com.seltetor.now.android.pojos.OtpDevice
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
class OtpViewModel(private val loginRepository: SessionManager) : ViewModel() {

    private var disposable: Disposable? = null
    private val deviceStateData = MutableLiveData<DataState<OtpDevice>>()
    val deviceState: LiveData<DataState<OtpDevice>>
        get() = deviceStateData

    fun verifyOtp(otp: String) {
        // An empty state marks the request as loading
        deviceStateData.value = DataState<OtpDevice>(null as OtpDevice?)
        // Disposing the previous request means only the latest code's outcome updates deviceState.
        disposable?.dispose()
        disposable = loginRepository.getOtpDevice(otp)
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                Timber.d("Verified device: %s", response)
                // postValue is needed here because the callback runs on an io thread.
                deviceStateData.postValue(DataState(response))
            }) { throwable ->
                Timber.e(throwable)
                deviceStateData.postValue(DataState(throwable))
            }
    }

    override fun onCleared() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                disposable = null
            }
        }
        super.onCleared()
    }

    class Factory(private val loginRepository: SessionManager) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The requested modelClass is not checked; an OtpViewModel is returned for any class.
            return OtpViewModel(loginRepository) as T
        }
    }
}
