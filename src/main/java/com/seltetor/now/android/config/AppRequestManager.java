/*
 * Glide RequestManager subclass that makes its builders and stored default options this package's
 * subclasses. as creates each builder. setRequestOptions converts any plain RequestOptions into
 * AppRequestOptions. The typed asBitmap, asDrawable and load overrides only cast what the
 * superclass returns.
 */
package com.seltetor.now.android.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder from this manager is created here. The casts in asBitmap, asDrawable and
     * load hold only if the superclass goes through as().
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options that are already AppRequestOptions are stored as given. Any other options are
        // applied onto a fresh AppRequestOptions, so the stored object has that type either way.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer integer) {
        return (AppRequestBuilder<Drawable>) super.load(integer);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }
}
