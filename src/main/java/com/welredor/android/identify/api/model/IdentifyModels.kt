package com.welredor.android.identify.api.model

/**
 * One alias: its value (name), tag and rank (0 = aliases without a priority, then by priority).
 */
data class AliasIdentity(val name: String, val tag: String, val priority: Int)

data class IdentifyBody(val userId: String, val aliases: List<AliasIdentity>)

data class IdentifyResponse(val userId: String)
