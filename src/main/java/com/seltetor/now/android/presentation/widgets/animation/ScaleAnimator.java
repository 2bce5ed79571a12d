/*
 * Animates a view's scale with the view's ViewPropertyAnimator, shrinking it to 70% with a
 * decelerating curve and restoring it to full size with a strong overshoot. An instance binds one
 * view in its constructor: animateScale(true) shrinks it, and animateScale(false) grows it back
 * and then calls the end listener if one is set. The static pulse runs both phases on any view,
 * starting the grow phase from the shrink's end action. Both interpolators are static and shared
 * by all instances and by pulse.
 */
package com.seltetor.now.android.presentation.widgets.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class ScaleAnimator {

    private View view;

    public interface OnScaleEndListener {
        void onScaleEnd(View view);
    }

    private OnScaleEndListener endListener;

    private static DecelerateInterpolator shrinkInterpolator = new DecelerateInterpolator();
    /**
     * A tension of 10 makes the scale go well past 1.0 before it settles back.
     */
    private static OvershootInterpolator overshootInterpolator = new OvershootInterpolator(10);

    public ScaleAnimator(Context context, final View view) {
       bindView(view);
    }

    private void bindView(View view) {
        this.view = view;
        view.setFocusable(true);
        view.setEnabled(true);
    }

    /**
     * Shrinks the view, then springs it back to full size and runs endAction when done.
     */
    public static void pulse(final View view, final Runnable endAction) {
        view.animate().setInterpolator(shrinkInterpolator).scaleX(0.7f).scaleY(0.7f).withEndAction(new Runnable() {
            @Override
            public void run() {
                if(endAction != null) {
                    // The end action is attached only to the grow phase, so endAction runs once
                    // the view is back at full size, not after the shrink.
                    view.animate().setInterpolator(overshootInterpolator).scaleX(1f).scaleY(1f).withEndAction(endAction);
                }else {
                    view.animate().setInterpolator(overshootInterpolator).scaleX(1f).scaleY(1f);
                }
            }
        });
    }

    public void animateScale(boolean shrink) {
        if (shrink) {
            view.animate().setInterpolator(shrinkInterpolator).scaleX(0.7f).scaleY(0.7f);
        } else {
            // The listener field is read when the animation ends, so a listener set after this
            // call still gets notified.
            view.animate().setInterpolator(overshootInterpolator).scaleX(1f).scaleY(1f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if(endListener != null) {
                        endListener.onScaleEnd(view);
                    }
                }
            });
        }
    }


    public void setEndListener(OnScaleEndListener endListener) {
        this.endListener = endListener;
    }
}
