/*
 * Finds the bottom navigation menu item whose id equals a fixed value and, if present, gives it a
 * badge with palette colours and dp-based offsets.
 */
package com.seltetor.now.android.views

import android.content.Context
import androidx.core.content.ContextCompat
import com.seltetor.now.android.utils.ViewUtils
import app.ui.theme.res.PaletteColors

fun styleBadge(bottomNavigationLayout: BottomNavigationLayout, position: Int, context: Context) {
    //find the ID of the BottomNavigationView item that gets the badge
    var menuItemId = 0
    val menuSize: Int = bottomNavigationLayout.menu.size()

    for (i in 0 until menuSize) {
        if (bottomNavigationLayout.menu.getItem(i).itemId == 3357525) {
            menuItemId = bottomNavigationLayout.menu.getItem(i).itemId
            break
        }
    }

    // Zero means no item matched, so the layout is left without a badge.
    if (menuItemId != 0) {
        val badgeDrawable = bottomNavigationLayout.getOrCreateBadge(menuItemId)
        badgeDrawable.apply {
            backgroundColor =
                ContextCompat.getColor(context, PaletteColors.bottom_navigation_badge_color)
            badgeTextColor = ContextCompat.getColor(context, PaletteColors.white)
            horizontalOffset = ViewUtils.dpToPx(context, 3)
            verticalOffset = ViewUtils.dpToPx(context, 9)
            // Left false so the badge keeps the given offsets even where they push it past the
            // parent's edge.
            isAutoAdjustToWithinParentBounds = false
        }
    }

}
