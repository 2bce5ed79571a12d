/*
 * Abstract binding for the audio-language screen. It exposes the languageList RecyclerView and a
 * selectedIndex that subclasses turn into a scroll. Both inflate overloads delegate to
 * ViewDataBinding.inflateInternal with the fragment_audio_language layout, and the shorter one
 * supplies the default DataBindingComponent.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentAudioLanguageBinding extends ViewDataBinding {
  public final RecyclerView languageList;

  /**
   * Written by a subclass's setSelectedIndex and null until it is set.
   */
  protected Integer selectedIndex;

  protected FragmentAudioLanguageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView languageList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.languageList = languageList;
  }

  public abstract void setSelectedIndex(Integer selectedIndex);

  public static FragmentAudioLanguageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAudioLanguageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    return ViewDataBinding.inflateInternal(inflater, com.seltetor.now.android.ui.mobile.LayoutIds.fragment_audio_language, parent, attachToParent, component);
  }
}
