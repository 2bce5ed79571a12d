/*
 * Abstract binding for a list row with a radio button, a container and one label. It exposes the
 * views as final fields and holds six bindable values for the Impl subclass to apply. Each setter
 * is abstract so the subclass can record which value changed and request a rebind. The getters
 * return the stored values. inflate builds the single-line radio button layout and returns its
 * binding.
 */
package com.seltetor.now.android.ui.leanback.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.ui.leanback.LayoutRes;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class SingleLineRadioButtonItemBinding extends ViewDataBinding {
  public final RadioButton radioButton;

  public final ConstraintLayout container;

  public final TextView label;

  /**
   * Text this row stands for. It is compared with mCurrentSelection to set the radio button's on
   * state and to gate click reports.
   */
  protected CharSequence mSelectedText;

  /**
   * Text of the row currently chosen in the list.
   */
  protected CharSequence mCurrentSelection;

  protected CharSequence mLabelText;

  protected Integer mPosition;

  /**
   * Invoked with mPosition when a row other than the current selection is clicked.
   */
  protected Function1<Integer, Unit> mOnSelectedListener;

  /**
   * Drives the button tint and the colour helpers, not the radio button's on state.
   */
  protected Boolean mChecked;

  protected SingleLineRadioButtonItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton radioButton, ConstraintLayout container, TextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.radioButton = radioButton;
    this.container = container;
    this.label = label;
  }

  public abstract void setSelectedText(CharSequence selectedText);

  public abstract void setCurrentSelection(CharSequence currentSelection);

  public abstract void setLabelText(CharSequence labelText);

  public abstract void setChecked(Boolean checked);

  public abstract void setOnSelectedListener(Function1<Integer, Unit> onSelectedListener);

  public abstract void setPosition(Integer position);

  public CharSequence getSelectedText() {
    return mSelectedText;
  }

  public CharSequence getCurrentSelection() {
    return mCurrentSelection;
  }

  public CharSequence getLabelText() {
    return mLabelText;
  }

  public Boolean isChecked() {
    return mChecked;
  }

  public Function1<Integer, Unit> getOnSelectedListener() {
    return mOnSelectedListener;
  }

  public Integer getPosition() {
    return mPosition;
  }

  /**
   * Uses the default binding component and delegates to the four-argument form.
   */
  public static SingleLineRadioButtonItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SingleLineRadioButtonItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast relies on the single-line layout being bound by this type.
    return (SingleLineRadioButtonItemBinding) ViewDataBinding.inflateInternal(inflater, LayoutRes.single_line_radio_button_adapter_item, root, attachToRoot, component);
  }
}
