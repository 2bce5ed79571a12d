/*
 * Abstract data-binding class for one audio-language list row. It holds the row's radio button and
 * title view, and declares setters for four bound variables (a two-argument callback, the
 * AudioLanguage, a value and a position) that subclasses implement and keep in the protected
 * fields. Both inflate overloads inflate the audio_language_adapter_item layout through
 * inflateInternal; the first one supplies the library's default binding component.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.model.player.AudioLanguage;
import com.seltetor.now.android.ui.mobile.LayoutIds;

public abstract class AudioLanguageAdapterItemBinding extends ViewDataBinding {
  public final RadioButton selectButton;

  public final TextView titleView;

  /**
   * Kotlin function type: it is called with an AudioLanguage and an Integer and returns Unit.
   */
  protected kotlin.jvm.functions.Function2<AudioLanguage, Integer, kotlin.Unit> mListener;

  protected AudioLanguage mAudioLanguage;

  protected Integer mValue;

  protected Integer mPosition;

  protected AudioLanguageAdapterItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View innerView, RadioButton selectButton, TextView titleView) {
    // _localFieldCount tells ViewDataBinding how many observable slots it tracks for this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.selectButton = selectButton;
    this.titleView = titleView;
  }

  public abstract void setListener(kotlin.jvm.functions.Function2<AudioLanguage, Integer, kotlin.Unit> listener);

  public abstract void setAudioLanguage(AudioLanguage audioLanguage);

  public abstract void setValue(Integer value);

  public abstract void setPosition(Integer position);

  public static AudioLanguageAdapterItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AudioLanguageAdapterItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // The cast throws ClassCastException if inflateInternal returns a binding of another type, so
    // the layout must be bound to this class.
    return (AudioLanguageAdapterItemBinding)inflateInternal(inflater, LayoutIds.audio_language_adapter_item, root, attachToRoot, bindingComponent);
  }
}
