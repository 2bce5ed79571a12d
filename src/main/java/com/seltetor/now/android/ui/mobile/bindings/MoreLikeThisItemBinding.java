/*
 * Binds one "more like this" row by finding its item list and rank-name text under a
 * ConstraintLayout root. bind checks each required view in turn and stops at the first one
 * missing, reporting its resource name in a NullPointerException. inflate creates the row,
 * attaches it to the parent if asked, then binds it.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;

public final class MoreLikeThisItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView editorialItemList;

  @NonNull
  public final TextView editorialRankName;

  private MoreLikeThisItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView editorialItemList, @NonNull TextView editorialRankName) {
    this.rootView = rootView;
    this.editorialItemList = editorialItemList;
    this.editorialRankName = editorialRankName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreLikeThisItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Breaking out of this labeled block skips the return and reaches the error path with id still
    // naming the view that was not found.
    missingId: {
      id = Ids.editorial_item_list_recyclerview;
      // findViewById searches the root and all of its descendants.
      RecyclerView editorialItemList = rootView.findViewById(id);
      if (editorialItemList == null) {
        break missingId;
      }

      id = Ids.editorial_rank_name;
      TextView editorialRankName = rootView.findViewById(id);
      if (editorialRankName == null) {
        break missingId;
      }

      // Reached only when both views exist; a root that is not a ConstraintLayout makes the cast
      // throw.
      return new MoreLikeThisItemBinding((ConstraintLayout) rootView, editorialItemList,
          editorialRankName);
    }
    // getResourceName throws Resources.NotFoundException if id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MoreLikeThisItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the row itself; attaching afterwards needs a non-null
    // parent.
    View root = inflater.inflate(LayoutIds.more_like_this_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
