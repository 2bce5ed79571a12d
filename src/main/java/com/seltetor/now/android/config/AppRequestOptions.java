package com.seltetor.now.android.config;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides RequestOptions calls only to narrow their return type, so chained calls stay typed as
 * AppRequestOptions. Each cast relies on the superclass returning this object or a copy of the
 * same runtime class.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions clone() {
        // The cast holds only while the superclass clone keeps the runtime class, which is
        // AppRequestOptions here.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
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
    public AppRequestOptions j(int resourceId) {
        return (AppRequestOptions) super.j(resourceId);
    }

    @Override
    public AppRequestOptions k(Drawable drawable) {
        return (AppRequestOptions) super.k(drawable);
    }

    @Override
    public AppRequestOptions l(int resourceId) {
        return (AppRequestOptions) super.l(resourceId);
    }

    @Override
    public AppRequestOptions m(Drawable drawable) {
        return (AppRequestOptions) super.m(drawable);
    }

    @Override
    public AppRequestOptions n() {
        return (AppRequestOptions) super.n();
    }

    @Override
    public AppRequestOptions o(b_2 decodeFormat) {
        return (AppRequestOptions) super.o(decodeFormat);
    }

    /**
     * The result of super.U() is not cast. This instance is returned directly, so only the call's
     * effect on it matters.
     */
    @Override
    public AppRequestOptions U() {
        super.U();
        return this;
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @Override
    public AppRequestOptions W() {
        return (AppRequestOptions) super.W();
    }

    @Override
    public AppRequestOptions X() {
        return (AppRequestOptions) super.X();
    }

    @Override
    public AppRequestOptions a0(int width, int height) {
        return (AppRequestOptions) super.a0(width, height);
    }

    @Override
    public AppRequestOptions b0(int priority) {
        return (AppRequestOptions) super.b0(priority);
    }

    @Override
    public AppRequestOptions c0(Drawable placeholder) {
        return (AppRequestOptions) super.c0(placeholder);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * The value type is tied to the option's type parameter, so a mismatched value fails to
     * compile rather than at load time.
     */
    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions l0(f_2 key) {
        return (AppRequestOptions) super.l0(key);
    }

    @Override
    public AppRequestOptions m0(float sizeMultiplier) {
        return (AppRequestOptions) super.m0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions n0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.n0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions theme(Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    @Override
    public AppRequestOptions p0(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.p0(transformation);
    }

    @Override
    public AppRequestOptions t0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.t0(isTransformationRequired);
    }

    /**
     * Merges the other options into this one. The cast relies on apply returning this instance or
     * a copy of the same class.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> other) {
        return (AppRequestOptions) super.apply(other);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }
}
