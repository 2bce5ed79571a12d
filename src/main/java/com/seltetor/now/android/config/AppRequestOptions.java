/*
 * Final subclass of Glide's RequestOptions whose overrides call the superclass and cast the result
 * back to AppRequestOptions. This lets chained option calls keep this type, with the same
 * covariant pattern as AppRequestBuilder. AppRequestManager.setRequestOptions produces instances
 * through new AppRequestOptions().apply(...). The casts hold only while the superclass returns
 * this object or a copy that keeps its runtime class.
 */
package com.seltetor.now.android.config;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        // The class passed in is forwarded as given. The returned object is cast like every other
        // override here.
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestOptions error(int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @Override
    public AppRequestOptions error(Drawable drawable) {
        return (AppRequestOptions) super.error(drawable);
    }

    @Override
    public AppRequestOptions fallback(int resourceId) {
        return (AppRequestOptions) super.fallback(resourceId);
    }

    @Override
    public AppRequestOptions fallback(Drawable drawable) {
        return (AppRequestOptions) super.fallback(drawable);
    }

    @Override
    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    @Override
    public AppRequestOptions format(DecodeFormat decodeFormat) {
        return (AppRequestOptions) super.format(decodeFormat);
    }

    /**
     * The result of super.lock() is not cast. This instance is returned directly, so only the call's
     * effect on it matters.
     */
    @Override
    public AppRequestOptions lock() {
        super.lock();
        return this;
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions placeholder(int priority) {
        return (AppRequestOptions) super.placeholder(priority);
    }

    @Override
    public AppRequestOptions placeholder(Drawable placeholder) {
        return (AppRequestOptions) super.placeholder(placeholder);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestOptions theme(Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestOptions) super.useAnimationPool(isTransformationRequired);
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> other) {
        return (AppRequestOptions) super.apply(other);
    }

    @Override
    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions centerCrop() {
        // centerCrop is a transformation choice; with autoClone on, the change lands on a copy.
        return (AppRequestOptions) super.centerCrop();
    }
}
