/*
 * Shows a profile's avatar and name and asks the user to confirm deleting it. The profile comes
 * from the host activity's intent. The answer goes to the activity-scoped DeleteProfileViewModel,
 * where the host activity picks it up. Confirming also writes a profile_deleted flag to the
 * default shared preferences.
 */
package com.seltetor.now.android.ui.mobile.profiles;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.profiles.DeleteProfileViewModel;

import app.network.di.NetworkModule;

public class ProfileDeleteFragment extends Fragment {

    private TextView nameView;

    private ImageView avatarView;
    private DeleteProfileViewModel viewModel;

    public static ProfileDeleteFragment newInstance() {
        return new ProfileDeleteFragment();
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background.
     */
    private void markProfileDeleted() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit();
        edit.putBoolean("profile_deleted", true);
        edit.apply();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing or null extra throws immediately, before any view is filled.
        Profile profile = (Profile) requireActivity().getIntent().getSerializableExtra("arg_profile");
        if (profile == null) {
            throw new RuntimeException("Profile is empty...");
        }

        // Requires the profile to have an avatar, because its URI is read directly.
        String thumbUri = profile.getAvatar().getUri();
        GlideAccessor.getForView(avatarView)
                .load(thumbUri)
                .into(avatarView);

        nameView.setText(profile.getAlias());

        // Uses the activity's scope, so the instance is shared with ProfileDeleteActivity. The
        // click handlers depend on this field, which is set before the fragment becomes visible.
        viewModel = new ViewModelProvider(requireActivity()).get(DeleteProfileViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragment_profile_delete, container, false);
        view.setBackground(NetworkModule.AnalyticsConfigHolder.getInstance().getBackgroundDrawable());

        final Button cancelButton = view.findViewById(Ids.profile_delete_cancel_button);
        final Button doneButton = view.findViewById(Ids.profile_delete_delete_button);

        nameView = view.findViewById(Ids.profile_delete_alias_text_view);
        avatarView = view.findViewById(Ids.profile_delete_avatar_image_view);

        cancelButton.setOnClickListener(v -> {
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Cancel", "Profile Delete Confirm");
            viewModel.getDeleteResult().setValue(false);
        });

        doneButton.setOnClickListener(v -> {
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Delete Profile", "Profile Delete Confirm");
            // The answer is posted before the flag is written. The observer's finish() only
            // schedules closing, so markProfileDeleted still runs while the activity is attached.
            viewModel.getDeleteResult().setValue(true);
            markProfileDeleted();
        });
        return view;
    }
}
