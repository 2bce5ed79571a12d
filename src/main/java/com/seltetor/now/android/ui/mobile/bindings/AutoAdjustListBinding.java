/*
 * Declares the binding contract for a layout driven by a ChannelsViewModel. Subclasses implement
 * setViewModel, and getViewModel returns whatever they stored in mViewModel, which is null until
 * then.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.customviews.AutoAdjustRecyclerView;
import com.seltetor.now.android.viewmodels.ChannelsViewModel;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public abstract class AutoAdjustListBinding extends ViewDataBinding {
  protected AutoAdjustListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View editorialErrorScreen, View editorialRetryScreen,
      CircularProgressBar progressBarChannelEpg, CircularProgressBar progressBarPrompt,
      RecyclerView rvChannelHeader, AutoAdjustRecyclerView rvEpgItems) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(ChannelsViewModel viewModel);

  /**
   * Read by getViewModel and written by subclasses.
   */
  protected ChannelsViewModel mViewModel;

  public ChannelsViewModel getViewModel() {
    return mViewModel;
  }
}
