/*
 * Abstract binding for a list row with a radio button, a container and two labels. It exposes
 * those views as final fields and holds seven bindable values that the Impl subclass turns into
 * view state. The setters are abstract so that each one can mark its own value dirty and ask for a
 * rebind. The getters only return the last value stored. Instances come from inflate, which
 * inflates the multi-line radio button layout and returns the binding the data-binding runtime
 * creates for it.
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

public abstract class MultiLineRadioButtonItemBinding extends ViewDataBinding {
  public final RadioButton radioButton;

  public final ConstraintLayout container;

  public final TextView primaryLabel;

  public final TextView secondaryLabel;

  protected CharSequence mPrimaryText;

  /**
   * Text this row stands for. The subclass compares it with mCurrentSelection to decide both the
   * radio button's on state and whether a click is reported.
   */
  protected CharSequence mSelectedText;

  /**
   * Text of the row currently chosen in the list. When it equals mSelectedText, this row is the
   * selected one.
   */
  protected CharSequence mCurrentSelection;

  protected CharSequence mSecondaryText;

  protected Integer mPosition;

  /**
   * Invoked with mPosition when a row other than the current selection is clicked.
   */
  protected Function1<Integer, Unit> mOnSelectedListener;

  /**
   * Drives colours, not the radio button's on state. True picks the black button tint and is
   * passed to the background and label colour helpers.
   */
  protected Boolean mChecked;

  protected MultiLineRadioButtonItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton radioButton, ConstraintLayout container,
      TextView primaryLabel, TextView secondaryLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.radioButton = radioButton;
    this.container = container;
    this.primaryLabel = primaryLabel;
    this.secondaryLabel = secondaryLabel;
  }

  public abstract void setPrimaryText(CharSequence primaryText);

  public abstract void setSecondaryText(CharSequence secondaryText);

  public abstract void setSelectedText(CharSequence selectedText);

  public abstract void setCurrentSelection(CharSequence currentSelection);

  public abstract void setChecked(Boolean checked);

  public abstract void setOnSelectedListener(Function1<Integer, Unit> onSelectedListener);

  public abstract void setPosition(Integer position);

  public CharSequence getPrimaryText() {
    return mPrimaryText;
  }

  public CharSequence getSecondaryText() {
    return mSecondaryText;
  }

  public CharSequence getSelectedText() {
    return mSelectedText;
  }

  public CharSequence getCurrentSelection() {
    return mCurrentSelection;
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
  public static MultiLineRadioButtonItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MultiLineRadioButtonItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast relies on the multi-line radio button layout being bound by this type.
    // inflateInternal returns whatever binding the runtime maps to that layout.
    return (MultiLineRadioButtonItemBinding) ViewDataBinding.inflateInternal(inflater, LayoutRes.multi_line_radio_button_adapter_item, root, attachToRoot, component);
  }
}
