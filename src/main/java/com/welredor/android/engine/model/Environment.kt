package com.welredor.android.engine.model

import com.squareup.moshi.Json

/**
 * What the query script knows besides events: the session, the first- and third-party segments
 * and the lookalike scores. Absent parts are left out of the JSON and stay as the script had them.
 */
data class Environment(
    @Json(name = "session") val sessionId: String? = null,
    val segments: Map<String, Map<String, Boolean>>? = null,
    val lookalikes: Map<String, Map<String, Map<String, Double>>>? = null,
    @Json(name = "view") val viewId: String? = null,
    @Json(name = "third_party_js") val thirdPartyJs: Map<String, Map<String, Boolean>>? = null
) {
    /**
     * The EventSync engine's names: the session, with its third-party (and "1p") segments.
     */
    constructor(
        session: String?,
        third_party_js: Map<String, Map<String, Boolean>>? = null,
        lookalikes: Map<String, Map<String, Map<String, Double>>>? = null
    ) : this(session, null, lookalikes, null, third_party_js)

    constructor(
        third_party_js: Map<String, Map<String, Boolean>>,
        lookalikes: Map<String, Map<String, Map<String, Double>>>
    ) : this(null, null, lookalikes, null, third_party_js)

    val lookalikeModels: Map<String, Map<String, Map<String, Double>>>?
        get() = lookalikes
}
