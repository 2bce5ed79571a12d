/*
 * Shows avatar images in a list and highlights the one at the adapter's selected index with full
 * opacity and a larger scale. A tap passes only the holder to the shared item callbacks, with a
 * null item. The receiver reads the avatar from the holder through getAvatar.
 */
package com.seltetor.now.android.ui.mobile.profiles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.profiles.AvatarItemCallback;
import com.seltetor.now.android.ui.selection.ItemCallbacks;
import com.seltetor.now.android.ui.selection.DiffListAdapter;

public class AvatarAdapter extends DiffListAdapter<Avatar, AvatarAdapter.AvatarViewHolder> {

    public AvatarAdapter() {
        super(new AvatarItemCallback());
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        // The active state comes from comparing this position with DiffListAdapter's selected
        // index.
        holder.bind(getItem(position), getSelectedIndex() == position);
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.mobile_avatar_item, parent, false);
        return new AvatarViewHolder(view, getItemCallbacks());
    }

    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        private Avatar avatar;
        private ImageView avatarView;

        AvatarViewHolder(View itemView, ItemCallbacks<AvatarViewHolder> listener) {
            super(itemView);
            avatarView = itemView.findViewById(Ids.selection_profile_avatar);
            // The item argument is null, so receivers must read the avatar from the holder.
            avatarView.setOnClickListener(v -> listener.onClick(this, null));
        }

        /**
         * Animates from the view's current scale, so toggling the active state eases between 1.0
         * and 1.2 over 200 ms instead of jumping.
         */
        private void animateScale(final View view, final boolean active) {
            float scale = active ? 1.2F : 1.0F;

            view.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(200)
                    .start();
        }


        void bind(final Avatar avatar, boolean active) {
            this.avatar = avatar;
            GlideAccessor.getForView(itemView)
                    .load(this.avatar.getUri())
                    .into(avatarView);

            // Inactive avatars are drawn at half opacity, the active one at full opacity.
            avatarView.setAlpha(active ? 1.0F : 0.5F);

            animateScale(avatarView, active);
        }

        Avatar getAvatar() {
            return avatar;
        }
    }
}
