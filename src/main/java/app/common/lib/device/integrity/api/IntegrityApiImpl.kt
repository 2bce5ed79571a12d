/*
 * Implements the integrity API by passing each call unchanged to the service and returning its
 * Retrofit response exactly as it comes back, with no checks.
 */
package app.common.lib.device.integrity.api

import app.integrity.api.IntegrityApi
import com.seltetor.now.deviceinfo.data.api.PlayIntegrityService
import retrofit2.Response

/**
 * The integrity endpoints, reached through the Retrofit [PlayIntegrityService].
 */
class IntegrityApiImpl(private val service: PlayIntegrityService) : IntegrityApi {

    override suspend fun getIntegrityNonce(acceptType: String?): Response<String> =
        service.getIntegrityNonce(acceptType)

    /**
     * Null arguments are passed on as they arrive.
     */
    override suspend fun sendIntegrityToken(token: String?): Response<Boolean> =
        service.sendIntegrityToken(token)
}
