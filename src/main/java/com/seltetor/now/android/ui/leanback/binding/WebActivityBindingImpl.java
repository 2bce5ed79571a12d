/*
 * Concrete binding for the web activity layout. It finds the root and the WebView by id, stores a
 * view model without applying it, and its binding pass only clears the pending flag. Every pass
 * does the same work, because no view depends on the stored variable.
 */
package com.seltetor.now.android.ui.leanback.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LeanbackViewModel;
import com.seltetor.now.android.ui.leanback.BR;

public class WebActivityBindingImpl extends WebActivityBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // The WebView has no binding expression, so it is found by its id into slot 1.
    sViewsWithIds.put(IdRes.web_view, 1);
  }

  private final ConstraintLayout mboundView0;

  private long mDirtyFlags = -1L;
  public WebActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Two slots: the root layout and the WebView.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private  WebActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
            , (android.webkit.WebView) bindings[1]
    );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);

    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    // No view depends on any variable, so a pass only clears the pending flag.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }


  // The layout binds nothing from the view model
  @Override
  public void setViewModel(LeanbackViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      setViewModel((LeanbackViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Marks a pass as pending. hasPendingBindings returns true until executeBindings clears it.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    // No observable fields are registered.
    return false;
  }
}
