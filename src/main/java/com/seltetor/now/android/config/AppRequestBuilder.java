package com.seltetor.now.android.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Mirrors the AppRequestOptions pattern for builders. Each override only narrows the return type,
 * so chains keep AppRequestBuilder and the TranscodeType.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only code in this package, such as AppRequestManager.as, can create
     * builders.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (AppRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @Override
    public AppRequestBuilder<TranscodeType> p0(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.p0(transformation);
    }

    /**
     * The transition must accept TranscodeType or a supertype of it, matching the superclass
     * signature.
     */
    @Override
    public AppRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> t0(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.t0(isTransformationRequired);
    }

    /**
     * The listener type must match TranscodeType, so a listener for a different resource type is
     * rejected at compile time.
     */
    @Override
    public AppRequestBuilder<TranscodeType> u0(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.u0(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b() {
        return (AppRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    public AppRequestBuilder<TranscodeType> c() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    /**
     * The cast holds only while the superclass clone keeps the runtime class, which is
     * AppRequestBuilder here.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    /**
     * This is not an override. It is a separate public method that returns super.h() typed as
     * AppRequestBuilder, and it is cast like the others.
     */
    public AppRequestBuilder<TranscodeType> cloneBuilder() {
        return (AppRequestBuilder<TranscodeType>) super.h();
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> j(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.j(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.k(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.l(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.m(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n() {
        return (AppRequestBuilder<TranscodeType>) super.n();
    }

    @Override
    public AppRequestBuilder<TranscodeType> o(b_2 decodeFormat) {
        return (AppRequestBuilder<TranscodeType>) super.o(decodeFormat);
    }

    @Override
    public AppRequestBuilder<TranscodeType> K0(RequestListener<TranscodeType> targetListener) {
        return (AppRequestBuilder<TranscodeType>) super.K0(targetListener);
    }

    /**
     * Each load overload is redeclared so that loading a resource id, string or any object still
     * returns the narrowed builder type.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Integer integer) {
        return (AppRequestBuilder<TranscodeType>) super.load(integer);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object object) {
        return (AppRequestBuilder<TranscodeType>) super.load(object);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    /**
     * The result of super.U() is not cast. This builder is returned directly, as in
     * AppRequestOptions.U.
     */
    @Override
    public AppRequestBuilder<TranscodeType> U() {
        super.U();
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> V() {
        return (AppRequestBuilder<TranscodeType>) super.V();
    }

    @Override
    public AppRequestBuilder<TranscodeType> W() {
        return (AppRequestBuilder<TranscodeType>) super.W();
    }

    @Override
    public AppRequestBuilder<TranscodeType> X() {
        return (AppRequestBuilder<TranscodeType>) super.X();
    }

    @Override
    public AppRequestBuilder<TranscodeType> a0(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.a0(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b0(int priority) {
        return (AppRequestBuilder<TranscodeType>) super.b0(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> c0(Drawable placeholder) {
        return (AppRequestBuilder<TranscodeType>) super.c0(placeholder);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l0(f_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.l0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m0(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.m0(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.n0(skipMemoryCache);
    }
}
