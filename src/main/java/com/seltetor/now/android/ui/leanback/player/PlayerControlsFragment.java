package com.seltetor.now.android.ui.leanback.player;

import android.os.Bundle;

import androidx.leanback.app.h_2;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.player.controls.PlayerControlsViewModel;

public class PlayerControlsFragment extends h_2 {

    private PlayerControlsViewModel viewModel;
    /**
     * Set from the view model's visibilityChanged stream; while true, the R4 override below skips
     * both its super call and the report to the view model.
     */
    private boolean controlsHidden;

    @Override
    public void G2(Bundle savedInstanceState) {
        super.G2(savedInstanceState);
        viewModel = new ViewModelProvider(J3()).get(PlayerControlsViewModel.class);
        viewModel.visibilityChanged.i(this, hidden -> controlsHidden = hidden);
    }

    @Override
    public void R4(boolean showProgress) {
        // The controls are not shown while the view model marks them as hidden
        if (!controlsHidden) {
            super.R4(showProgress);
            viewModel.onControlsShownChanged(true);
        }
    }

    @Override
    public void q4(boolean showProgress) {
        super.q4(showProgress);
        // Reports false after every super call, with no hidden check, unlike R4.
        viewModel.onControlsShownChanged(false);
    }
}
