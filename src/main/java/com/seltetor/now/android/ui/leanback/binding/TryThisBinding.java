/*
 * Abstract binding for a layout with three text views and a view model holding LiveData strings.
 * The constructor receives seven views but keeps only the three text views as fields. The Impl
 * subclass observes the view model's LiveData and writes text both ways.
 */
package com.seltetor.now.android.ui.leanback.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.leanback.customViews.CarouselRecyclerView;
import com.seltetor.now.android.viewmodels.AutoPlayNextEpisodeViewModel;

public abstract class TryThisBinding extends ViewDataBinding {
  public final TextView description;

  public final TextView subtitle;

  public final TextView title;

  /**
   * Read by the subclass at each binding pass and in its text-change listeners.
   */
  protected AutoPlayNextEpisodeViewModel mViewModel;

  protected TryThisBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CarouselRecyclerView crTryThis, FrameLayout frItemLisContainer, RecyclerView tryThisRv,
      TextView description, TextView subtitle, TextView title, TextView tvTryThis) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.subtitle = subtitle;
    this.title = title;
  }

  public abstract void setViewModel(AutoPlayNextEpisodeViewModel viewModel);

  public AutoPlayNextEpisodeViewModel getViewModel() {
    return mViewModel;
  }
}
