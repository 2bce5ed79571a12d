package com.welredor.android.storage

/**
 * The older names of the storage keys, each bound to the [StorageKey] stored under the same name.
 */
internal object RepositoryKey {
    val VersionKey = StorageKey.VersionKey
    val UserId = StorageKey.UserIdKey
    val ScriptKey = StorageKey.ScriptKey
    val SessionIdKey = StorageKey.SessionIdKey
    val LastActivityTimestampKey = StorageKey.LastActivityTimestampKey
    val Configuration = StorageKey.ConfigurationKey
    val DeviceIdKey = StorageKey.DeviceIdKey
    val UserIdToMetricChanceKey = StorageKey.UserIdToMetricChanceKey
}
