/*
 * Wraps a layout whose root view is itself the RecyclerView. As a result, getRoot and the
 * recyclerView field refer to the same object, and both inflate and bind end in the private
 * constructor.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class EpisodesFragmentBinding {

  private final RecyclerView rootView;

  public final RecyclerView recyclerView;

  private EpisodesFragmentBinding(RecyclerView rootView,
                                  RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  public RecyclerView getRoot() {
    return rootView;
  }

  public static EpisodesFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the parent can still supply its layout params, then added
    // by hand only when asked. With attachToParent true, parent must not be null.
    View root = inflater.inflate(com.seltetor.now.android.ui.mobile.LayoutIds.episodes_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EpisodesFragmentBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a RecyclerView.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new EpisodesFragmentBinding((RecyclerView) rootView, recyclerView);
  }
}
