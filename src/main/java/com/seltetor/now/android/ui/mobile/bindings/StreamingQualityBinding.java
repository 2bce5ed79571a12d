/*
 * Declares the data-binding base for the streaming quality screen. It holds the screen's
 * RecyclerView and a nullable Integer count that a subclass stores through setCount. Its inflate
 * methods build the fragment_streaming_quality layout through the data binding library, optionally
 * attached to a parent.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.mobile.LayoutIds;

public abstract class StreamingQualityBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Null until setCount is called; getCount returns it exactly as stored.
   */
  protected Integer mCount;

  protected StreamingQualityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  public abstract void setCount(@Nullable Integer count);

  @Nullable
  public Integer getCount() {
    return mCount;
  }

  @NonNull
  public static StreamingQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent set through DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StreamingQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Passing root lets the inflater build layout params for the new root even when attachToRoot
    // is false.
    return (StreamingQualityBinding) ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, LayoutIds.fragment_streaming_quality, root, attachToRoot, bindingComponent);
  }
}
