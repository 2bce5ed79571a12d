/*
 * Extends the native ad layout so that each ad set on the view is also bound to an AdBridge owned
 * by this view, and each clear unbinds it. Every constructor calls initBridge, so bridge is
 * non-null before setAd or clearAd can run.
 */
package com.im.widget.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import unnamed.AdBridge;
import unnamed.AdObject;

public class BridgeLayoutBusiness extends BusinessNativeLayout {

    AdBridge bridge;

    public BridgeLayoutBusiness(@NonNull Context context) {
        super(context);
        initBridge();
    }

    public BridgeLayoutBusiness(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBridge();
    }

    public BridgeLayoutBusiness(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBridge();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BridgeLayoutBusiness(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBridge();
    }

    private void initBridge() {
        bridge = new AdBridge(this);
    }

    @Override
    public void setAd(AdObject ad) {
        super.setAd(ad);
        // The superclass stores the ad first, so the layout's ad field already holds it when the
        // bridge binds.
        bridge.bind(ad);
    }

    @Override
    public void clearAd() {
        super.clearAd();
        bridge.unbind();
    }

    /**
     * Detaching only runs the superclass logic and leaves the bridge bound; only clearAd unbinds
     * it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
