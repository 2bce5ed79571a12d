/*
 * Lets the user pick a video bitrate inside the settings content area. A VideoQualityViewModel
 * scoped to this fragment holds the bitrate. Each time the bitrate changes, the adapter is given
 * the list of available qualities again, and a click stores the bitrate kept in the row's title
 * tag. Focus inside the list marks option 2 in the parent's SettingsViewModel, and the parent's
 * applied index 2 pulls focus into this view.
 */
package com.seltetor.now.android.ui.leanback.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder.OnItemSelectedListener;
import com.seltetor.now.android.stats.VideoQualityViewModel;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.viewmodels.SettingsViewModel;

/**
 * Fragment to allow a user to change video quality
 */
public class VideoQualityFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.fragment_tv_settings_video_quality,
                container,
                false);
        // The shared SettingsViewModel is taken from the parent, so this screen cannot run outside
        // one.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            throw new IllegalStateException("Tv subsettings should have a parent fragment");
        }

        final RecyclerView settingsOptionList = (RecyclerView) view.findViewById(IdRes.tv_video_quality_list);

        final VideoQualityAdapter videoQualityAdapter = new VideoQualityAdapter();
        final VideoQualityViewModel qualityViewModel = new ViewModelProvider(this).get(VideoQualityViewModel.class);

        // The bitrate value itself is not used here; its change just triggers a fresh submit, so
        // the rows can be redrawn against the new setting.
        qualityViewModel.getBitrateLiveData().observe(getViewLifecycleOwner(), bitrate ->
                videoQualityAdapter.submitList(qualityViewModel.getAvailableQualities()));

        final SettingsViewModel settingsViewModel = new ViewModelProvider(parentFragment).get(SettingsViewModel.class);

        videoQualityAdapter.setClickListener(new OnItemSelectedListener<VideoQualityAdapter.VideoQualityViewHolder>() {
            @Override
            public boolean onItemLongSelect(VideoQualityAdapter.VideoQualityViewHolder viewHolder) {
                return false;
            }

            @Override
            public void onItemSelect(VideoQualityAdapter.VideoQualityViewHolder viewHolder) {
                // Each row's title carries its bitrate as a Long tag, which becomes the new
                // setting.
                qualityViewModel.setBitrate((Long) viewHolder.titleView.getTag());
            }
        });

        // Only gaining focus is reported; losing focus leaves the index as it is.
        videoQualityAdapter.setFocusListener((v, hasFocus) -> {
            if (hasFocus) {
                settingsViewModel.selectOption(2);
            }
        });

        final FragmentActivity fragmentActivity = requireActivity();
        settingsOptionList.setLayoutManager(new TvSettingsLinearLayoutManager(fragmentActivity));
        settingsOptionList.setAdapter(videoQualityAdapter);

        // Focus is requested on a later pass when the parent applies option 2 (video quality).
        settingsViewModel.getAppliedIndex().observe(getViewLifecycleOwner(), appliedIndex -> {
            if (appliedIndex == 2) {
                view.postDelayed(view::requestFocus, 0L);
            }
        });

        return view;
    }
}
