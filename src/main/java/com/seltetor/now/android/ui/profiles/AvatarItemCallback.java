/*
 * Tells DiffUtil that two avatars are the same entry when their ids match. They need no rebind
 * when their id and uri match and their tags form the same set. The ids and uris are compared with
 * StringUtils.equalsNullSafe.
 */
package com.seltetor.now.android.ui.profiles;

import androidx.recyclerview.widget.DiffUtil;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.profiles.Avatar;

import java.util.HashSet;
import java.util.Set;

public class AvatarItemCallback extends DiffUtil.ItemCallback<Avatar> {
    @Override
    public boolean areContentsTheSame(Avatar oldItem, Avatar newItem) {
        if (!StringUtils.equalsNullSafe(oldItem.getAvatarId(), newItem.getAvatarId())) return false;
        if (!StringUtils.equalsNullSafe(oldItem.getUri(), newItem.getUri())) return false;
        // Tags are compared as sets, so order and duplicates are ignored: [a, b, a] and [b, a]
        // count as equal. Equal size plus containsAll amounts to set equality.
        Set<String> oldTags = new HashSet<>(oldItem.getTags());
        Set<String> newTags = new HashSet<>(newItem.getTags());
        return oldTags.size() == newTags.size() && oldTags.containsAll(newTags);
    }

    @Override
    public boolean areItemsTheSame(Avatar oldItem, Avatar newItem) {
        return StringUtils.equalsNullSafe(oldItem.getAvatarId(), newItem.getAvatarId());
    }
}
