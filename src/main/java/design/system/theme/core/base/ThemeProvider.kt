package design.system.theme.core.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import com.seltetor.now.android.common.app.AppSingletons

/**
 * The theme the screens draw with: the application's own theme.
 */
object ThemeProvider {

    val theme: AppTheme
        get() = AppSingletons.getAppContext().let { AppTheme(ContextThemeWrapper(it, it.applicationInfo.theme)) }
}

/** What screens read from a theme: its window background. */
class AppTheme(private val context: Context) {

    val background: Drawable?
        get() {
            val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
            try {
                return attributes.getDrawable(0)
            } finally {
                attributes.recycle()
            }
        }
}
