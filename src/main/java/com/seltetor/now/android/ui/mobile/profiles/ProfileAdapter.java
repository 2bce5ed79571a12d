/*
 * Feeds a RecyclerView with profiles through the DiffListAdapter base, which diffs submitted lists
 * with a ProfileItemCallback and keeps a selected index. onCreateViewHolder inflates a grid or
 * linear row layout depending on the gridMode fixed at construction. onBindViewHolder hands each
 * holder its profile, whether it sits at the selected index, the adapter's current edit mode and
 * the alpha flag. The holder draws the alias, avatar, edit overlay and dimming from those values,
 * and turns avatar taps into a ProfileAction, SELECT outside edit mode and EDIT inside it. A
 * profile whose isNew() is true is drawn as the add tile.
 */
package com.seltetor.now.android.ui.mobile.profiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.profiles.ProfileItemCallback;
import com.seltetor.now.android.ui.selection.DiffListAdapter;
import com.seltetor.now.android.ui.selection.ItemCallbacks;

public class ProfileAdapter extends DiffListAdapter<Profile, ProfileAdapter.ProfileViewHolder> {

    /**
     * Holders read this only when they are bound, so changing it goes through setEditMode, which
     * rebinds every row.
     */
    private boolean editMode = false;
    private boolean gridMode;
    /**
     * When false, bind never sets view alpha, so rows keep the alpha already on their views.
     */
    private boolean alphaEffectsEnabled;

    public ProfileAdapter(final boolean gridMode) {
        super(new ProfileItemCallback());
        this.gridMode = gridMode;
        this.alphaEffectsEnabled = false;
    }

    public ProfileAdapter(final boolean gridMode, final boolean alphaEffectsEnabled) {
        super(new ProfileItemCallback());
        this.gridMode = gridMode;
        this.alphaEffectsEnabled = alphaEffectsEnabled;
    }

    // Placeholder item shown as "Add Profile"
    public static Profile createAddProfileItem() {
        // Built from null values and a null-filled Avatar; bind treats it as the add tile only
        // through isNew(), not by identity.
        return new Profile(null, null, new Avatar(null, null, null), false, false);
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        timber.log.Timber.v("onCreateViewHolder");
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType is not consulted, so every holder of one adapter uses the same layout.
        int layoutId = gridMode ? LayoutIds.mobile_profile_grid : LayoutIds.mobile_profile_linear;
        View profileView = inflater.inflate(layoutId, parent, false);
        // getItemCallbacks() comes from the base adapter and is what each holder uses to report
        // avatar taps.
        return new ProfileViewHolder(profileView, getItemCallbacks());
    }

    public void setEditMode(boolean editMode) {
        // Compared before assigning, so a repeated call with the same value costs no full rebind.
        boolean changed = this.editMode != editMode;
        this.editMode = editMode;
        if (changed) {
            // Every row must rebind because the edit overlay, the click action and each holder's
            // edit flag are only set in bind.
            notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        Profile profile = getItem(position);
        // Selection is by position: with alpha effects on, only the row at the base adapter's
        // selected index (and the add tile) stays fully opaque.
        boolean isSelected = position == getSelectedIndex();
        holder.bind(profile, isSelected, position, editMode, alphaEffectsEnabled);
    }

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        /**
         * Last profile bound here; the next bind compares its avatar URI to decide on a reload,
         * and getProfile hands it to the selection listener.
         */
        private Profile profile;
        /**
         * Copied from the adapter in bind and read by the click lambdas at tap time, so a tap
         * after a mode change and rebind reports the new mode.
         */
        private boolean editMode = false;
        private ImageView avatarImageView;
        private ImageView editOverlayImageView;
        private TextView aliasTextView;
        private ItemCallbacks<ProfileViewHolder> listener;

        ProfileViewHolder(View profileView, ItemCallbacks<ProfileViewHolder> listener) {
            super(profileView);

            this.listener = listener;

            avatarImageView = profileView.findViewById(Ids.profile_item_avatar_image_view);
            editOverlayImageView = profileView.findViewById(Ids.profile_item_edit_button_overlay_image_view);

            aliasTextView = profileView.findViewById(Ids.profile_item_alias_text_view);
        }

        void bind(Profile profile, boolean isSelected, int adapterPosition, boolean editMode, boolean alphaEffectsEnabled) {
            timber.log.Timber.v("bind: %s, isSelected: %s", adapterPosition, isSelected);

            // A recycled holder bound again with the same avatar URI skips the Glide load; for
            // example a rebind after an edit mode toggle keeps the URI and leaves the image as is.
            // A first bind (profile still null) always loads.
            boolean shouldUpdateAvatarImage = this.profile == null || !StringUtils.equalsNullSafe(profile.getAvatar().getUri(), this.profile.getAvatar().getUri());
            this.profile = profile;
            this.editMode = editMode;

            // For a new profile the label comes from string resources rather than getAlias().
            aliasTextView.setText(profile.isNew() ? itemView.getResources().getString(Strings.profile_selection_add_profile) : profile.getAlias());

            if (profile.isNew()) {
                avatarImageView.setImageResource(Drawables.ic_add_profile_avatar);
            } else {
                if (shouldUpdateAvatarImage) {
                    timber.log.Timber.v("updating image for: %s", adapterPosition);
                    // Glide loads the avatar URI, shows the placeholder drawable if loading fails,
                    // and crops the image to a circle.
                    com.seltetor.now.android.config.GlideAccessor.getForView(itemView).load(profile.getAvatar().getUri()).error(Drawables.avatar_placeholder).optionalCircleCrop().into(avatarImageView);
                } else {
                    timber.log.Timber.v("No need to update image - same as before");
                }
            }

            // The add tile never shows the edit overlay, even in edit mode.
            editOverlayImageView.setVisibility(editMode && !profile.isNew() ? View.VISIBLE : View.GONE);

            if (alphaEffectsEnabled) {
                // Unselected real profiles are dimmed to 0.6; the selected row and the add tile
                // stay at 1.0.
                avatarImageView.setAlpha(isSelected || profile.isNew() ? 1.0f : 0.6f);
                aliasTextView.setAlpha(isSelected || profile.isNew() ? 1.0f : 0.6f);
            }

            if (profile.isNew()) {
                // The placeholder goes straight to the selection listener instead of through
                // ItemCallbacks.onClick.
                avatarImageView.setOnClickListener(view -> {
                    timber.log.Timber.v("Skipping 'Add Profile' selectable handling");
                    // Tracked as "Create Profile", with the screen label taken from the edit flag
                    // read at tap time.
                    AppComponents.getAppManager().getAnalytics().trackEvent("", "Create Profile", this.editMode ? "Profile Edit" : "Profile Selection");
                    // In ProfileSelectionFragment both SELECT and EDIT on the add tile open the
                    // profile editor.
                    listener.getListener().onClicked(this, this.editMode ? ProfileAction.EDIT : ProfileAction.SELECT);
                });
            } else {
                avatarImageView.setOnClickListener((view -> {
                    AppComponents.getAppManager().getAnalytics().trackEvent("", this.editMode ? "Edit" : "Select Profile", this.editMode ? "Profile Edit" : "Profile Selection");
                    // Real profiles pass the action as the data argument of ItemCallbacks.onClick.
                    listener.onClick(this, this.editMode ? ProfileAction.EDIT : ProfileAction.SELECT);
                }));
            }
        }

        public Profile getProfile() {
            // Null until the holder is first bound.
            return profile;
        }

        /**
         * Passed as the data argument of onClicked. Edit mode sends EDIT and otherwise SELECT
         * is sent.
         */
        public enum ProfileAction {
            SELECT,
            EDIT
        }
    }

}
