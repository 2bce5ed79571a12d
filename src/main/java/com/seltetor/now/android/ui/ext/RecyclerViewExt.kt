/*
 * Runs an action once, on the RecyclerView's next global layout pass, and then unregisters the
 * listener.
 */
package com.seltetor.now.android.ui.ext

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.doOnGlobalLayout(action: () -> Unit) {
    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            action()
            // Removal happens after the action, so if the action throws, the listener stays
            // registered and runs again on the next layout.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
    viewTreeObserver.addOnGlobalLayoutListener(listener)
}
