/*
 * Switches a View into sticky immersive fullscreen and reports system bar visibility changes. The
 * constructor precomputes the flag sets, and hideSystemUi() applies them to the view.
 * attachListener() installs a callback that turns each visibility change into a boolean for the
 * current SystemUiListener, which defaults to a logging one. clearListener() removes that callback
 * from the view.
 */
package com.seltetor.now.android.fullscreen;

import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;

import timber.log.Timber;
public class SystemUiController {

    private View view;
    /**
     * Layout flags that let content be laid out as if the bars were hidden, so it does not jump
     * when they appear or disappear.
     */
    private int stableFlags;
    private int hideFlags;
    private boolean systemUiVisible;
    private SystemUiListener listener = new SystemUiLogger();
    private OnSystemUiVisibilityChangeListener visibilityListener = new OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(final int visibility) {
            Timber.d("onSystemUiVisibilityChange: %s", visibility);
            // Visibility depends only on the FULLSCREEN bit. For example, a value with FULLSCREEN
            // and HIDE_NAVIGATION set reports false, while 0 reports true.
            boolean isVisible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
            if (!isVisible) {
                Timber.d("onSystemUiVisibilityChange - invisible");
                listener.onVisibilityChanged(false);
                systemUiVisible = false;
            } else {
                Timber.d("onSystemUiVisibilityChange - visible");
                listener.onVisibilityChanged(true);
                systemUiVisible = true;
            }
        }
    };

    public SystemUiController(View view) {
        this.view = view;

        stableFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        // Hiding also applies the stable layout flags, together with immersive sticky, so the bars
        // reappear only briefly on a swipe.
        hideFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                stableFlags;
    }

    public void clearListener() {
        // Detaches the callback from the view. The SystemUiListener set with setListener() is
        // kept.
        view.setOnSystemUiVisibilityChangeListener(null);
    }

    public void hideSystemUi() {
        Timber.d("hide system ui");
        view.setSystemUiVisibility(hideFlags);
    }

    public void attachListener() {
        view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    public void setListener(SystemUiListener listener) {
        // Null falls back to a new logger, so the visibility callback always has a listener to
        // call.
        this.listener = listener != null ? listener : new SystemUiLogger();
    }

    public interface SystemUiListener {
        void onVisibilityChanged(boolean visible);
    }

    public static class SystemUiLogger implements SystemUiListener {
        @Override
        public void onVisibilityChanged(boolean visible) {
            Timber.d("onSystemUiVisibilityChanged: %s", visible);
        }
    }
}
