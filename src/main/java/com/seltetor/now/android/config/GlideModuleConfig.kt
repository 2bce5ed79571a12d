/*
 * Configures Glide for the whole app. GlideUrl image requests go through the shared OkHttp client
 * instead of Glide's default loader, and decoded images are cached on disk in the app's internal
 * cache directory.
 */
package com.seltetor.now.android.config

import android.content.Context
import app.shared.core.network.http.HttpClientProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import java.io.InputStream

/**
 * GlideModuleConfig:
 * Loads images through the shared OkHttp client, uses a 50 MB disk cache
 * and RGB_565 as the default decode format.
 */
class GlideModuleConfig : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val client = HttpClientProvider.provideOkHttpClient()
        // Using replace rather than append makes every GlideUrl-to-InputStream load use this
        // client.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The cache size is 50 * 1024 * 1024 = 52,428,800 bytes.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 50 * 1024 * 1024L))
        // RGB_565 takes two bytes per pixel against four for ARGB_8888, halving bitmap memory.
        // Glide may still pick ARGB_8888 for images with transparency.
        builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565))
    }

    override fun isManifestParsingEnabled(): Boolean = false

}
