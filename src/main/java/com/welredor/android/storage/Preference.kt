package com.welredor.android.storage

/**
 * The Kotlin name of the stored-value binding: the same interface as [Preference2].
 */
typealias Preference<T> = Preference2<T>
