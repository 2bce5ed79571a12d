/*
 * Holds the views and bound values of one audio language row for data binding. The inflate methods
 * load the row layout and return it as this type; a concrete subclass supplies the four setters,
 * which store the listener, language, language id and position. The constructor only keeps the
 * three views that the subclass passes in.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Base binding for one audio language row (audio_language_adapter_item): a radio button checked
 * when the row's language is the selected one, and the language's display name.
 */
public abstract class AudioLanguageItemBinding extends ViewDataBinding {
  public final View divider;

  public final RadioButton selectButton;

  public final TextView title;

  protected Function2<AudioLanguage, Integer, Unit> qualitySelectedListener;

  protected AudioLanguage language;

  protected Integer languageId;

  protected Integer position;

  /**
   * The base class uses _localFieldCount to size its observed-field slots; the subclass passes the
   * views it found in the inflated layout.
   */
  protected AudioLanguageItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View divider, RadioButton selectButton, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.selectButton = selectButton;
    this.title = title;
  }

  public abstract void setQualitySelectedListener(
      Function2<AudioLanguage, Integer, Unit> qualitySelectedListener);

  public abstract void setLanguage(AudioLanguage language);

  public abstract void setLanguageId(Integer languageId);

  public abstract void setPosition(Integer position);

  public static AudioLanguageItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Same as the four-argument form, using DataBindingUtil's default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AudioLanguageItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object bindingComponent) {
    // The cast succeeds only while this layout's generated binding extends this class.
    return (AudioLanguageItemBinding) inflateInternal(inflater, LayoutIds.audio_language_adapter_item, root, attachToRoot, bindingComponent);
  }
}
