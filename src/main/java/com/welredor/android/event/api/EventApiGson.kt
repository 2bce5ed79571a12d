package com.welredor.android.event.api

import arrow.core.Either
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.welredor.android.common.model.RequestError
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.api.model.TrackEventResponse
import java.util.Date

/**
 * What a Gson converter needs for [EventApi]: dates as ISO-8601 (DateAdapter), and each batch
 * result's body read as the stored event on a 2xx code, else as the request error.
 */
fun GsonBuilder.registerEventApiAdapters(): GsonBuilder = this
    .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { date, _, _ -> JsonPrimitive(DateAdapter.toDateString(date)) })
    .registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ -> DateAdapter.fromDateString(json.asString) })
    .registerTypeAdapter(TrackBatchEventResponse::class.java, JsonDeserializer { json, _, context ->
        val code = json.asJsonObject.get("code").asInt
        val body = json.asJsonObject.get("body")
        TrackBatchEventResponse(
            code,
            if (code in 200..299) {
                Either.right(context.deserialize<TrackEventResponse>(body, TrackEventResponse::class.java))
            } else {
                Either.left(context.deserialize<RequestError>(body, RequestError::class.java))
            }
        )
    })
