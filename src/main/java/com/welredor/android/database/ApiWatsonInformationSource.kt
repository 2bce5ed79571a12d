/*
 * Fetches Watson information for a url through WatsonApi, always passing true as the second
 * argument, and subscribes to the request on the io scheduler.
 */
package com.welredor.android.database

import com.welredor.android.event.api.WatsonApi
import com.welredor.android.event.api.model.WatsonInformation
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class ApiWatsonInformationSource(private val api: WatsonApi) : WatsonInformationSource {
    override fun observeWatsonInformation(url: String): Single<WatsonInformation> =
        api.getWatsonInformation(url, true)
            .subscribeOn(Schedulers.io())
}
