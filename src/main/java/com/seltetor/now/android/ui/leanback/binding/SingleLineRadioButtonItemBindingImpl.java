/*
 * Concrete binding for the single-line radio row. It works like the multi-line version with one
 * label. Setters set a bit in mDirtyFlags and request a rebind. executeBindings snapshots the mask
 * and updates only the affected views: tint and colours from checked, the radio button's on state
 * from selectedText versus currentSelection, and the label text. Container clicks reach
 * onItemClick, which reads the listener and position at click time.
 */
package com.seltetor.now.android.ui.leanback.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.seltetor.now.android.ui.leanback.BR;
import com.seltetor.now.android.ui.leanback.ColorRes;
import com.seltetor.now.android.ui.leanback.click.IndexedClickListener;
import com.seltetor.now.android.ui.leanback.colors.ViewColorsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SingleLineRadioButtonItemBindingImpl extends SingleLineRadioButtonItemBinding implements IndexedClickListener.Callback {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Created once and attached to the container only on a full invalidation.
   */
  private final View.OnClickListener mCallback2;

  /**
   * Bits are 0x1 checked, 0x2 listener, 0x4 position, 0x8 selected text, 0x10 label text, 0x20
   * current selection and 0x40 invalidate-all. The -1 start value is replaced by the constructor's
   * invalidateAll.
   */
  private long mDirtyFlags = -1L;
  public SingleLineRadioButtonItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings gathers the three tagged views by index.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private  SingleLineRadioButtonItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Array order is container at 0, radio button at 1 and label at 2.
    super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
    );
    // Clears the tags mapBindings used to find the views.
    this.radioButton.setTag(null);
    this.container.setTag(null);
    this.label.setTag(null);
    setRootTag(root);
    mCallback2 = new IndexedClickListener(this, 1);

    // Sets only 0x40, which every mask below includes, so the first pass writes every view.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    // Copy and reset under the lock. A setter running concurrently sets a new bit for the next
    // pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Boolean checked = mChecked;
    java.lang.CharSequence selectedText = mSelectedText;
    java.lang.CharSequence labelText = mLabelText;
    java.lang.CharSequence currentSelection = mCurrentSelection;
    int viewModelCheckedRadioButtonAndroidColorAttrChecked = 0;
    boolean viewModelChecked = false;
    boolean viewModelSelectedText = false;

    // 0x41 means checked changed or a full pass. A null mChecked unboxes to false, which picks the
    // white tint.
    if ((dirtyFlags & 0x41L) != 0) {
        viewModelChecked = ViewDataBinding.safeUnbox(checked);
        if((dirtyFlags & 0x41L) != 0) {
          if(viewModelChecked) {
            dirtyFlags |= 0x100L;
          }
          else {
            dirtyFlags |= 0x80L;
          }
        }
        viewModelCheckedRadioButtonAndroidColorAttrChecked = ViewDataBinding.getColorFromResource(radioButton, viewModelChecked ? ColorRes.black : ColorRes.white);
    }

    // 0x68 covers invalidate-all, current selection and selected text. A null selectedText keeps
    // the button off.
    if ((dirtyFlags & 0x68L) != 0 && selectedText != null) {
        // The radio button is on when this item's text is the current selection
        viewModelSelectedText = selectedText.equals(currentSelection);
    }
    if ((dirtyFlags & 0x41L) != 0) {
        // button tinting needs API 21
        if (ViewDataBinding.getBuildSdkInt() >= 21) {
          this.radioButton.setButtonTintList(Converters.convertColorToColorStateList(viewModelCheckedRadioButtonAndroidColorAttrChecked));
        }
        ViewColorsKt.setBackgroundByFocus(this.container, viewModelChecked);
        ViewColorsKt.setTitleTextColor(this.label, viewModelChecked);
    }
    if ((dirtyFlags & 0x68L) != 0) {
        CompoundButtonBindingAdapter.setChecked(this.radioButton, viewModelSelectedText);
    }
    // Reached only on a full invalidation.
    if ((dirtyFlags & 0x40L) != 0) {
        this.container.setOnClickListener(mCallback2);
    }
    // 0x50 means label text changed or a full pass.
    if ((dirtyFlags & 0x50L) != 0) {
        TextViewBindingAdapter.setText(this.label, labelText);
    }
  }


  /**
   * Each setter stores the field, sets its bit under the lock, notifies the property, then
   * requests a rebind.
   */
  @Override
  public void setSelectedText(CharSequence SelectedText) {
    this.mSelectedText = SelectedText;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.selectedText);
    super.requestRebind();
  }
  @Override
  public void setCurrentSelection(CharSequence CurrentSelection) {
    this.mCurrentSelection = CurrentSelection;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BR.currentSelection);
    super.requestRebind();
  }
  @Override
  public void setLabelText(CharSequence LabelText) {
    this.mLabelText = LabelText;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(BR.labelText);
    super.requestRebind();
  }
  @Override
  public void setChecked(Boolean Checked) {
    this.mChecked = Checked;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.checked);
    super.requestRebind();
  }
  @Override
  public void setOnSelectedListener(Function1<Integer, Unit> OnSelectedListener) {
    this.mOnSelectedListener = OnSelectedListener;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.onSelectedListener);
    super.requestRebind();
  }
  @Override
  public void setPosition(Integer Position) {
    this.mPosition = Position;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.position);
    super.requestRebind();
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (BR.selectedText == variableId) {
      setSelectedText((CharSequence) variable);
    }
    else if (BR.currentSelection == variableId) {
      setCurrentSelection((CharSequence) variable);
    }
    else if (BR.labelText == variableId) {
      setLabelText((CharSequence) variable);
    }
    else if (BR.checked == variableId) {
      setChecked((Boolean) variable);
    }
    else if (BR.onSelectedListener == variableId) {
      setOnSelectedListener((Function1<Integer, Unit>) variable);
    }
    else if (BR.position == variableId) {
      setPosition((Integer) variable);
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
      mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

    @Override
    public final void onItemClick(int position, View view) {
        java.lang.CharSequence viewModelSelectedText = mSelectedText;
        Function1<Integer, Unit> viewModelOnSelectedListener = mOnSelectedListener;
        java.lang.Integer viewModelPosition = mPosition;
        java.lang.CharSequence currentSelection = mCurrentSelection;
        boolean viewModelSelectedTextJavaLangObjectNull = false;
        boolean viewModelSelectedTextViewModelCurrentSelectionA = false;
        boolean viewModelSelectedTextViewModelCurrentSelection = false;
        boolean viewModelOnSelectedListenerJavaLangObjectNull = false;

        viewModelSelectedTextJavaLangObjectNull = (viewModelSelectedText) != (null);
        if (viewModelSelectedTextJavaLangObjectNull) {
            viewModelSelectedTextViewModelCurrentSelectionA = (viewModelSelectedText).equals(currentSelection);
            viewModelSelectedTextViewModelCurrentSelection = !(viewModelSelectedTextViewModelCurrentSelectionA);
        }
        // Notify only when an item other than the current selection is clicked
        if ((viewModelSelectedTextJavaLangObjectNull) && (viewModelSelectedTextViewModelCurrentSelection)) {
            viewModelOnSelectedListenerJavaLangObjectNull = (viewModelOnSelectedListener) != (null);
            if (viewModelOnSelectedListenerJavaLangObjectNull) {
                viewModelOnSelectedListener.invoke(viewModelPosition);
            }
        }
    }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }
}
