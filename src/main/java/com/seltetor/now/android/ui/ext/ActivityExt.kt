/*
 * Estimates how many columns of a given dp width fit across the screen.
 */
package com.seltetor.now.android.ui.ext

import android.app.Activity

fun Activity.getColumnCount(columnWidthDp: Float): Int {
    val metrics = resources.displayMetrics
    val widthDp = metrics.widthPixels / metrics.density
    // Rounds to the nearest whole number, e.g. 411 dp / 150 = 2.74 + 0.5 gives 3. If a column is
    // more than twice the screen width, the result is 0.
    return (widthDp / columnWidthDp + 0.5).toInt()
}
