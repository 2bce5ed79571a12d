/*
 * Lists the account's profiles for choosing one, as a grid or a single row depending on the layout
 * manager the inflated layout supplies. onCreateView wires the adapter and edit button and applies
 * the forced edit mode from the intent; onActivityCreated subscribes to the view model, whose
 * ProfileListState drives onChanged to show a spinner, an error panel or the profiles. Taps arrive
 * in onClicked as SELECT or EDIT: selecting a real profile tells the view model and finishes with
 * RESULT_OK, while the add tile and edit taps open ProfileEditActivity for a result. A
 * profile_deleted flag in the default SharedPreferences, when set, drops edit mode and is cleared
 * before a list is shown.
 */
package com.seltetor.now.android.ui.mobile.profiles;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.ProfileError;
import com.seltetor.now.android.model.profiles.Profiles;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.DimenIds;
import com.seltetor.now.android.ui.mobile.DimenResources;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.widgets.SpacingItemDecoration;
import com.seltetor.now.android.ui.selection.DiffListAdapter;
import com.seltetor.now.android.ui.selection.ItemSelectionListener;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.android.viewmodels.profiles.ProfileListState;
import com.seltetor.now.android.viewmodels.profiles.ProfileListViewModel;

import design.system.theme.core.base.ThemeProvider;

import java.util.ArrayList;
import java.util.List;

public class ProfileSelectionFragment extends Fragment implements Observer<ProfileListState>,
        ItemSelectionListener<ProfileAdapter.ProfileViewHolder> {

    private RecyclerView profilesRecyclerView;
    private ImageView editButton;
    private TextView hintTextView;
    private ProgressBar progressBar;
    /**
     * Edit mode requested through the intent; while true the edit button acts as Done and finishes
     * the activity instead of toggling.
     */
    private boolean isEditMode = false;
    /**
     * Set in showError and cleared when profiles are shown.
     */
    private boolean hasError = false;
    /**
     * Set in onCreateView before the adapter is built, so the adapter's row layout matches the
     * layout manager.
     */
    private boolean isGridLayout = false;
    private ErrorPanel retryScreen;

    private ProfileListViewModel viewModel;

    public static ProfileSelectionFragment newInstance() {
        return new ProfileSelectionFragment();
    }

    private void showError(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        profilesRecyclerView.setVisibility(View.GONE);
        hintTextView.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);

        ActionItem.ActionItemBuilder actionItemBuilder = new ActionItem.ActionItemBuilder();
        ErrorHandler.populateActionItem(actionItemBuilder, throwable, requireContext());
        ActionItem actionItem = actionItemBuilder.build();

        retryScreen.setAlertIconText(actionItem.getKey());
        // The icon URL is parsed as an integer and the retry button is hidden when it equals 451;
        // an empty URL skips the parse.
        if (!TextUtils.isEmpty(actionItem.iconUrl) && 451 == Integer.parseInt(actionItem.iconUrl)) {
            retryScreen.hideRetryButton();
        }

        // Only the label changes for a ProfileError; the retry button keeps calling refresh.
        if (throwable instanceof ProfileError) {
            ProfileError profileError = (ProfileError) throwable;
            actionItem.setLabel(profileError.getErrorMessage());
        }

        hasError = true;
        retryScreen.setRetryMessage(actionItem.getLabel());
        retryScreen.showError();
    }

    private void setEditMode(boolean editMode) {
        // Needs the adapter set in onCreateView; the first call happens there after setAdapter.
        final ProfileAdapter adapter = (ProfileAdapter) profilesRecyclerView.getAdapter();
        adapter.setEditMode(editMode);
        editButton.setImageResource(editMode ? Drawables.ic_edit_profile_button_done : Drawables.ic_edit_profile_button);
        hintTextView.setText(editMode ? Strings.profile_edit_profiles : Strings.profile_selection_whos_watching);
    }

    private void showProfiles(Profiles profiles) {
        hasError = false;
        retryScreen.hide();
        profilesRecyclerView.setVisibility(View.VISIBLE);
        hintTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);

        // The placeholder is appended to a copy of the list returned by getProfiles(), so it is
        // always last.
        boolean addProfilesEnabled = profiles.isCanAdd();
        List<Profile> profileListItems = new ArrayList<>(profiles.getProfiles());
        if (addProfilesEnabled) {
            Profile addProfile = ProfileAdapter.createAddProfileItem();
            profileListItems.add(addProfile);
        }
        final ProfileAdapter adapter = (ProfileAdapter) profilesRecyclerView.getAdapter();
        adapter.submitList(profileListItems);

        if (!isGridLayout) {
            Resources r = getResources();
            // The item width in pixels is turned into dp and multiplied by the item count, add
            // tile included; for example 240 px at density 2.0 gives 120, and four items give 480.
            float px = r.getDimension(DimenResources.profile_selection_profile_item_width);
            float dp = px / r.getDisplayMetrics().density;
            int width = (int) dp;
            ViewUtils.centerPadding(profilesRecyclerView,
                    width * profileListItems.size());
        }

        // The list takes focus each time profiles are shown.
        profilesRecyclerView.requestFocus();
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        profilesRecyclerView.setVisibility(View.GONE);
        hintTextView.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        retryScreen.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment and observed with the view lifecycle owner, so states stop once
        // the view is destroyed.
        viewModel = new ViewModelProvider(this).get(ProfileListViewModel.class);
        viewModel.getState().observe(getViewLifecycleOwner(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragment_profile_selection_mobile, container, false);
        view.setBackground(ThemeProvider.INSTANCE.getTheme().getBackground());
        profilesRecyclerView = view.findViewById(Ids.profile_selection_recycler_view);
        profilesRecyclerView.setHasFixedSize(true);
        final RecyclerView.LayoutManager layoutManager = profilesRecyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a column count from resources; any other manager leaves
        // isGridLayout false and the linear row layout is used.
        if (layoutManager instanceof GridLayoutManager) {
            isGridLayout = true;
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int columnCount = getResources().getInteger(DimenIds.profile_selection_column_count);
            gridLayoutManager.setSpanCount(columnCount);
        }

        editButton = view.findViewById(Ids.profile_selection_edit_button);
        hintTextView = view.findViewById(Ids.profile_selection_hint_text_view);
        progressBar = view.findViewById(Ids.profile_selection_progress_bar);
        View retryScreenView = view.findViewById(Ids.profile_selection_retry_screen);
        retryScreen = new ErrorPanel(retryScreenView);
        // Retry asks the view model to refresh, whose new states come back through onChanged.
        retryScreen.setRetryClickListener(v -> viewModel.refresh());

        final DiffListAdapter<Profile, ProfileAdapter.ProfileViewHolder> adapter = new ProfileAdapter(isGridLayout);
        adapter.setSelectionListener(this);
        adapter.setSelectionMode(DiffListAdapter.SelectionMode.CLICK);
        profilesRecyclerView.setAdapter(adapter);
        int spacing = getResources().getInteger(DimenIds.avatar_grid_spacing);
        profilesRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing, 1));
        editButton.setOnClickListener((v) -> {
            timber.log.Timber.v("profile edit mode changed");
            // In forced edit mode the button closes the screen; otherwise it flips the adapter's
            // mode together with the icon and the hint.
            if (isEditMode) {
                requireActivity().finish();
                AppComponents.getAppManager().getAnalytics().trackEvent("", "Toggle Done", "Profile Edit");
            }
            else {
                boolean editMode = !((ProfileAdapter) profilesRecyclerView.getAdapter()).isEditMode();
                setEditMode(editMode);
                AppComponents.getAppManager().getAnalytics().trackEvent("", editMode ? "Toggle Edit" : "Toggle Done", "Profile Selection");
            }
        });

        // Applied after the adapter is set, since setEditMode reads the adapter from the
        // RecyclerView.
        isEditMode = requireActivity().getIntent().getBooleanExtra("arg_profile_selection_fragment_forced_edit_mode", false);
        setEditMode(isEditMode);
        return view;
    }

    private void clearProfileDeletedState() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // A missing key reads as false.
        boolean profileDeleted = sharedPrefs.getBoolean("profile_deleted", false);

        // Both the adapter mode and the field are reset, so the edit button toggles again instead
        // of finishing.
        if (profileDeleted) {
            setEditMode(false);
            isEditMode = false;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("profile_deleted", false);
            editor.apply();
        }
    }

    public boolean hasError() {
        return hasError;
    }

    @Override
    public void onChanged(ProfileListState profileListState) {
        // Loading is checked before error, the reverse of ProfileEditFragment, so a loading state
        // hides an error it carries.
        if (profileListState.isLoading()) {
            showLoading();
            return;
        }

        Throwable throwable = profileListState.getError();
        if (throwable != null) {
            showError(throwable);
            return;
        }

        // Runs before the list is submitted, so rows leave edit mode before the new profiles are
        // shown.
        clearProfileDeletedState();
        showProfiles(profileListState.getProfiles());
    }

    @Override
    public void onClicked(final ProfileAdapter.ProfileViewHolder viewHolder, final Object action) {
        timber.log.Timber.v("Profile selected: %s - %s", viewHolder.getAdapterPosition(), action);
        // The data argument is cast to ProfileAction as sent by ProfileAdapter's click handlers;
        // null matches neither branch and falls to the unsupported case.
        ProfileAdapter.ProfileViewHolder.ProfileAction profileAction = (ProfileAdapter.ProfileViewHolder.ProfileAction) action;
        Profile profile = viewHolder.getProfile();
        if (ProfileAdapter.ProfileViewHolder.ProfileAction.SELECT.equals(profileAction)) {
            // Open the edit view for a new profile
            if (profile.isNew()) {
                // The add tile opens the editor with request code 3.
                Intent intent = ProfileEditActivity.createIntent(requireContext(), profile);
                startActivityForResult(intent, 3);
            } else {
                // The choice is handed to the view model before the activity reports RESULT_OK and
                // closes.
                viewModel.selectProfile(profile);
                requireActivity().setResult(Activity.RESULT_OK);
                requireActivity().finish();
            }
        } else if (ProfileAdapter.ProfileViewHolder.ProfileAction.EDIT.equals(profileAction)) {
            // Any row tapped in edit mode, the add tile included, opens the editor with request
            // code 2.
            Intent intent = ProfileEditActivity.createIntent(requireContext(), profile);
            startActivityForResult(intent, 2);
        } else {
            timber.log.Timber.v("Unsupported action type");
        }
    }

    @Override
    public void onFocused(final ProfileAdapter.ProfileViewHolder viewHolder, final Object data) {
    }
}
