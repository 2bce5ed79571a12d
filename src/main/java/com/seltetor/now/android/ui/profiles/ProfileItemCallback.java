/*
 * Compares profiles for DiffUtil. The same id means the same row. Contents match only when the id,
 * the alias and the avatar contents all match, with the avatar contents judged by
 * AvatarItemCallback.
 */
package com.seltetor.now.android.ui.profiles;

import androidx.recyclerview.widget.DiffUtil;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.profiles.Profile;

/**
 * Implementation of {@link DiffUtil.ItemCallback} for profiles
 */
public class ProfileItemCallback extends DiffUtil.ItemCallback<Profile> {

    /**
     * Delegate for checking the avatar contents
     */
    private AvatarItemCallback avatarCallback = new AvatarItemCallback();

    @Override
    public boolean areContentsTheSame(Profile oldItem, Profile newItem) {
        if (!StringUtils.equalsNullSafe(oldItem.getId(), newItem.getId())) return false;
        if (!StringUtils.equalsNullSafe(oldItem.getAlias(), newItem.getAlias())) return false;
        // The delegate reads each avatar's id, uri and tags, so both profiles must hold a non-null
        // avatar when this runs.
        return avatarCallback.areContentsTheSame(oldItem.getAvatar(),
                newItem.getAvatar());
    }

    @Override
    public boolean areItemsTheSame(Profile oldItem, Profile newItem) {
        return StringUtils.equalsNullSafe(oldItem.getId(), newItem.getId());
    }
}
