package app.common.base.helper

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The app's own step in every HTTP client's interceptor chain. Requests go on to the server as the
 * services built them.
 */
class AppHelper(private val appContext: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
