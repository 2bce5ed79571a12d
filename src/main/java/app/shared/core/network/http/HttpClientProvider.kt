package app.shared.core.network.http

import app.network.di.NetworkModule
import okhttp3.OkHttpClient

/** The app's shared HTTP client, for code outside the network module (image loading). */
object HttpClientProvider {

    @JvmStatic
    fun provideOkHttpClient(): OkHttpClient = NetworkModule.provideOkHttpClient()
}
