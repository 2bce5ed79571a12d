package com.welredor.android.platform

/**
 * The platform of the running app
 */
public enum class Platform(private val label: String) {

    /**
     * The Android platform
     */
    ANDROID("android"),

    /**
     * The Android TV platform
     */
    ANDROID_TV("androidtv"),

    /**
     * The Fire TV platform
     */
    FIRE_TV("firetv"),

    /**
     * The Amazon Fire platform
     */
    FIRE("fire"),

    /**
     * Unknown/undefined Android platform
     */
    UNKNOWN("unknown");

    /**
     * The textual representation of the platform
     */
    public fun getLabel(): String {
        return label
    }

    public companion object {
        public fun fromLabel(name: String): Platform {
            // Compares labels, not enum names, so "androidtv" gives ANDROID_TV while "ANDROID_TV"
            // gives UNKNOWN. Unknown input never throws, unlike valueOf.
            return values().firstOrNull { it.getLabel() == name } ?: UNKNOWN
        }
    }
}
