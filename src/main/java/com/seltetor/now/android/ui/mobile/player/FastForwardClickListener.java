package com.seltetor.now.android.ui.mobile.player;

import android.view.View;
import android.widget.ImageButton;

import androidx.dynamicanimation.animation.SpringAnimation;

import com.seltetor.now.android.ServiceModule;

/**
 * The player's fast-forward button: each click steps the player forward through
 * {@link PlayerFragment#seekByStep}, with the step, tracking and button animation it was built with.
 */
public class FastForwardClickListener implements View.OnClickListener {

    private final PlayerFragment fragment;
    private final long npvrZoneOffSet;
    private final ServiceModule appManager;
    private final SpringAnimation animFf;
    private final ImageButton fastForwardBtn;

    public FastForwardClickListener(PlayerFragment fragment, long npvrZoneOffSet, ServiceModule appManager,
                                    SpringAnimation animFf, ImageButton fastForwardBtn) {
        this.fragment = fragment;
        this.npvrZoneOffSet = npvrZoneOffSet;
        this.appManager = appManager;
        this.animFf = animFf;
        this.fastForwardBtn = fastForwardBtn;
    }

    @Override
    public void onClick(View view) {
        fragment.seekByStep(npvrZoneOffSet, appManager, animFf, fastForwardBtn, view);
    }
}
