/*
 * Optional inputs to StateReducer.reduce; every field defaults to null, so callers pass only what
 * they have.
 */
package app.query.model

data class PartialEnvironment(
    val sessionId: String? = null,
    val viewId: String? = null,
    val segments: Map<String, Map<String, Boolean>>? = null,
    val lookalikeModels: Map<String, Map<String,Map<String,Double>>>? = null
)
