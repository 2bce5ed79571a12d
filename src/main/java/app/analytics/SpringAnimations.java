/*
 * Builds, without starting, a spring animation that moves one view property toward moveTo, using
 * bounciness as the damping ratio and speed as the stiffness; the caller must call start() on it.
 */
package app.analytics;

import android.view.View;

public class SpringAnimations {

    public static androidx.dynamicanimation.animation.SpringAnimation createSpringAnimation(View view, androidx.dynamicanimation.animation.DynamicAnimation.ViewProperty property, float moveTo, float bounciness, float speed) {
        androidx.dynamicanimation.animation.SpringAnimation anim = new androidx.dynamicanimation.animation.SpringAnimation(view, property);
        androidx.dynamicanimation.animation.SpringForce spring = new androidx.dynamicanimation.animation.SpringForce(moveTo);
        spring.setDampingRatio(bounciness);
        spring.setStiffness(speed);
        anim.setSpring(spring);
        return anim;
    }
}
