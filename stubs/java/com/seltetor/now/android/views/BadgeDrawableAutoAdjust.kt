package com.seltetor.now.android.views

import com.google.android.material.badge.BadgeDrawable

/*
 * Stand-in for BadgeDrawable.isAutoAdjustToWithinParentBounds of newer Material versions: the
 * build pins Material 1.4.0 (aapt v1 cannot link the resources of later versions), whose badge
 * never moves itself within its parent's bounds, so the offsets always apply as given.
 */
var BadgeDrawable.isAutoAdjustToWithinParentBounds: Boolean
    get() = false
    set(@Suppress("UNUSED_PARAMETER") value) {}
