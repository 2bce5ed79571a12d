package com.welredor.android.logging

/**
 * The second name of the SDK's logger: one interface, [Logger], under both names.
 */
typealias Logger2 = Logger
