/*
 * A banner container that pulls the AppLovin MAX view out of an ad's wrapper. It shows that view
 * and starts its auto-refresh only while this layout and its direct parent are both visible, and
 * otherwise hides it and stops refresh. Ad changes, attach and detach, visibility and focus events
 * are also forwarded to a BannerHelper that every constructor creates. The MAX view is resolved
 * once per ad cycle: setAd fills it only while it is null, and clearAd resets it so the next ad
 * can supply its own.
 */
package com.im.widget.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.applovin.mediation.ads.MaxAdView;
import com.sunflower.im.business.StringHelper;

import unnamed.AdObject;
import unnamed.AdWrapper;
import unnamed.BannerHelper;
import unnamed.DebugLog;
import unnamed.MaxAdHolder;

public class BusinessBannerLayout extends BridgeLayoutBusiness {

    public AdObject currentAd;

    private MaxAdView adView;
    private BannerHelper bannerHelper;

    public BusinessBannerLayout(@NonNull Context context) {
        super(context);
        initBannerHelper();
    }

    public BusinessBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBannerHelper();
    }

    public BusinessBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBannerHelper();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BusinessBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBannerHelper();
    }

    /**
     * A null ad returns early, leaving currentAd and adView as they were.
     */
    private void bindAd(AdObject ad) {
        if (ad == null) {
            return;
        }
        currentAd = ad;
        // If a view is already held, a newer ad keeps the old view until clearAd runs. adView
        // stays null when the wrapper is missing or its source is not a MaxAdHolder.
        if (adView == null) {
            AdWrapper wrapper = ad.getWrapper();
            if (wrapper != null) {
                Object adSource = wrapper.adSource;
                if (adSource instanceof MaxAdHolder) {
                    MaxAdHolder holder = (MaxAdHolder) adSource;
                    adView = holder.view;
                }
            }
        }
    }

    private void startTracking() {
        bannerHelper.onAttached();
    }
    private void stopTracking() {
        bannerHelper.onDetached();
    }

    private void initBannerHelper() {
        bannerHelper = new BannerHelper(this);
    }

    /**
     * Hiding also stops auto-refresh, so a banner that cannot be seen is not reloaded. Both
     * methods do nothing while no MAX view is held.
     */
    private void hideAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.stopAutoRefresh();
            DebugLog.e(StringHelper.get(""), StringHelper.get(""));
        }
    }

    private void showAd() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.startAutoRefresh();
            DebugLog.e(StringHelper.get(""), StringHelper.get(""));
        }
    }

    @Override
    public void setAd(AdObject ad) {
        super.setAd(ad);
        bindAd(ad);
        bannerHelper.setAd(ad);
        // The parent is cast to View, and the null check below covers a layout that is not
        // attached to any parent.
        View view = (View) getParent();
        // Both levels must be VISIBLE. For example, a VISIBLE layout inside an INVISIBLE parent
        // takes the else branch and hides the ad.
        if(getVisibility() == View.VISIBLE && view != null && view.getVisibility() == View.VISIBLE) {
            showAd();
        }else {
            DebugLog.e(StringHelper.get(""), StringHelper.get(""));
            hideAd();
        }
    }

    @Override
    public void clearAd() {
        super.clearAd();
        bannerHelper.clear();
        currentAd = null;
        // Refresh is stopped before the reference is dropped, so the old view does not keep
        // reloading after the next ad binds a different one.
        if (adView != null) {
            adView.stopAutoRefresh();
            adView = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTracking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTracking();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        bannerHelper.onVisibilityChanged(changedView, visibility);
        // The visibility argument may describe an ancestor rather than this view. On VISIBLE the
        // ad is shown only if the direct parent is also visible; otherwise the event is just
        // logged and the view keeps its current state.
        if (visibility == View.VISIBLE) {
            View parent = (View) getParent();
            int parentVisibility = parent.getVisibility();
            if (parentVisibility == View.VISIBLE) {
                showAd();
            }else {
                DebugLog.e(StringHelper.get(""), StringHelper.get(""));
            }
        }else {
            hideAd();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        bannerHelper.onWindowFocusChanged(hasFocus);
    }

    /**
     * Display duration in seconds is held by BannerHelper; this layout only passes it through.
     */
    public void setShowSecond(int second) {
        bannerHelper.setShowSecond(second);
    }
}
