/*
 * Decides whether a configuration applies to this device and app. It returns false as soon as the
 * OS version, SDK version or app version matches a disabled wildcard pattern, and true otherwise.
 * Each wildcard is turned into a regex, and matches requires the whole string to fit.
 */
package com.welredor.android.config

import com.welredor.android.config.api.model.SdkConfiguration

internal fun isConfigApplicable(
    manufacturer: String,
    osVersion: String,
    appId: String,
    appVersion: String,
    sdkVersion: String,
    config: SdkConfiguration
): Boolean {
    // Amazon devices read the "amazon" list and all others read "android"; a missing key uses the
    // built-in defaults. For example, osVersion "4.4" on a non-Amazon device matches "4.*" and
    // gives false.
    val blockedOsVersions = if (manufacturer == "Amazon") {
        config.disabledOsVersions["amazon"] ?: listOf("3", "4", "4.5.1")
    } else {
        config.disabledOsVersions["android"] ?: listOf("4.*", "3.*", "2.*", "1.*")
    }
    val shouldDisableForOSVersion = blockedOsVersions
        .map { it.wildcardToRegex() }
        .any { it.matches(osVersion) }
    if (shouldDisableForOSVersion) return false

    val blockedSdkVersions = config.disabledSdkVersions.map { it.wildcardToRegex() }
    val shouldDisableForSDKVersion =
        blockedSdkVersions.any { it.matches(sdkVersion) }
    if (shouldDisableForSDKVersion) return false

    // Keys are app id patterns and values are version patterns; for example key "com.*" matches
    // appId "com.x", and that entry's versions are then checked against appVersion.
    val shouldDisableForAppVersion = config.disabledAppVersions
        .filterKeys { it.wildcardToRegex().matches(appId) }
        .any { entry -> entry.value.any { it.wildcardToRegex().matches(appVersion) } }
    if (shouldDisableForAppVersion) return false

    return true
}

/**
 * Converts a wildcard string to a regular expression, where `.` is escaped, `*` matches any sequence
 * of characters and `?` matches a single character
 */
private fun String.wildcardToRegex() = replace(".", "\\.")
    .replace("*", ".*")
    .replace("?", ".")
    .toRegex()
