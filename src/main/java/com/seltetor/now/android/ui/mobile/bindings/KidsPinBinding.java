/*
 * Declares the data-binding base for the kids PIN screen. It holds the four single-digit PIN
 * fields, the submit and forgot-PIN buttons, the title and the toolbar, plus the KidsPinViewModel
 * last set. A subclass fills the view fields through the constructor and implements setViewModel.
 * inflate builds the kids_pin_activity layout and returns the binding the library creates for it.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.settings.kids.KidsPinViewModel;

public abstract class KidsPinBinding extends ViewDataBinding {
  @NonNull
  public final EditText kidsPinEditText0;

  @NonNull
  public final EditText kidsPinEditText1;

  @NonNull
  public final EditText kidsPinEditText2;

  @NonNull
  public final EditText kidsPinEditText3;

  @NonNull
  public final Button kidsPinForgotPinButton;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View toolbar;

  /**
   * Written by the subclass's setViewModel; it stays null until a model is set.
   */
  protected KidsPinViewModel mViewModel;

  /**
   * Every view field is final and is set once here, in the order the arguments arrive.
   */
  protected KidsPinBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText pinDigit0, EditText pinDigit1, EditText pinDigit2, EditText pinDigit3,
      LinearLayoutCompat pinEditTextContainer, Button submitButton, TextView titleText,
      View toolbar, Button kidsPinForgotPinButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.kidsPinForgotPinButton = kidsPinForgotPinButton;
    this.kidsPinEditText0 = pinDigit0;
    this.kidsPinEditText1 = pinDigit1;
    this.kidsPinEditText2 = pinDigit2;
    this.kidsPinEditText3 = pinDigit3;
    this.submitButton = submitButton;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  /**
   * Implementations store the model in mViewModel and are expected to refresh the bound views.
   */
  public abstract void setViewModel(@Nullable KidsPinViewModel viewModel);

  @Nullable
  public KidsPinViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static KidsPinBinding inflate(LayoutInflater inflater) {
    // Uses the default DataBindingComponent registered with DataBindingUtil, which may be null.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static KidsPinBinding inflate(LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must place the returned
    // binding's root into a hierarchy. The cast throws ClassCastException if the binding made for
    // the layout is not a KidsPinBinding.
    return (KidsPinBinding) ViewDataBinding.<ViewDataBinding>inflateInternal(inflater, LayoutIds.kids_pin_activity, null, false, bindingComponent);
  }
}
