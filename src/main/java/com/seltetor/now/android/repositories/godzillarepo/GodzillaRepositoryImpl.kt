/*
 * Fetches the Godzilla status through GodzillaService and turns every failure into null, so
 * callers of GodzillaStatusSource only need a null check.
 */
package com.seltetor.now.android.repositories.godzillarepo

import com.seltetor.now.android.repositories.godzilla.datasource.GodzillaService
import com.seltetor.now.android.repositories.godzillarepo.model.GodzillaStatus
import retrofit2.awaitResponse

class GodzillaRepositoryImpl(private val godzillaService:GodzillaService) : GodzillaStatusSource {

    override suspend fun fetchGodzillaStatus(): GodzillaStatus? {
        return try {
            // awaitResponse suspends until the Retrofit call finishes. body() is null for a
            // non-success HTTP status, and network or conversion errors are caught below, so both
            // cases give null.
            godzillaService.getGodzillaStatus().awaitResponse().body()
        } catch (e: Exception) {
            null
        }
    }
}
