/*
 * Shows the avatar and alias of the profile in the host activity's "arg_profile" extra, with
 * cancel and delete buttons. onCreateView inflates the layout, keeps the alias and avatar views
 * and wires the buttons. onActivityCreated then fills those views and fetches the
 * DeleteProfileViewModel scoped to the activity. Each button logs an analytics event and sets the
 * view model's delete result to false or true, which ProfileDeleteActivity observes. The click
 * handlers read viewModel only when clicked, after onActivityCreated has set it.
 */
package com.seltetor.now.android.ui.leanback.profiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.profiles.DeleteProfileViewModel;

public class ProfileDeleteFragment extends Fragment {

    private TextView aliasText;
    private ImageView avatarImage;
    private DeleteProfileViewModel viewModel;

    public static ProfileDeleteFragment newInstance() {
        return new ProfileDeleteFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The profile comes from the activity's intent, not from fragment arguments, because
        // newInstance passes none. A missing extra ends here with an exception.
        Profile profile = (Profile) requireActivity().getIntent().getSerializableExtra("arg_profile");
        if (profile == null) {
            throw new RuntimeException("Profile is empty...");
        }
        String avatarUrl = profile.getAvatar().getUri();
        GlideAccessor.getForView(avatarImage).load(avatarUrl).into(avatarImage);
        aliasText.setText(profile.getAlias());

        // Activity scope shares this instance with the observer in ProfileDeleteActivity.
        viewModel = new ViewModelProvider(requireActivity()).get(DeleteProfileViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(LayoutRes.fragment_tv_profile_delete, container, false);
        Button cancelButton = content.findViewById(IdRes.profile_delete_cancel_button);
        Button deleteButton = content.findViewById(IdRes.profile_delete_delete_button);
        aliasText = content.findViewById(IdRes.profile_delete_alias_text_view);
        avatarImage = content.findViewById(IdRes.profile_delete_avatar_image_view);

        cancelButton.setOnClickListener(view -> {
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Cancel", "Profile Delete Confirm");
            // false makes ProfileDeleteActivity finish with RESULT_CANCELED.
            viewModel.getDeleteResult().setValue(false);
        });

        deleteButton.setOnClickListener(view -> {
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Delete Profile", "Profile Delete Confirm");
            // true makes ProfileDeleteActivity finish with RESULT_OK, which ProfileEditFragment
            // treats as the signal to delete.
            viewModel.getDeleteResult().setValue(true);
        });

        return content;
    }
}
