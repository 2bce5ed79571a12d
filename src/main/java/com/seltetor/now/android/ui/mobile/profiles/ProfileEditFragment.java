/*
 * Edits or creates one profile. onCreateView builds the avatar carousel, buttons and alias label;
 * onActivityCreated runs after it, reads the profile from the activity intent, sets the hint and
 * button visibility from its flags and asks the view model to load avatars. Each ProfileEditState
 * the view model publishes goes to onChanged, which shows the error panel, the spinner or the
 * content, and finishes the activity with RESULT_OK once a state arrives without a profile. The
 * profile field is replaced by each state and changed in place by avatar taps and alias results
 * until Save passes it to saveProfile, while originalProfile is the clone that deletion uses.
 * Delete confirmation and alias editing run in separate activities started for a result with
 * request codes 1 and 2.
 */
package com.seltetor.now.android.ui.mobile.profiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.ProfileError;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.ui.SimpleTextWatcher;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.DimenIds;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.widgets.SpacingItemDecoration;
import com.seltetor.now.android.ui.selection.DiffListAdapter;
import com.seltetor.now.android.ui.selection.ItemSelectionListener;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.android.viewmodels.profiles.ProfileEditState;
import com.seltetor.now.android.viewmodels.profiles.ProfileEditViewModel;

import design.system.theme.core.base.ThemeProvider;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditFragment extends Fragment implements Observer<ProfileEditState>,
        ItemSelectionListener<AvatarAdapter.AvatarViewHolder> {

    private Button cancelButton;
    private Button deleteButton;
    private TextView hintTextView;
    private TextView aliasTextView;
    private SnapHelper snapHelper;
    private View contentView;
    private View progressView;
    private ErrorPanel retryScreen;

    /**
     * Working profile from the latest state; null before the first state. Avatar taps and alias
     * results change it in place before saving.
     */
    Profile profile;
    /**
     * Clone of the intent profile taken in onActivityCreated, a separate object from the one given
     * to loadAvatars; the delete button and a confirmed deletion both use it.
     */
    Profile originalProfile;

    ProfileEditViewModel viewModel;
    /**
     * Replaced by each state; showContent submits it and searches it for the profile's avatar.
     */
    List<Avatar> avatars = new ArrayList<>();

    private AvatarAdapter avatarAdapter;
    private RecyclerView avatarsRecyclerView;

    /**
     * The content is made INVISIBLE rather than GONE, so it keeps its layout space while the
     * spinner shows.
     */
    private void showLoading() {
        retryScreen.hide();
        progressView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
    }

    private void showError(Throwable throwable) {
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.INVISIBLE);

        ActionItem.ActionItemBuilder actionItemBuilder = new ActionItem.ActionItemBuilder();
        // ErrorHandler fills the key, label and icon URL from the throwable; the key becomes the
        // alert icon text and the label the message.
        ErrorHandler.populateActionItem(actionItemBuilder, throwable, requireContext());
        ActionItem actionItem = actionItemBuilder.build();

        retryScreen.setAlertIconText(actionItem.getKey());

        // A ProfileError shows its own message under the generic error title and makes the button
        // finish the activity instead of reloading avatars.
        if (throwable instanceof ProfileError) {
            ProfileError profileError = (ProfileError) throwable;
            actionItem.setLabel(profileError.getErrorMessage());
            actionItem.setKey(getString(Strings.error_occurred_alert_title));
            retryScreen.setRetryClickListener(finishClickListener);
        }

        retryScreen.setRetryMessage(actionItem.getLabel());
        retryScreen.setAlertIconText(actionItem.getKey());
        // The button reads OK whatever its click action is.
        retryScreen.setRetryText(getString(Strings.ok));
        // The icon URL is parsed as an integer and the button is hidden when it equals 451; an
        // empty icon URL skips the parse.
        if (!TextUtils.isEmpty(actionItem.iconUrl) && (451 == Integer.parseInt(actionItem.iconUrl))) {
            retryScreen.hideRetryButton();
        }
        retryScreen.showError();
    }

    public static ProfileEditFragment newInstance() {
        return new ProfileEditFragment();
    }

    private void showContent() {
        retryScreen.hide();
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        // The list is submitted before the selected index is looked up and applied to the adapter.
        avatarAdapter.submitList(avatars);

        // Holds an avatar id despite its name. Example: avatar ids [a, b, c] with the profile's id
        // b gives position 1; no match or an empty list leaves position 0.
        String selectedAvatarUri = profile.getAvatar().getAvatarId();
        int selectedPosition = 0;
        for (int i = 0; i < avatars.size(); i++) {
            Avatar avatar = avatars.get(i);
            if (StringUtils.equalsNullSafe(selectedAvatarUri, avatar.getAvatarId())) {
                selectedPosition = i;
                break;
            }
        }

        avatarsRecyclerView.scrollToPosition(selectedPosition);
        avatarAdapter.setSelectedIndex(selectedPosition);

        // Passed a fixed 124 here, while ProfileSelectionFragment passes a width computed from its
        // item count.
        ViewUtils.centerPadding(avatarsRecyclerView, 124);
        // Centring needs laid-out children, which scrollToSelectedAvatar waits for.
        scrollToSelectedAvatar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment and observed with the view lifecycle owner, so
        // states stop reaching onChanged once the view is destroyed.
        viewModel = new ViewModelProvider(this).get(ProfileEditViewModel.class);
        viewModel.getState().observe(getViewLifecycleOwner(), this);

        // The intent must carry a profile; without one the screen throws instead of opening an
        // empty editor.
        Profile extraProfile = (Profile) requireActivity().getIntent().getSerializableExtra("arg_profile");
        if (extraProfile != null) {
            try {
                originalProfile = (Profile) extraProfile.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            throw new RuntimeException("Profile is empty...");
        }

        // An empty id marks a profile that has none yet, which picks the add hint.
        boolean isNewProfile = StringUtils.isEmpty(extraProfile.getId());
        boolean shouldHideCancel = extraProfile.isForceEdit();
        boolean canDelete = extraProfile.isCanDelete();
        // Example: forceEdit true and canDelete false gives mustCreate, hiding both delete and
        // cancel; forceEdit true with canDelete true hides only cancel.
        boolean mustCreate = shouldHideCancel && !canDelete;

        // Hint priority: a new profile first, then mustCreate, otherwise the edit hint.
        int hintText = isNewProfile ? Strings.profile_hint_add_profile
                : mustCreate ? Strings.profile_hint_create
                : Strings.profile_hint_edit_your_profile;
        hintTextView.setText(hintText);
        deleteButton.setVisibility(canDelete && !mustCreate ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(shouldHideCancel ? View.GONE : View.VISIBLE);
        aliasTextView.setText(extraProfile.getAlias());

        // The intent profile, not the clone, seeds the view model; the resulting states supply the
        // profile field.
        viewModel.loadAvatars(extraProfile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the delete confirmation; only RESULT_OK deletes, using the clone.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.deleteProfile(originalProfile);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                timber.log.Timber.v("Profile delete cancelled");
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String editedAlias = data.getStringExtra("profile.alias.edit.fragment.alias");
                profile.setAlias(editedAlias);
                aliasTextView.setText(editedAlias);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                timber.log.Timber.v("Alias edit cancelled");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_edit_profile, container, false);
        view.setBackground(ThemeProvider.INSTANCE.getTheme().getBackground());

        contentView = view.findViewById(Ids.profile_edit_content);
        progressView = view.findViewById(Ids.profile_edit_progress);
        retryScreen = new ErrorPanel(view.findViewById(Ids.retry_screen));
        // Retry reloads avatars for the current working profile; showError replaces this listener
        // with finishClickListener for a ProfileError.
        retryScreen.setRetryClickListener(v -> viewModel.loadAvatars(profile));

        avatarsRecyclerView = view.findViewById(Ids.profile_edit_avatars_recyclerview);
        Button saveButton = view.findViewById(Ids.profile_edit_save_button);
        deleteButton = view.findViewById(Ids.profile_edit_delete_button);
        hintTextView = view.findViewById(Ids.profile_edit_hint_text_view);
        aliasTextView = view.findViewById(Ids.profile_edit_alias_text_view);
        cancelButton = view.findViewById(Ids.profile_edit_cancel_button);

        // The label text is copied into the profile before saving; onChanged finishes the screen
        // whenever a later state has no profile.
        saveButton.setOnClickListener(v -> {
            profile.setAlias(aliasTextView.getText().toString());
            viewModel.saveProfile(profile);
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Save", "Profile Edit");
        });
        cancelButton.setOnClickListener(v -> {
            requireActivity().finish();
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Cancel", "Profile Edit");
        });

        avatarAdapter = new AvatarAdapter();
        avatarAdapter.setSelectionListener(this);
        // Selection is driven by taps, which come back through onClicked.
        avatarAdapter.setSelectionMode(DiffListAdapter.SelectionMode.CLICK);

        avatarsRecyclerView.setHasFixedSize(true);
        // Kept so onClicked can measure how far a tapped avatar is from its snap position.
        snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
        // The snap helper settles scrolls of the avatar list on a single item.
        snapHelper.attachToRecyclerView(avatarsRecyclerView);
        avatarsRecyclerView.setAdapter(avatarAdapter);
        int spacing = getResources().getInteger(DimenIds.avatar_edit_spacing);
        avatarsRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing, 2));

        deleteButton.setOnClickListener(v -> {
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Delete Profile", "Profile Edit");
            Intent intent = ProfileDeleteActivity.createIntent(requireContext(), originalProfile);
            startActivityForResult(intent, 1);
        });

        aliasTextView.setOnClickListener(v -> {
            Intent intent = ProfileAliasEditActivity.createIntent(requireActivity(), profile);
            startActivityForResult(intent, 2);
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Profile Alias Edit", "Profile Edit");
        });

        // Save is enabled only while the alias label is non-empty, so an empty alias from the
        // editor disables it.
        aliasTextView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                saveButton.setEnabled(!StringUtils.isEmpty(s));
            }
        });
        return view;
    }

    @Override
    public void onChanged(ProfileEditState profileEditState) {
        // Both fields are taken from every state before branching, so even an error or loading
        // state replaces them.
        profile = profileEditState.getProfile();
        avatars = profileEditState.getAvatars();
        Throwable throwable = profileEditState.getError();
        // Order is error, then loading, then missing profile, so an error wins over a loading
        // flag.
        if (throwable != null) {
            showError(throwable);
            return;
        }

        if (profileEditState.isLoading()) {
            showLoading();
            return;
        }

        // Reached only with no error and no loading; the caller receives RESULT_OK and the screen
        // closes.
        if (profile == null) {
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();

            return;
        }

        showContent();
    }

    @Override
    public void onClicked(AvatarAdapter.AvatarViewHolder viewHolder, Object data) {
        timber.log.Timber.v("onItemSelected: %s - %s", viewHolder.getAvatar(), data);
        Avatar avatar = viewHolder.getAvatar();
        // Only the working profile changes; nothing is stored until Save.
        profile.setAvatar(avatar);

        // Center the item in the list
        RecyclerView.LayoutManager layoutManager = avatarsRecyclerView.getLayoutManager();
        // Distance from the tapped item to where the snap helper would settle it; zero on both
        // axes means it is already centred and no scroll starts.
        int[] outVector = snapHelper.calculateDistanceToFinalSnap(layoutManager, viewHolder.itemView);
        if (outVector[0] != 0 || outVector[1] != 0) {
            avatarsRecyclerView.smoothScrollBy(outVector[0], outVector[1], new AccelerateInterpolator());
        }
    }

    @Override
    public void onFocused(AvatarAdapter.AvatarViewHolder viewHolder, Object data) {
    }

    /**
     * Keeps reposting until at least one child is laid out. Selecting the stored position then
     * runs onClicked, which centres the avatar.
     */
    void scrollToSelectedAvatar() {
        avatarsRecyclerView.post(() -> {
            if (avatarsRecyclerView.getChildCount() > 0) {
                // Because onClicked calls setAvatar, this also writes the selected avatar back
                // into the working profile.
                avatarAdapter.selectItem(avatarAdapter.getSelectedIndex(), null);
            } else {
                scrollToSelectedAvatar(); // post it again...
            }
        });
    }

    /**
     * Set as the error panel's action for a ProfileError, so OK closes the screen.
     */
    private View.OnClickListener finishClickListener = (view) -> {
        requireActivity().finish();
    };

}
