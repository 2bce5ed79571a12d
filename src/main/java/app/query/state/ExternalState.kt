package app.query.state

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * A query's state as the script and the server exchange it: any JSON value.
 */
@Serializable
data class ExternalState(val value: JsonElement = JsonNull)
