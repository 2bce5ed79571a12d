package app.common.lib.device.integrity.client.data.repository

import app.integrity.api.IntegrityApi
import app.integrity.client.IntegrityClient
import retrofit2.Response

/**
 * The integrity client the view models use: it asks the [IntegrityApi] for a nonce and sends the
 * token made from it back for the verdict.
 */
class IntegrityClientImpl(private val api: IntegrityApi) : IntegrityClient {

    override suspend fun getIntegrityNonce(acceptType: String?): Response<String> =
        api.getIntegrityNonce(acceptType)

    override suspend fun sendIntegrityToken(token: String?): Response<Boolean> =
        api.sendIntegrityToken(token)
}
