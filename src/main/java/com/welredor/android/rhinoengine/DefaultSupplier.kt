package com.welredor.android.rhinoengine

import d.m.a.PropertyType

/**
 * Declares no members, so only inherited defaults apply.
 */
internal class DefaultSupplier : PropertyType<Any>
