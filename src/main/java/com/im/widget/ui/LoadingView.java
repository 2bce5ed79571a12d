/*
 * An ImageView that spins endlessly around its centre, one full turn per duration milliseconds.
 * The rotation runs only while the view is visible and is cleared when the view is detached.
 */
package com.im.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class LoadingView extends ImageView {


    private Animation animation;
    private int duration = 1000;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the XML-inflation constructor exists, and it starts spinning immediately at
        // construction.
        startSpin();
    }

    private void startSpin() {
        // Pivot values of 0.5 relative to self put the rotation centre at the middle of the view.
        animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applying the current visibility restarts the animation after reattachment, because
        // detaching cleared it.
        setVisibility(getVisibility());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    /**
     * Changes the existing animation object rather than building a new one, so later restarts use
     * the new duration.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        animation.setDuration(duration);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Clearing before starting makes a visible view restart the spin from 0 degrees.
            clearAnimation();
            startAnimation(animation);
        } else {
            clearAnimation();
        }
    }
}
