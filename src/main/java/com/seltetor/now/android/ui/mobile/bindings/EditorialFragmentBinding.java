/*
 * Abstract binding for an editorial screen with loading and retry views and a RecyclerView of
 * lists. Subclasses decide how setViewModel handles a CardListViewModel.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.viewmodels.cardlist.CardListViewModel;

public abstract class EditorialFragmentBinding extends ViewDataBinding {
  protected EditorialFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View editorialLoading, View editorialRetryScreen, RecyclerView rvLists) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(CardListViewModel viewModel);
}
