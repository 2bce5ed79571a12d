/*
 * A FrameLayout base for native ad layouts. After inflation it finds its child views by fixed
 * resource ids and exposes them as public fields for a NativeAdHelper to fill. The helper is
 * created in every constructor, told about inflation before the lookups run, and asked to update
 * on refresh. setAd and clearAd only store or drop the current ad; subclasses extend them to bind
 * further objects.
 */
package com.im.widget.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.sunflower.im.ad.R;

import unnamed.AdObject;
import unnamed.NativeAdHelper;

public class BusinessNativeLayout extends FrameLayout {

    public AdObject ad;
    public NativeAdHelper helper;

    public ViewGroup choiceParent;
    public ImageView iconImage;
    public MediaView fbIconMediaView;

    public NativeAdLayout fbNativeAdLayout;

    public TextView summaryText;
    public TextView bodyText;
    public TextView tertiaryText;

    public RatingBar ratingBar;
    public TextView rightEnterText;

    private View bannerParent;
    public ImageView bannerImage;

    public MediaView mediaView;
    private View rootView;

    public BusinessNativeLayout(Context context) {
        super(context);
        initHelper();
    }

    public BusinessNativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public BusinessNativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BusinessNativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHelper();
    }

    private void initHelper() {
        helper = new NativeAdHelper(this);
    }

    /**
     * Removes this view only when its parent is a ViewGroup; otherwise it does nothing.
     */
    public void removeFromParent() {
        ViewParent parent = getParent();
        if(parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(this);
        }
    }

    public void setAd(AdObject ad) {
        this.ad = ad;
    }

    public void clearAd() {
        ad = null;
    }


    /**
     * Rendering is left entirely to the helper, which reads the ad and the view fields set here.
     */
    public void refresh() {
        helper.update();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.rootView = this;

        // The helper runs before any field below is assigned, so during this call every view field
        // is still null.
        helper.onInflate();

        // findViewById returns null for any id absent from the inflated layout, so each of these
        // fields may be null depending on which layout was used.
        iconImage = findViewById(R.id.ads_id_icon);
        fbIconMediaView = findViewById(R.id.ads_id_fb_icon);
        fbNativeAdLayout = findViewById(R.id.ads_id_fb_native_ad_layout);
        summaryText = findViewById(R.id.ads_id_summary);
        bodyText = findViewById(R.id.ads_id_body);
        tertiaryText = findViewById(R.id.ads_id_tertiary);
        ratingBar = findViewById(R.id.ads_id_ratingBar);
        rightEnterText = findViewById(R.id.ads_id_right_enter);
        choiceParent = findViewById(R.id.ads_id_choice_parent);
        bannerParent = findViewById(R.id.ads_id_banner_parent);
        bannerImage = findViewById(R.id.ads_id_banner_image);
        mediaView = findViewById(R.id.ads_id_media_view);
    }

}
