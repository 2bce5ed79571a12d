/*
 * Backs a device information screen by loading device details and Widevine provisioning results
 * from the repository on background coroutines and exposing them as LiveData. It also runs a Play
 * Integrity check whose verdict is cached in preferences. That check is a chain: fetch a nonce
 * from the server using a platform id, ask the Play Integrity API for a token bound to that nonce,
 * then send the token back and turn the server's boolean answer into the integrity LiveData.
 * Repository loads run on a scope tied to viewModelJob, and the integrity calls run on
 * viewModelScope.
 */
package app.deviceinfo.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.integrity.client.IntegrityClient
import deviceinfo.repo.DeviceInfoRepository
import app.network.di.NetworkModule
import com.seltetor.now.android.common.LoadResult
import com.seltetor.now.android.common.SingleUseValue
import com.seltetor.now.settings.repository.AppPreferences
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityManager
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import io.reactivex.disposables.Disposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceInfoViewModel(
    application: Application,
    private val deviceInfoRepository: DeviceInfoRepository,
    private val playIntegrityRepository: IntegrityClient,
    private val settingsRepository: AppPreferences
) : AndroidViewModel(application) {

    private var subscription: Disposable? = null

    private val viewModelJob = Job()
    /**
     * Work launched here runs on Dispatchers.Default, so its results must be delivered with
     * postValue rather than value.
     */
    private val coroutineScope = CoroutineScope(createScopeContext())

    private fun createScopeContext(): CoroutineContext {
        return viewModelJob + Dispatchers.Default
    }

    private val deviceInfoLiveData = MutableLiveData<List<InfoItem>>()
    fun getDeviceInfo(): LiveData<List<InfoItem>> {
        return deviceInfoLiveData
    }

    private val integrityLiveData = MutableLiveData<Boolean>()
    fun getIntegrityResult(): LiveData<Boolean> {
        return integrityLiveData
    }

    /**
     * Each emission is wrapped in SingleUseValue: first a loading state, then the repository
     * result.
     */
    private val widevineLiveData = MutableLiveData<SingleUseValue<LoadResult<Boolean>>>()
    fun getWidevineResult(): LiveData<SingleUseValue<LoadResult<Boolean>>> {
        return widevineLiveData
    }

    override fun onCleared() {
        subscription?.apply {
            dispose()
            subscription = null
        }

        // Builds a context around the same viewModelJob and cancels that job, which stops any
        // coroutine still running in coroutineScope; viewModelScope is cancelled by the framework
        // itself.
        createScopeContext().cancel()
        super.onCleared()
    }

    fun onLoadDeviceInfo() {
        coroutineScope.launch {
            val infoItems = deviceInfoRepository.collectDeviceInfo()
            timber.log.Timber.v("loaded Info: %s", infoItems)
            deviceInfoLiveData.postValue(infoItems)
        }
    }

    fun onProvisionWidevine() {
        // Set synchronously so observers see the loading state before the background call starts;
        // assigning value means this must be called on the main thread.
        widevineLiveData.value = SingleUseValue(LoadResult.loading(false))

        coroutineScope.launch {
            val result = deviceInfoRepository.provisionWidevine()

            timber.log.Timber.v("provisioning response. %s", result)

            widevineLiveData.postValue(SingleUseValue(result))
        }
    }

    /**
     * Reports a cached verdict at once if one is stored, otherwise starts the nonce, token and
     * verify chain. Only sendIntegrityTokenResponse stores a verdict, so if a step fails or
     * returns nothing, the next call runs the chain again.
     */
    fun schedulePlayIntegrity() {
        // Stored verdict: 1 = passed, 2 = failed, anything else = not checked yet
        when (settingsRepository.getFontScale()) {
            1 -> integrityLiveData.value = true
            2 -> integrityLiveData.value = false
            else -> {
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        val platformId =
                            NetworkModule.provideFlagrRepository().platformId

                        val tokenResponse = playIntegrityRepository.getIntegrityNonce(platformId)
                        // An unsuccessful response, a null body or an empty nonce ends the chain
                        // with no LiveData value posted.
                        if (tokenResponse.isSuccessful) {
                            tokenResponse.body()?.let { nonce ->
                                if (nonce.isNotEmpty()) {
                                    val integrityManager: IntegrityManager =
                                        IntegrityManagerFactory.create(getApplication())
                                    val integrityTokenRequest: IntegrityTokenRequest =
                                        IntegrityTokenRequest.builder()
                                            .setNonce(nonce)
                                            .build()
                                    val integrityTokenResponse: Task<IntegrityTokenResponse> =
                                        integrityManager.requestIntegrityToken(integrityTokenRequest)
                                    // Only a non-null, non-empty token is forwarded; otherwise the
                                    // check ends without emitting.
                                    integrityTokenResponse.addOnSuccessListener(OnSuccessListener { integrityTokenResponse ->
                                        integrityTokenResponse.token()?.let { token ->
                                            if (token.isNotEmpty()) {
                                                sendIntegrityTokenResponse(token)
                                            }
                                        }
                                    })

                                    // A failed token request posts true and stores nothing.
                                    integrityTokenResponse.addOnFailureListener {
                                        timber.log.Timber.e(it, "PlayIntegrity error")

                                        integrityLiveData.postValue(true)
                                    }
                                }
                            }
                        }

                    } catch (exception: Exception) {
                        // Any exception while getting the platform id or nonce posts true without
                        // storing a verdict.
                        timber.log.Timber.e(exception, "PlayIntegrity error")
                        integrityLiveData.postValue(true)
                    }
                }
            }
        }
    }

    /**
     * Switches to Main so value can be set directly, and maps a non-null boolean body into both
     * the stored verdict and the LiveData.
     */
    private fun sendIntegrityTokenResponse(token: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = playIntegrityRepository.sendIntegrityToken(token)
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body() == true) {
                            // 1 and 2 are the values schedulePlayIntegrity reads back, so later
                            // calls skip the network.
                            settingsRepository.setSubtitleSize(1)
                            integrityLiveData.value = true
                        } else {
                            settingsRepository.setSubtitleSize(2)
                            integrityLiveData.value = false
                        }
                    } else {
                        // An unsuccessful response with no error body emits nothing.
                        response.errorBody()?.let {
                            timber.log.Timber.e("PlayIntegrity error %s", response.errorBody())
                            integrityLiveData.value = true
                        }
                    }
                }
            } catch (exception: Exception) {
                timber.log.Timber.e(exception, "PlayIntegrity error")
                integrityLiveData.postValue(true)
            }
        }
    }
}
