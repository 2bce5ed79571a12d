/*
 * Immutable record pairing a tag and name with an optional priority and expiry date.
 */
package com.welredor.android.alias

import java.util.Date

data class AliasEntity(
    val tag: String,
    val name: String,
    val priority: Int?,
    val expiry: Date?
)
