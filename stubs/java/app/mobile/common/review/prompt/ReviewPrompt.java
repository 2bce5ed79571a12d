package app.mobile.common.review.prompt;

import android.app.Activity;

import timber.log.Timber;

/**
 * Stand-in for the app's in-app review prompt, which asks Google Play's review service (not
 * available here) to show its rating card. Without the service there is no card: the request is
 * only logged.
 */
public class ReviewPrompt {

    /** Asks for the review card over this activity; force skips the "asked recently" check. */
    public void show(Activity activity, boolean force) {
        Timber.d("In-app review requested by %s (force=%s); no review service here",
                activity.getClass().getSimpleName(), force);
    }
}
