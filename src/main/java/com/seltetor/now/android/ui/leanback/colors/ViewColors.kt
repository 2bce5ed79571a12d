/*
 * Extension functions that resolve color resource ids against the view's context and apply them,
 * with the focus variants choosing between two fixed colors from a boolean.
 */
package com.seltetor.now.android.ui.leanback.colors

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.seltetor.now.android.ui.leanback.ColorRes

/**
 * color must be a color resource id, not a packed ARGB value, because it is resolved through
 * ContextCompat.getColor.
 */
fun View.setBackgroundColorRes(color: Int) {
    this.setBackgroundColor(ContextCompat.getColor(context, color))
}

fun View.setBackgroundByFocus(hasFocus: Boolean) {

    if (hasFocus) {
        this.setBackgroundColor(ContextCompat.getColor(context, ColorRes.app_primary_color))
    } else {
        this.setBackgroundColor(
            ContextCompat.getColor(
                context,
                ColorRes.tv_playback_settings_background
            )
        )
    }
}

/**
 * Both text helpers use black when focused and differ only in the unfocused color.
 */
fun TextView.setSubtitleTextColor(hasFocus: Boolean) {
    if (hasFocus) {
        this.setTextColor(ContextCompat.getColor(context, ColorRes.black))
    } else {
        this.setTextColor(
            ContextCompat.getColor(
                context,
                ColorRes.tv_playback_settings_sub_tittle_color
            )
        )
    }
}

fun TextView.setTextColorRes(color: Int) {
    this.setTextColor(ContextCompat.getColor(context, color))
}

fun TextView.setTitleTextColor(hasFocus: Boolean) {
    if (hasFocus) {
        this.setTextColor(ContextCompat.getColor(context, ColorRes.black))
    } else {
        this.setTextColor(ContextCompat.getColor(context, ColorRes.android_tv_text_color))
    }
}
