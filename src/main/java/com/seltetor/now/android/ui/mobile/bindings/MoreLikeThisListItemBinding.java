/*
 * Binds a list item made of a FrameLayout root and a poster image. bind finds the poster by id or
 * throws with the missing id's resource name. inflate creates the item, adds it to the parent if
 * asked, then binds it.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;

public final class MoreLikeThisListItemBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView poster;

  private MoreLikeThisListItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView poster) {
    this.rootView = rootView;
    this.poster = poster;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreLikeThisListItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // With a single required view, the block can break out only at the poster lookup, so id always
    // names the poster on failure.
    missingId: {
      id = Ids.more_like_this_list_item_poster;
      ImageView poster = rootView.findViewById(id);
      if (poster == null) {
        break missingId;
      }

      // Casts the root to FrameLayout; any other root type throws ClassCastException.
      return new MoreLikeThisListItemBinding((FrameLayout) rootView, poster);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MoreLikeThisListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so bind sees the item itself rather than the parent;
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(LayoutIds.more_like_this_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
