/*
 * Drives a stepped profile editor for TV: choosing an avatar from a pager, typing an alias, then
 * saving or deleting. The profile arrives in the host activity's "arg_profile" extra.
 * onActivityCreated picks the first Step, and ProfileEditViewModel loads avatars and publishes
 * ProfileEditState to onChanged, which replaces the working profile and avatar list and redraws
 * the current step. setStep alone decides which views are visible, where focus goes and whether
 * the keyboard shows. Click, focus and key listeners move between steps. Saving goes through the
 * view model; deletion goes through ProfileDeleteActivity, whose OK result makes the view model
 * delete the unedited copy.
 */
package com.seltetor.now.android.ui.leanback.profiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.profiles.ProfileError;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.ui.SimpleTextWatcher;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.MessageDialogFragment;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.viewmodels.profiles.ProfileEditState;
import com.seltetor.now.android.viewmodels.profiles.ProfileEditViewModel;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Observes ProfileEditState itself, so onChanged is the state callback registered in
 * onActivityCreated.
 */
public class ProfileEditFragment extends Fragment implements Observer<ProfileEditState> {

    /**
     * Working profile that the screen edits. It stays null until the first ProfileEditState
     * arrives and is replaced on every later state, which is why setStep and saveAlias check it
     * for null.
     */
    private Profile profile;
    /**
     * Copy of the profile as it was passed in.
     */
    private Profile originalProfile;
    /**
     * Scoped to this fragment, unlike the activity-scoped view model of the delete screen.
     */
    private ProfileEditViewModel viewModel;
    /**
     * Full list from the latest state. SUMMARY shows only the selected avatar; every other step
     * shows this list.
     */
    private List<Avatar> avatars = new ArrayList<>();
    /**
     * setStep copies currentStep here before overwriting it; focus placement and hideKeyboard rely
     * on it.
     */
    private Step previousStep = Step.FULL_EDIT;
    private Step currentStep = Step.FULL_EDIT;
    private ProgressBar progressBar;
    private TextView hintText;
    private ViewPager avatarPager;
    private Button aliasButton;
    private TextInputEditText aliasEditText;
    private TextInputLayout aliasLayout;
    private View selectionOverlay;
    private View contentGroup;
    private Button saveButton;
    private Button deleteButton;

    public static ProfileEditFragment newInstance() {
        return new ProfileEditFragment();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(aliasEditText.getWindowToken(), 0);
        }
        // Captured now so the delayed call returns to the step in effect when back was pressed,
        // even if setStep runs in the meantime.
        Step previousStep = ProfileEditFragment.this.previousStep;
        // The step change runs 100 ms after the hide request.
        aliasEditText.postDelayed(() -> setStep(previousStep), 100);
    }

    /**
     * Rejects an alias that StringUtils.isEmpty flags after trimming, setting an error on the
     * layout and returning false. Otherwise it stores the trimmed alias, hides the keyboard and,
     * 100 ms later, moves to the next step.
     */
    private boolean saveAlias() {
        String newName = null;
        if (!StringUtils.isEmpty(aliasEditText.getEditableText())) {
            newName = aliasEditText.getEditableText().toString().trim();
        }
        if (StringUtils.isEmpty(newName)) {
            aliasLayout.setError(getString(StringRes.profile_edit_empty_name_error));
            return false;
        }
        // With no state received yet the alias is not stored, though the step still changes.
        if (profile != null) {
            profile.setAlias(newName);
        }
        InputMethodManager imm = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(aliasEditText.getWindowToken(), 0);
        }
        Step step;
        // Edits of an existing profile return to FULL_EDIT; ALIAS_EDIT from the first-time flow,
        // and any other step, goes on to SUMMARY.
        if (currentStep == Step.FULL_ALIAS_EDIT) {
            step = Step.FULL_EDIT;
        } else {
            step = Step.SUMMARY;
        }
        aliasEditText.postDelayed(() -> setStep(step), 100);
        return true;
    }

    /**
     * Records the transition, then refills the pager, sets visibility for the new step, moves
     * focus according to the step it came from, and shows or hides the keyboard. onChanged calls
     * it with the current step to redraw, which leaves previousStep equal to currentStep.
     */
    private void setStep(Step step) {
        previousStep = currentStep;
        currentStep = step;

        if (profile != null) {
            if (step == Step.SUMMARY) {
                Avatar selectedAvatar = profile.getAvatar();
                List<Avatar> focusedAvatarList = new ArrayList<>();
                // In SUMMARY the pager holds a single page, so only the avatar chosen earlier is
                // visible.
                focusedAvatarList.add(selectedAvatar);
                showAvatars(focusedAvatarList);
            } else {
                showAvatars(avatars);
            }
        }

        // Delete is offered only in FULL_EDIT and SUMMARY, and only when the profile allows
        // deletion.
        boolean showDelete = (profile != null && profile.isCanDelete());
        switch (currentStep) {
            case FULL_EDIT:
                avatarPager.setVisibility(View.VISIBLE);
                aliasButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
                hintText.setVisibility(View.VISIBLE);
                selectionOverlay.setVisibility(View.VISIBLE);
                aliasLayout.setVisibility(View.GONE);
                // Coming back from alias editing puts focus on save. A redraw from onChanged has
                // previousStep equal to FULL_EDIT and gives the pager focus instead.
                if (previousStep == Step.ALIAS_EDIT || previousStep == Step.FULL_ALIAS_EDIT) {
                    saveButton.requestFocus();
                } else if (previousStep == Step.FULL_EDIT) {
                    // Posted so the focus request runs after the adapter reset done in showAvatars
                    // above.
                    avatarPager.post(() -> avatarPager.requestFocus());
                }
                break;
            case FULL_ALIAS_EDIT:
            case ALIAS_EDIT:
                hintText.setVisibility(View.VISIBLE);
                aliasLayout.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                avatarPager.setVisibility(View.GONE);
                selectionOverlay.setVisibility(View.GONE);
                aliasButton.setVisibility(View.GONE);
                break;
            case SUMMARY:
                avatarPager.setVisibility(View.VISIBLE);
                aliasButton.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                selectionOverlay.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
                aliasLayout.setVisibility(View.GONE);
                if (previousStep == Step.ALIAS_EDIT || previousStep == Step.FULL_ALIAS_EDIT) {
                    saveButton.requestFocus();
                } else if (previousStep == Step.AVATAR_ONLY || previousStep == Step.AVATAR_ONLY_FIRST_TIME) {
                    avatarPager.post(() -> avatarPager.requestFocus());
                }
                break;
            case AVATAR_ONLY_FIRST_TIME:
            case AVATAR_ONLY:
                hintText.setVisibility(View.VISIBLE);
                avatarPager.setVisibility(View.VISIBLE);
                selectionOverlay.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                aliasLayout.setVisibility(View.GONE);
                aliasButton.setVisibility(View.GONE);
                // The avatar-only steps always hand focus to the pager, since it is the only
                // interactive view they show.
                avatarPager.post(() -> avatarPager.requestFocus());
                break;
        }

        // Only the two alias steps open the keyboard; every other step hides it below.
        boolean showKeyboard = (step == Step.ALIAS_EDIT || step == Step.FULL_ALIAS_EDIT);

        InputMethodManager imm = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (showKeyboard) {
            // Pre-fills the field with the current alias and puts the cursor after it; an alias of
            // "Kid" places the cursor at index 3.
            String originalValue = profile.getAlias();
            aliasEditText.setText(originalValue);
            if (!StringUtils.isEmpty(originalValue)) {
                aliasEditText.setSelection(originalValue.length());
            }
            if (imm != null) {
                imm.showSoftInput(aliasEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            if (profile != null) {
                // Outside alias editing, the alias button shows the profile's alias.
                aliasButton.setText(profile.getAlias());
            }
            if (imm != null) {
                imm.hideSoftInputFromWindow(aliasEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Refills the pager with the given list, then selects the page whose id matches the profile's
     * avatar and writes that avatar back to the profile. With ids a, b, c and the profile on b,
     * page 1 is selected. With the profile on d, page 0 is selected and the profile's avatar
     * becomes a. An empty list leaves the profile's avatar unchanged.
     */
    private void showAvatars(List<Avatar> avatars) {

        // Makes the content, not the progress bar, visible whenever the pager is refilled.
        showProgress(false);

        //Clear the adapter and set it again so that the pager resets its state.
        AvatarPagerAdapter adapter = (AvatarPagerAdapter) avatarPager.getAdapter();
        avatarPager.setAdapter(null);
        adapter.setAvatars(avatars);
        avatarPager.setAdapter(adapter);

        //Select the indicated avatar
        String selectedAvatarId = profile.getAvatar().getAvatarId();
        int selectedAvatarIndex = 0;
        for (int i = 0; i < avatars.size(); i++) {
            Avatar avatar = avatars.get(i);
            if (StringUtils.equalsNullSafe(selectedAvatarId, avatar.getAvatarId())) {
                selectedAvatarIndex = i;
                break;
            }
        }
        if (avatars.size() > 0) {
            // false jumps straight to the page without the scroll animation.
            avatarPager.setCurrentItem(selectedAvatarIndex, false);
            profile.setAvatar(avatars.get(selectedAvatarIndex));
        }
    }

    /**
     * Shows a dialog built by ErrorHandler with a single OK button. For most errors OK only logs.
     * For a ProfileError the dialog shows that error's message under an error title, and OK
     * finishes the activity.
     */
    private void showError(Throwable error) {
        showProgress(false);
        ActionItem.ActionItemBuilder dialogBuilder = new ActionItem.ActionItemBuilder();
        ErrorHandler.populateActionItem(dialogBuilder, error, requireContext());
        ActionItem dialogItem = dialogBuilder.build();

        List<String> buttonLabels = new ArrayList<>();
        List<View.OnClickListener> buttonActions = new ArrayList<>();
        buttonLabels.add(getString(StringRes.ok));
        buttonActions.add(view -> timber.log.Timber.v("Action failed, ignoring"));

        if (error instanceof ProfileError) {
            dialogItem.setLabel(((ProfileError) error).getErrorMessage());
            dialogItem.setKey(getString(StringRes.error_occurred_alert_title));
            // Clearing and then adding swaps the logging action for finishClickListener, so the
            // single OK label still pairs with a single action.
            buttonActions.clear();
            buttonActions.add(finishClickListener);
        }

        MessageDialogFragment.show(requireFragmentManager(),
                dialogItem.getKey(),
                dialogItem.getLabel().toString(),
                buttonLabels,
                buttonActions,
                error);
    }

    private void showProgress(boolean show) {
        // INVISIBLE rather than GONE keeps both views' layout space, so switching between them
        // does not shift the layout.
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        contentGroup.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Observes state for the view's lifetime, reads the profile from the intent, keeps a clone for
     * deletion, picks the first step and starts loading. The field profile is still null during
     * this first setStep, so its null checks skip the pager and alias updates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ProfileEditViewModel.class);
        viewModel.getState().observe(getViewLifecycleOwner(), this);

        Profile profile = (Profile) requireActivity().getIntent().getSerializableExtra("arg_profile");
        if (profile == null) {
            throw new RuntimeException("Profile is empty...");
        }
        try {
            // originalProfile keeps the values from before editing; the delete flow uses it while
            // profile collects edits. If cloning throws, the trace is printed and originalProfile
            // stays null.
            originalProfile = (Profile) profile.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        Step startStep;
        // A profile with no id, or one forced to edit that cannot be deleted, starts with the
        // first-time avatar choice. An id with forceEdit false starts at FULL_EDIT.
        if (StringUtils.isEmpty(profile.getId()) || (profile.isForceEdit() && !profile.isCanDelete())) {
            startStep = Step.AVATAR_ONLY_FIRST_TIME;
        } else {
            startStep = Step.FULL_EDIT;
        }
        setStep(startStep);

        // Avatars load after the first step is set; the states the view model publishes then reach
        // onChanged.
        viewModel.loadAvatars(profile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the delete button uses, and ProfileDeleteActivity returns
        // RESULT_OK only when the user confirms.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            viewModel.deleteProfile(originalProfile);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View content = inflater.inflate(LayoutRes.fragment_tv_profile_edit, container, false);
        contentGroup = content.findViewById(IdRes.profile_edit_main_content_group);
        saveButton = content.findViewById(IdRes.profile_edit_save_button);
        deleteButton = content.findViewById(IdRes.profile_edit_delete_button);
        hintText = content.findViewById(IdRes.profile_edit_hint_text_view);
        aliasEditText = content.findViewById(IdRes.profile_edit_alias_text_view);
        aliasLayout = content.findViewById(IdRes.profile_edit_alias_layout);
        progressBar = content.findViewById(IdRes.profile_edit_progress_bar);
        avatarPager = content.findViewById(IdRes.profile_edit_avatars);
        selectionOverlay = content.findViewById(IdRes.profile_edit_selection_overlay);

        aliasButton = content.findViewById(IdRes.profile_edit_alias_button);

        saveButton.setOnClickListener(view -> {
            // Saves the working profile as it stands, whatever the current step.
            viewModel.saveProfile(profile);
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Save", "Profile Edit");
        });
        saveButton.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                showSaveHint();
            }
        });
        deleteButton.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                showDeleteHint();
            }
        });
        aliasEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                showAliasHint();
            }
        });
        aliasEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        aliasEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                //we ignore the result here because the alias layout will be marked as
                //error accordingly by the logic in saveAlias()
                boolean saved = saveAlias();
                if (saved) {

                }
            }
            return false;
        });
        aliasEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                aliasLayout.setError(null);
            }
        });
        aliasEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on both key down and key up, so the field handles it instead of
                // the activity; only the key-up event leaves alias editing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        hideKeyboard();
                    }
                    return true;
                }
                return false;
            }
        });
        aliasButton.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                showAliasHint();
            }
        });
        deleteButton.setOnClickListener(view -> {
            // Passes the unedited copy, so the confirmation shows the stored alias and avatar
            // rather than unsaved changes.
            startActivityForResult(ProfileDeleteActivity.createIntent(requireContext(), originalProfile), 1);
        });

        //Keep up to five avatar pages on each side of the current one loaded
        avatarPager.setOffscreenPageLimit(5);
        AvatarPagerAdapter adapter = new AvatarPagerAdapter();
        // Focus on any avatar page also fades the selection overlay with the same animation and
        // refreshes the hint.
        adapter.setOnItemFocusChangeListener((view, hasFocus) -> {
            timber.log.Timber.v("ViewPager has focus: %s", hasFocus);
            AvatarPagerAdapter.animateFocus(selectionOverlay, hasFocus);
            if (hasFocus) {
                updateAvatarHint();
            }
        });
        // AVATAR_ONLY_FIRST_TIME stores the current page's avatar and opens alias entry.
        // AVATAR_ONLY returns to SUMMARY, and SUMMARY opens AVATAR_ONLY to change the choice. In
        // the full-edit steps a click does nothing.
        adapter.setOnItemClickListener(view -> {
            if (currentStep == Step.AVATAR_ONLY_FIRST_TIME) {
                onAvatarSelected(avatarPager.getCurrentItem());
                setStep(Step.ALIAS_EDIT);
            } else if (currentStep == Step.AVATAR_ONLY) {
                setStep(Step.SUMMARY);
            } else if (currentStep == Step.SUMMARY) {
                setStep(Step.AVATAR_ONLY);
            }
        });
        avatarPager.setAdapter(adapter);
        avatarPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Scrolling alone changes the profile's avatar in every step, not only on click.
                onAvatarSelected(position);
            }
        });
        aliasButton.setOnClickListener(view -> {
            AppComponents.getAppManager().getAnalytics().trackEvent("", "Edit", "Profile Alias Edit");
            // From SUMMARY the alias is edited in ALIAS_EDIT, which returns to SUMMARY. From any
            // other step, FULL_ALIAS_EDIT is used, which returns to FULL_EDIT.
            setStep(currentStep == Step.SUMMARY ? Step.ALIAS_EDIT : Step.FULL_ALIAS_EDIT);
        });

        return content;
    }

    /**
     * Each state replaces the working profile and avatar list first, even a loading or error
     * state. The checks then run in order: loading shows progress and stops, an error shows the
     * dialog, and a null profile with no error finishes the activity with RESULT_OK. Otherwise the
     * current step is redrawn with the new data.
     */
    @Override
    public void onChanged(ProfileEditState state) {
        profile = state.getProfile();
        avatars = state.getAvatars();

        if (state.isLoading()) {
            showProgress(true);
            return;
        }

        Throwable error = state.getError();
        if (error != null) {
            showError(error);
            return;
        }
        if (profile == null) {
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
            return;
        }

        setStep(currentStep);
        aliasButton.setText(profile.getAlias());
        if (!state.isLoading()) {
            avatarPager.requestFocus();
        }
    }

    public void updateAvatarHint() {
        // Avatar-only steps ask the user to choose an avatar; the others ask them to edit it.
        hintText.setText(currentStep == Step.AVATAR_ONLY_FIRST_TIME || currentStep == Step.AVATAR_ONLY
                ? StringRes.profile_choose_your_avatar
                : StringRes.profile_edit_your_avatar);
    }

    public void showDeleteHint() {
        hintText.setText(StringRes.profile_hint_delete);
    }

    public void showAliasHint() {
        // && binds tighter than ||, so the enter-name hint is used for new profiles and for
        // forced, non-deletable ones.
        boolean enterName = (profile != null && profile.isNew() || (profile != null && profile.isForceEdit() && !profile.isCanDelete()));
        hintText.setText(enterName
                ? StringRes.profile_hint_enter_your_name
                : StringRes.profile_hint_edit_your_name);
    }

    public void showSaveHint() {
        // Focus on save in SUMMARY shows the create hint; other steps show the save hint.
        hintText.setText(currentStep == Step.SUMMARY
                ? StringRes.profile_hint_create
                : StringRes.profile_hint_save);
    }

    public void onAvatarSelected(int position) {
        // Indexes the avatars field, not the pager adapter's own list, so the page position must
        // line up with that list.
        Avatar avatar = avatars.get(position);
        timber.log.Timber.v("Avatar selected: %s", avatar);
        profile.setAvatar(avatar);
    }

    /**
     * AVATAR_ONLY_FIRST_TIME, ALIAS_EDIT, SUMMARY and AVATAR_ONLY are reached through the
     * first-time path; FULL_EDIT and FULL_ALIAS_EDIT are used for existing profiles.
     */
    public enum Step {
        AVATAR_ONLY_FIRST_TIME,
        AVATAR_ONLY,
        ALIAS_EDIT,
        SUMMARY,
        FULL_EDIT,
        FULL_ALIAS_EDIT
    }

    /**
     * Used as the OK action for ProfileError dialogs; requireActivity is called only on click, not
     * at construction.
     */
    private View.OnClickListener finishClickListener = view -> requireActivity().finish();
}
