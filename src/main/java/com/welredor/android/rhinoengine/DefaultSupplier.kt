/*
 * Declares an internal PropertyType over Any that adds no members.
 */
package com.welredor.android.rhinoengine

import app.query.PropertyType

internal class DefaultSupplier : PropertyType<Any>
