/*
 * Checks that SpringAnimations.createSpringAnimation builds a spring with the given final
 * position, damping ratio and stiffness, and that running it moves a view there. Robolectric's
 * main looper is advanced by hand, so the animation frames run without waiting in real time.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The spring that moves the player's seek buttons settles the view at its target. */
@RunWith(RobolectricTestRunner.class)
public class SpringAnimationsTest {

    @Test
    public void springMovesTheViewToItsTarget() {
        View button = new View(RuntimeEnvironment.getApplication());
        // The arguments are the view, the property to animate, final position 120, damping ratio
        // 0.75 and stiffness 400.
        SpringAnimation spring = SpringAnimations.createSpringAnimation(
                button, DynamicAnimation.TRANSLATION_X, 120f, 0.75f, 400f);

        assertEquals(120f, spring.getSpring().getFinalPosition(), 0f);
        assertEquals(0.75f, spring.getSpring().getDampingRatio(), 0f);
        assertEquals(400f, spring.getSpring().getStiffness(), 0f);

        spring.start();
        // Three seconds of idle main-looper time let the spring settle.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A tolerance of 0.5 allows for the spring ending a little short of 120.
        assertEquals(120f, button.getTranslationX(), 0.5f);
    }
}
