/*
 * Wraps Glide image loading for an ImageView. loadImage starts a fitCenter request with a
 * placeholder and routes the outcome to the success or failed callback, and loadRoundedImage
 * forwards to it. The listener handles both outcomes itself, so the view is updated by the
 * listener and not by Glide's own target.
 */
package com.seltetor.now.android.ui.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

fun ImageView.loadImage(
    context: Context,
    uri: String,
    placeHolder: Int,
    success: () -> Unit = {},
    failed: () -> Unit = {}
) {
    // Glide.with(context) ties the request to the lifecycle of the given context, not to the
    // view's.
    Glide.with(context).load(uri).placeholder(placeHolder).fitCenter()
        .listener(object : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                failed.invoke()
                // Returning true stops Glide from passing the failure to the target, so the view
                // keeps what it already shows and only failed reacts.
                return true
            }

            // Returning true tells Glide the listener has handled the resource, so the drawable is
            // set on the view by hand first and then success runs.
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                this@loadImage.setImageDrawable(resource)
                success.invoke()
                return true
            }
        }).into(this)
}

/**
 * Forwards to loadImage with no success callback; it adds no transformation beyond loadImage's
 * fitCenter.
 */
fun ImageView.loadRoundedImage(
    context: Context,
    imageUrl: String,
    placeholder: Int,
    failed: () -> Unit = {}
) {
    loadImage(context = context, uri = imageUrl, placeHolder = placeholder, failed = failed)
}
