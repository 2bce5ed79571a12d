package com.welredor.android.config.api.model

/**
 * The workspace's SDK configuration as the config endpoint sends it. Absent fields take these
 * defaults.
 */
data class SdkConfiguration(
    val isEnabled: Boolean = true,
    val refreshIntervalSeconds: Long = 3600,
    val sessionTimeoutSeconds: Long = 1800,
    val eventsCacheSizeLimit: Int = 1000,
    val eventsBatchSizeLimit: Int = 50,
    val eventDebounceInSeconds: Long = 5,
    val syncEventsWaitInSeconds: Long = 5,
    val geoIspTimeoutInSeconds: Int = 5,
    val watsonTimeoutInSeconds: Int = 5,
    val debounceSeconds: Long = 5,
    val unseenEventsWindowSeconds: Long = 0,
    val disabledOsVersions: Map<String, List<String>> = emptyMap(),
    val disabledSdkVersions: List<String> = emptyList(),
    val disabledAppVersions: Map<String, List<String>> = emptyMap(),
    val thirdPartyAliasTags: List<String> = emptyList(),
    val trimMemoryLevels: List<Int> = emptyList(),
    val errorRetentionSeconds: Long = 86400,
    val errorCountLimit: Int = 100,
    val errorTimeDelta: Long = 60,
    val errorReportingLimit: Int = 10,
    val tpdUsageLimit: Int = 51200
)
