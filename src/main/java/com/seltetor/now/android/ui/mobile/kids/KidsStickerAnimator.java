/*
 * Decorates the kids screen. It cycles the activity theme through four colour styles, keeping the
 * position in preferences, and loads drawables into three sticker views with Glide. It also runs
 * long, repeating translation and scale animations on sticker2, sticker3 and sticker4. The sticker
 * views are looked up from the activity once in the constructor, so the object must be built after
 * the activity's content view is set. animateIn scales the given views in one after another before
 * running a callback, and cancelAnimations stops the stored animator sets.
 */
package com.seltetor.now.android.ui.mobile.kids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seltetor.now.android.presentation.widgets.ScreenInsets;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.StyleIds;

import app.analytics.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class KidsStickerAnimator
{
    /**
     * applyNextTheme steps through these in order, and the stored index selects the entry.
     */
    private static final int[] themes = new int[]{StyleIds.KidsTheme_Green, StyleIds.KidsTheme_Orange, StyleIds.KidsTheme_Red, StyleIds.KidsTheme_Teal};

    private final Activity activity;
    private ImageView sticker1;
    private ImageView sticker2;
    private ImageView sticker3;
    private ImageView sticker4;

    private AnimatorSet bounceSet;
    private AnimatorSet slideSet;
    private AnimatorSet fallSet;

    public KidsStickerAnimator(Activity activity){
        this.activity = activity;
        sticker1 = (ImageView) activity.findViewById(Ids.sticker1);
        sticker2 = (ImageView) activity.findViewById(Ids.sticker2);
        sticker3 = (ImageView) activity.findViewById(Ids.sticker3);
        sticker4 = (ImageView) activity.findViewById(Ids.sticker4);
    }

    /**
     * Call this before the activity's views are inflated so the theme takes effect.
     */
    public static void applyNextTheme(Activity activity)
    {
        AppPreferences prefs = new AppPreferences(activity, AppPreferences.PrefsMode.DEFAULT_SHARED);
        int colorIndex = prefs.getIntOrDefault("pref_kids_color", 0);

        activity.setTheme(themes[colorIndex]);

        // For example, a stored index of 3 applies Teal and stores 0, so the next call starts
        // again at Green.
        colorIndex++;
        if (colorIndex >= themes.length) colorIndex = 0;
        prefs.putInt("pref_kids_color", colorIndex);
    }

    public void positionStickers(){
            // The bar heights set the motion ranges, and the measured view sizes read below are
            // non-zero only after layout, so this belongs after the views are measured.
            int statusBarHeight = ScreenInsets.statusBarHeight(activity);
            int navBarHeight = ScreenInsets.navigationBarHeight(activity);

            // sticker2 starts below its rest position by its own height plus the status bar, and
            // moves to the status-bar height above it.
            animateFall(sticker2, -statusBarHeight, sticker2.getMeasuredHeight() + statusBarHeight);
            animateSlide(sticker3, statusBarHeight, navBarHeight);
            animateBounce(sticker4, navBarHeight, statusBarHeight);
    }

    /**
     * Each view is first set to zero scale and then grows to full size with an overshoot, one view
     * after another. action runs once the whole sequence ends.
     */
    public void animateIn(final Runnable action, View ... scaleViews)
    {
        final AnimatorSet animatorSet = new AnimatorSet();
        final List<Animator> animators = new ArrayList<>();
        for (View view : scaleViews)
        {
            view.setScaleX(0f);
            view.setScaleY(0f);

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
            animator.setInterpolator(new OvershootInterpolator());

            animators.add(animator);
        }

        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                action.run();
            }
        });
        animatorSet.playSequentially(animators);
        // The 300 ms delay applies once, before the first view's scale starts.
        animatorSet.setStartDelay(300L);
        animatorSet.start();
    }

    public void animateSlide(View view, int yAxisStart, int xAxisEnd){
        // The view starts one view-width off the left edge and moves to xAxisEnd, while y moves
        // from yAxisStart to its negative.
        ObjectAnimator xTransformer = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0 - view.getMeasuredWidth(), xAxisEnd);
        xTransformer.setRepeatCount(10);
        ObjectAnimator yTransformer = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, yAxisStart, -yAxisStart);
        yTransformer.setRepeatCount(10);
        slideSet = new AnimatorSet();
        // The set's duration overrides each child's, so every pass lasts 9 seconds, and with a
        // repeat count of 10 each animator plays 11 times.
        slideSet.setDuration(9000);
        slideSet.playTogether(xTransformer, yTransformer);
        slideSet.start();
    }

    public void animateBounce(View bouncer, int left, int bottom)
    {
        bouncer.setScaleY(0f);
        bouncer.setScaleX(0f);

        ObjectAnimator xTransformer = ObjectAnimator.ofFloat(bouncer, View.TRANSLATION_X, 0 - left,  left);
        xTransformer.setRepeatCount(10);

        // For example, with bottom 100 and a measured height of 40, y starts at -30 and moves to
        // 100.
        ObjectAnimator yTransformer = ObjectAnimator.ofFloat(bouncer, View.TRANSLATION_Y, (0f - (bottom - bouncer.getMeasuredHeight())) / 2, bottom);
        yTransformer.setRepeatCount(10);

        // Only an end value is given, so the scale animates from its current value, which is zero
        // after the reset above, to 1.5.
        ObjectAnimator scaleYTransformer = ObjectAnimator.ofFloat(bouncer, View.SCALE_Y, 1.5f);
        scaleYTransformer.setRepeatCount(10);

        ObjectAnimator scaleXTransformer = ObjectAnimator.ofFloat(bouncer, View.SCALE_X, 1.5f);
        scaleXTransformer.setRepeatCount(10);

        bounceSet = new AnimatorSet();
        bounceSet.setDuration(12000);
        bounceSet.playTogether(xTransformer, yTransformer, scaleXTransformer, scaleYTransformer);
        bounceSet.start();
    }

    public void animateFall(View view, int top, int bottom)
    {
        ObjectAnimator yTransformer = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, bottom, top);
        yTransformer.setRepeatCount(10);

        fallSet = new AnimatorSet();
        fallSet.setDuration(14000);
        fallSet.playTogether(yTransformer);
        fallSet.start();
    }

    public void loadStickers(){
        loadImages(sticker1, sticker2, sticker3);
    }

    public void loadImages(ImageView imageView1, ImageView imageView2, ImageView imageView3)
    {
        Glide.with(imageView1.getContext())
                .load(Drawables.ic_teddy)
                .into(imageView1);

        Glide.with(imageView2.getContext())
                .load(Drawables.ic_balloons)
                .into(imageView2);


        Glide.with(imageView3.getContext())
                .load(Drawables.ic_plane)
                .into(imageView3);
    }


    /**
     * The sets stay null until positionStickers has run, hence the checks.
     */
    public void cancelAnimations() {
        sticker2.clearAnimation();
        sticker4.clearAnimation();
        sticker3.clearAnimation();

        sticker2.animate().cancel();
        sticker4.animate().cancel();
        sticker3.animate().cancel();

        if (bounceSet != null) {
            bounceSet.cancel();
        }
        if (fallSet != null){
            fallSet.cancel();
        }
        if (slideSet != null){
            slideSet.cancel();
        }
    }
}
