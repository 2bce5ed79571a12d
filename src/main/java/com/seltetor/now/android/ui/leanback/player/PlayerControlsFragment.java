package com.seltetor.now.android.ui.leanback.player;

import android.os.Bundle;

import androidx.leanback.app.PlaybackSupportFragment;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.player.controls.PlayerControlsViewModel;

public class PlayerControlsFragment extends PlaybackSupportFragment {

    private PlayerControlsViewModel viewModel;
    /**
     * Set from the view model's visibilityChanged stream; while true, the showControlsOverlay override below skips
     * both its super call and the report to the view model.
     */
    private boolean controlsHidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(PlayerControlsViewModel.class);
        viewModel.visibilityChanged.observe(this, hidden -> controlsHidden = hidden);
    }

    @Override
    public void showControlsOverlay(boolean showProgress) {
        // The controls are not shown while the view model marks them as hidden
        if (!controlsHidden) {
            super.showControlsOverlay(showProgress);
            viewModel.onControlsShownChanged(true);
        }
    }

    @Override
    public void hideControlsOverlay(boolean showProgress) {
        super.hideControlsOverlay(showProgress);
        // Reports false after every super call, with no hidden check, unlike showControlsOverlay.
        viewModel.onControlsShownChanged(false);
    }
}
