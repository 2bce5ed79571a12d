/*
 * Displays profiles as a TV list of avatar and alias items, on a diffing list adapter that is
 * given ProfileItemCallback. Each view holder reports clicks and focus gains on its avatar and
 * edit icon to the adapter's item callbacks, tagged with a ProfileAction, and scales the focused
 * icon with a short animation. Binding treats the item at the adapter's selected index as
 * selected: its text uses the active color, its avatar and edit icon are fully opaque, and its
 * alias is enlarged. A profile whose isNew() is true is shown as the add entry, with a fixed
 * drawable and no edit icon.
 */
package com.seltetor.now.android.ui.leanback.profiles;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.ui.leanback.ColorRes;
import com.seltetor.now.android.ui.leanback.DrawableRes;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.ui.profiles.ProfileItemCallback;
import com.seltetor.now.android.ui.selection.DiffListAdapter;
import com.seltetor.now.android.ui.selection.ItemCallbacks;

public class ProfileAdapter extends DiffListAdapter<Profile, ProfileAdapter.ProfileViewHolder> {

    /**
     * The base adapter receives ProfileItemCallback, which it uses to compare profiles between
     * submitted lists.
     */
    ProfileAdapter() {
        super(new ProfileItemCallback());
    }

    /**
     * Builds the entry that ProfileSelectionFragment appends for adding a profile: every field is
     * null or false, and its Avatar holds three nulls.
     */
    public static Profile createNewProfile(Context context) {
        return new Profile(null,null, new Avatar(null, null, null), false,false);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        // A row counts as selected only when its position equals the selected index, so with index
        // 2 only position 2 binds as selected.
        holder.bind(getItem(position), getSelectedIndex() == position, position);
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        timber.log.Timber.v("onCreateViewHolder");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutRes.tv_profile, parent, false);

        // Each holder gets the adapter's item callbacks, which carry its clicks and focus gains
        // out of the holder.
        return new ProfileViewHolder(view, getItemCallbacks());
    }

    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        public enum ProfileAction {
            SELECT,
            EDIT
        }

        /**
         * Returns the profile from the latest bind, or null before the first bind.
         */
        public Profile getProfile() {
            return profile;
        }

        private Profile profile;

        private ImageView avatarView;
        private TextView aliasView;
        private ImageView editView;

        /**
         * Listeners pass the holder itself, so receivers read the current profile through
         * getProfile rather than a value captured here.
         */
        ProfileViewHolder(View itemView, ItemCallbacks<ProfileViewHolder> callbacks) {
            super(itemView);
            avatarView = itemView.findViewById(IdRes.profile_item_avatar_image_view);
            aliasView = itemView.findViewById(IdRes.profile_item_alias_text_view);
            editView = itemView.findViewById(IdRes.profile_item_edit_image_view);

            avatarView.setOnClickListener(view -> {
                AppComponents.getAppManager().getAnalyticsTracker().trackEvent("", "Select Profile", "Profile Edit");
                callbacks.onClick(this, ProfileAction.SELECT);
            });
            avatarView.setOnFocusChangeListener((v, hasFocus) -> {
                scaleView(avatarView, hasFocus);
                if(hasFocus) {
                    callbacks.onFocus(this, ProfileAction.SELECT);
                }
            });
            editView.setOnClickListener(view -> {
                AppComponents.getAppManager().getAnalyticsTracker().trackEvent("", "Edit", "Profile Edit");
                callbacks.onClick(this, ProfileAction.EDIT);
            });
            editView.setOnFocusChangeListener((v, hasFocus) -> {
                scaleView(editView, hasFocus);
                if(hasFocus) {
                    callbacks.onFocus(this, ProfileAction.EDIT);
                }
            });
        }

        /**
         * Animates from the view's current scale to 1.3 when scale is true, or back to 1.0, so an
         * interrupted animation continues from where it stopped.
         */
        private void scaleView(View view, boolean scale) {
            timber.log.Timber.v("scale view %s, isSelected: %s, view: %s", getAdapterPosition(), scale, view);
            float scaleTo = scale ? 1.3f : 1.0f;

            ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleTo),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleTo));
            scaleAnim.setInterpolator(new DecelerateInterpolator(3));
            // Auto-cancel stops a running animator on the same view and properties, so quick focus
            // in and out does not leave two animators competing.
            scaleAnim.setAutoCancel(true);
            scaleAnim.start();
        }

        /**
         * Scales the alias to 1.3 and lifts it 20 pixels when selected, or returns it to scale 1.0
         * and no offset.
         */
        private void scaleText(boolean scale) {
            timber.log.Timber.v("scaleText %s, isSelected: %s", getAdapterPosition(), scale);
            float scaleTo = scale ? 1.3f : 1.0f;
            float translationY = scale ? -20 : 0;

            PropertyValuesHolder scaleAnimX = PropertyValuesHolder.ofFloat(View.SCALE_X, scaleTo);
            PropertyValuesHolder scaleAnimY = PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleTo);
            PropertyValuesHolder translateAnimY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationY);

            ObjectAnimator scaleAnim =
                ObjectAnimator.ofPropertyValuesHolder(
                    aliasView,
                    scaleAnimX,
                    scaleAnimY,
                    translateAnimY);
            scaleAnim.setInterpolator(new DecelerateInterpolator(3));
            scaleAnim.setAutoCancel(true);
            scaleAnim.start();
        }

        void bind(Profile profile, boolean isSelected, int position) {
            timber.log.Timber.v("bind: %s, isSelected: %s", position, isSelected);
            // Computed before this.profile is replaced, because it compares the old avatar URI
            // with the new one. The first bind always counts as a change, and rebinding the same
            // avatar URI skips the Glide reload.
            boolean updateProfileAvatar = this.profile == null || !StringUtils.equalsNullSafe(
                profile.getAvatar().getUri(),
                this.profile.getAvatar().getUri());
            this.profile = profile;

            editView.setVisibility(profile.isNew() ? View.GONE : View.VISIBLE);
            aliasView.setText(profile.isNew() ? itemView.getResources().getString(StringRes.profile_selection_add_profile) : profile.getAlias());

            aliasView.setTextColor(itemView.getResources().getColor(isSelected ? ColorRes.android_tv_text_color : ColorRes.android_tv_text_color_inactive));
            if(profile.isNew()) {
                avatarView.setImageResource(DrawableRes.ic_add_profile_avatar);
            } else if(updateProfileAvatar) {
                timber.log.Timber.v("updating image for: %s", position);
                // The placeholder shows while loading, and dontAnimate makes the image appear
                // without a fade.
                GlideAccessor.getForView(itemView)
                    .load(profile.getAvatar().getUri())
                    .placeholder(DrawableRes.avatar_placeholder)
                    .dontAnimate()
                    .into(avatarView);
            } else {
                timber.log.Timber.v("No need to update image - same as before");
            }

            //Clean up the state
            editView.setAlpha(isSelected ? 1.0f : 0.0f);
            // Alpha is set on every bind because a recycled holder keeps its previous item's
            // alpha; an unselected row's edit icon stays VISIBLE but fully transparent.
            avatarView.setAlpha(isSelected ? 1.0f : 0.5f);

            // Only unselected rows are forced back to scale 1.0; a selected row's icon scale is
            // left to the focus listeners.
            if(!isSelected) {
                scaleView(editView, false);
                scaleView(avatarView, false);
            }

            // The alias animation runs in both directions, so it also resets a row that has lost
            // selection.
            scaleText(isSelected);
        }
    }
}
