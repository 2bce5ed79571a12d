/*
 * Abstract binding for a layout that holds a WebView. It exposes the WebView as a field and stores
 * a view model that the Impl subclass keeps without binding it to any view. inflate builds the web
 * activity layout with no parent.
 */
package com.seltetor.now.android.ui.leanback.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.LeanbackViewModel;

public abstract class WebActivityBinding extends ViewDataBinding {
  public final WebView webView;

  protected WebActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webView = webView;
  }

  /**
   * Stored for callers. The layout reads nothing from it.
   */
  protected LeanbackViewModel mViewModel;

  public abstract void setViewModel(LeanbackViewModel viewModel);

  public LeanbackViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default binding component and delegates to the two-argument form.
   */
  public static WebActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WebActivityBinding inflate(LayoutInflater inflater,
      Object component) {
    // The root is not attached to a parent, so the caller must add it, for example as the
    // activity's content view.
    return (WebActivityBinding) ViewDataBinding.inflateInternal(inflater, LayoutRes.leanback_web_activity, null, false, component);
  }
}
