package app.analytics;

import android.view.View;

public class SpringAnimations {

    /**
     * Every call builds a new animation and a new spring, and nothing is shared between calls.
     */
    public static b.l.a.d_2 createSpringAnimation(View view, b.l.a.b_2.k_2 property, float moveTo, float bounciness, float speed) {
        b.l.a.d_2 anim = new b.l.a.d_2(view, property);
        b.l.a.e_2 spring = new b.l.a.e_2(moveTo);
        spring.f(bounciness);
        spring.d(speed);
        anim.q(spring);
        return anim;
    }
}
