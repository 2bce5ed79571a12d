/*
 * Wraps the "more like this" layout, whose root view is itself a RecyclerView. Because of that,
 * bind needs no lookup and exposes the same object as both root and list. inflate builds the
 * layout, attaches it if asked and then binds it.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.mobile.LayoutIds;

public final class MoreLikeThisFragmentBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private MoreLikeThisFragmentBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreLikeThisFragmentBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at run time, so a null root fails here, naming rootView,
    // instead of at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is itself the list.
    RecyclerView recyclerView = (RecyclerView) rootView;

    // Throws ClassCastException if the layout's root is not a RecyclerView.
    return new MoreLikeThisFragmentBinding((RecyclerView) rootView, recyclerView);
  }

  @NonNull
  public static MoreLikeThisFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the inflated root; with attach set to true,
    // LayoutInflater would return the parent instead. parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(LayoutIds.more_like_this_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
