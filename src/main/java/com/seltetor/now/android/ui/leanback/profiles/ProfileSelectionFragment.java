/*
 * Lets the user pick, add or edit a profile on TV by rendering ProfileListViewModel state in a
 * RecyclerView. onCreateView builds the list with a ProfileAdapter in FOCUS selection mode and
 * this fragment as its listener. onActivityCreated then observes the view model's state, so the
 * views exist before the first onChanged. Each state shows either a spinner, an error dialog whose
 * OK button refreshes, or the list. Selecting an existing profile stores it and finishes the
 * activity with RESULT_OK; the add entry and the edit action open ProfileEditActivity for a
 * result.
 */
package com.seltetor.now.android.ui.leanback.profiles;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.ProfileError;
import com.seltetor.now.android.model.profiles.Profiles;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.ui.leanback.MessageDialogFragment;
import com.seltetor.now.android.ui.selection.DiffListAdapter;
import com.seltetor.now.android.ui.selection.SelectionListener;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.android.viewmodels.profiles.ProfileListState;
import com.seltetor.now.android.viewmodels.profiles.ProfileListViewModel;

import app.network.di.NetworkModule;

import java.util.ArrayList;
import java.util.List;

public class ProfileSelectionFragment extends Fragment implements Observer<ProfileListState>, SelectionListener<ProfileAdapter.ProfileViewHolder> {
    private RecyclerView profilesView;
    private ProfileListViewModel profileViewModel;
    private TextView hintView;
    private ProgressBar progressBar;

    public static ProfileSelectionFragment newInstance() {
        return new ProfileSelectionFragment();
    }

    /**
     * Shows the list and hint and hides the spinner. When adding is allowed, a placeholder profile
     * is appended to the end of a copy of the list handed over by the state.
     */
    private void showProfiles(Profiles profiles) {
        profilesView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        boolean canAdd = profiles.isCanAdd();
        // The placeholder is appended only to this copy, so the list held by the state never gains
        // it, even when the same state is shown again.
        List<Profile> profileList = new ArrayList<>(profiles.getProfiles());

        //Placeholder entry used to add a new profile
        if(canAdd) {
            profileList.add(ProfileAdapter.createNewProfile(requireContext()));
        }

        ((ProfileAdapter) profilesView.getAdapter()).submitList(profileList);
        // The value passed grows by 124 per entry: three profiles plus the placeholder give 4 ×
        // 124 = 496.
        ViewUtils.centerPadding(profilesView, profileList.size() * 124);
        // Focus is pulled into the list, so D-pad input starts there after each update.
        profilesView.requestFocus();
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        profilesView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    /**
     * The list and hint stay visible behind a dialog titled with the configured app name. Its
     * single OK action calls refresh, and the states that follow arrive through onChanged.
     */
    private void showError(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        profilesView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);

        ActionItem.ActionItemBuilder builder = new ActionItem.ActionItemBuilder();
        // The builder is filled from the throwable; for a ProfileError, its own error message then
        // replaces the label.
        ErrorHandler.populateActionItem(builder, throwable, requireContext());
        ActionItem actionItem = builder.build();

        List<String> actionStrings = new ArrayList<>();
        List<View.OnClickListener> clickListeners = new ArrayList<>();
        actionStrings.add(getString(StringRes.ok));
        clickListeners.add(view -> {
            profileViewModel.refresh();
        });

        if(throwable instanceof ProfileError) {
            actionItem.setLabel(((ProfileError) throwable).getErrorMessage());
        }

        MessageDialogFragment.show(getParentFragmentManager(),
            NetworkModule.AnalyticsConfigHolder.getConfig().getAppName(),
            actionItem.getLabel().toString(),
            actionStrings,
            clickListeners,
            throwable);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment. Observing with the view lifecycle owner stops
        // delivery once the view is destroyed.
        profileViewModel = new ViewModelProvider(this).get(ProfileListViewModel.class);
        profileViewModel.getState().observe(getViewLifecycleOwner(), this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_tv_profile_selection, container, false);
        profilesView = view.findViewById(IdRes.profile_selection_profiles);
        profilesView.setHasFixedSize(true);
        // With no item animator, list changes are applied without animation.
        profilesView.setItemAnimator(null);

        hintView = view.findViewById(IdRes.profile_selection_hint_text_view);
        progressBar = view.findViewById(IdRes.profile_selection_progress_bar);

        DiffListAdapter<Profile, ProfileAdapter.ProfileViewHolder> adapter = new ProfileAdapter();
        adapter.setSelectionListener(this);
        // This fragment receives the adapter's selection events through onMenuFocused and
        // onMenuSelected.
        adapter.setSelectionMode(DiffListAdapter.SelectionMode.FOCUS);
        profilesView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onChanged(ProfileListState state) {
        // Loading wins over an error, and an error wins over the list, so a loading state that
        // also carries an error shows only the spinner.
        if(state.isLoading()) {
            showLoading();
            return;
        }

        Throwable throwable = state.getError();
        if(throwable != null) {
            showError(throwable);
            return;
        }

        showProfiles(state.getProfiles());
    }

    @Override
    public void onMenuFocused(ProfileAdapter.ProfileViewHolder profileViewHolder, Object eventDetails) {
        // Focus changes are only logged.
        timber.log.Timber.v("Profile focused: %s - %s",profileViewHolder.getAdapterPosition(), eventDetails);
        ProfileAdapter.ProfileViewHolder.ProfileAction action = (ProfileAdapter.ProfileViewHolder.ProfileAction) eventDetails;
    }

    @Override
    public void onMenuSelected(ProfileAdapter.ProfileViewHolder profileViewHolder, Object eventDetails) {
        timber.log.Timber.v("Profile selected: %s - %s",profileViewHolder.getAdapterPosition(), eventDetails);
        // SELECT on the add entry opens the editor with request code 3, and SELECT on an existing
        // profile stores it and closes the activity. Any other action, including EDIT, opens the
        // editor with request code 2.
        ProfileAdapter.ProfileViewHolder.ProfileAction action = (ProfileAdapter.ProfileViewHolder.ProfileAction) eventDetails;
        Profile profile = profileViewHolder.getProfile();

        if(ProfileAdapter.ProfileViewHolder.ProfileAction.SELECT.equals(action)) {
            //We should either select or add
            if(profile.isNew()) {
                startActivityForResult(ProfileEditActivity.createIntent(requireContext(), profile), 3);
            } else {
                profileViewModel.selectProfile(profile);

                requireActivity().setResult(Activity.RESULT_OK);
                requireActivity().finish();
            }
        } else {
            //We should edit
            startActivityForResult(ProfileEditActivity.createIntent(requireContext(), profile), 2);
        }
    }
}
