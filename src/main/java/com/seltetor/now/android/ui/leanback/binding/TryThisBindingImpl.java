/*
 * Concrete binding for the layout with three text views. Setting the view model marks it dirty.
 * executeBindings then registers each of its three LiveData strings in its own observation slot
 * and copies their current values into the text views. A change in an observed LiveData reaches
 * onFieldChange, which marks that slot's bit and causes another pass. Text edits in the views
 * travel back through three InverseBindingListeners into the view model's MutableLiveData.
 */
package com.seltetor.now.android.ui.leanback.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.seltetor.now.android.ui.leanback.BR;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.viewmodels.AutoPlayNextEpisodeViewModel;

public class TryThisBindingImpl extends TryThisBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Views that carry no binding expression, looked up by id into array slots 4 to 7.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(IdRes.tvTryThis, 4);
    sViewsWithIds.put(IdRes.frItemLisContainer, 5);
    sViewsWithIds.put(IdRes.crTryThis, 6);
    sViewsWithIds.put(IdRes.try_this_rv, 7);
  }

  /**
   * Root layout, held only to clear its tag.
   */
  private final ConstraintLayout mboundView0;

  /**
   * Bits are 0x1, 0x2 and 0x4 for LiveData slots 0 to 2, 0x8 for the view model and 0x10 for
   * invalidate-all.
   */
  private long mDirtyFlags = -1L;
  public TryThisBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Eight slots: the root, three bound text views and four id-only views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private  TryThisBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 3 is the number of LiveData observation slots used by updateLiveDataRegistration.
    super(bindingComponent, root, 3
            , (com.seltetor.now.android.ui.leanback.customViews.CarouselRecyclerView) bindings[6]
            , (android.widget.FrameLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
    );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.description.setTag(null);
    this.subtitle.setTag(null);
    this.title.setTag(null);
    setRootTag(root);

    // Sets 0x10, which is part of every mask below, so the first pass reads all three LiveData
    // values and attaches the watchers.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    // Snapshot and reset under the lock. A LiveData change during the pass sets its bit for the
    // next pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    AutoPlayNextEpisodeViewModel viewModel = mViewModel;
    androidx.lifecycle.LiveData<java.lang.String> titleLiveData = null;
    androidx.lifecycle.LiveData<java.lang.String> descriptionLiveData = null;
    androidx.lifecycle.LiveData<java.lang.String> subtitleLiveData = null;
    java.lang.String subtitleLiveDataGet = null;
    java.lang.String titleLiveDataGet = null;
    java.lang.String descriptionLiveDataGet = null;

    // 0x1f covers any of the three slots, the view model or a full pass.
    if ((dirtyFlags & 0x1fL) != 0) {

      // 0x19 covers slot 0, the view model and a full pass. A null view model unregisters slot 0
      // and leaves the text null.
      if ((dirtyFlags & 0x19L) != 0) {
        subtitleLiveData = viewModel != null ? viewModel.getSubtitleLiveData() : null;

        // Slot 0 now observes the subtitle LiveData, replacing any earlier one. Its changes arrive
        // in onFieldChange with id 0.
        updateLiveDataRegistration(0, subtitleLiveData);


        if (subtitleLiveData != null) {
          subtitleLiveDataGet = subtitleLiveData.getValue();
        }
      }
      // 0x1a covers slot 1, the view model and a full pass.
      if ((dirtyFlags & 0x1aL) != 0) {
        titleLiveData = viewModel != null ? viewModel.getTitleLiveData() : null;

        updateLiveDataRegistration(1, titleLiveData);


        if (titleLiveData != null) {
          titleLiveDataGet = titleLiveData.getValue();
        }
      }
      // 0x1c covers slot 2, the view model and a full pass.
      if ((dirtyFlags & 0x1cL) != 0) {
        descriptionLiveData = viewModel != null ? viewModel.getDescriptionLiveData()
                : null;

        updateLiveDataRegistration(2, descriptionLiveData);


        if (descriptionLiveData != null) {
          descriptionLiveDataGet = descriptionLiveData.getValue();
        }
      }
    }

    // The description view receives the subtitle LiveData value read above.
    if ((dirtyFlags & 0x19) != 0) {
      TextViewBindingAdapter.setText(this.description, subtitleLiveDataGet);
    }
    if ((dirtyFlags & 0x10) != 0) {
      // Text watchers write edited text back into the view model
      TextViewBindingAdapter.setTextWatcher(this.description, null, null, null, descriptionandroidTextAttrChanged);
      TextViewBindingAdapter.setTextWatcher(this.subtitle, null, null, null, subtitleandroidTextAttrChanged);
      TextViewBindingAdapter.setTextWatcher(this.title, null, null, null, titleandroidTextAttrChanged);
    }
    if ((dirtyFlags & 0x1c) != 0) {
      // The subtitle view receives the description LiveData value.
      TextViewBindingAdapter.setText(this.subtitle, descriptionLiveDataGet);
    }
    if ((dirtyFlags & 0x1a) != 0) {
      TextViewBindingAdapter.setText(this.title, titleLiveDataGet);
    }
  }


  @Override
  public void setViewModel(AutoPlayNextEpisodeViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.viewModel);
    // Replacing the view model re-reads and re-registers all three LiveData values on the next
    // pass, because 0x8 is in each slot's mask.
    super.requestRebind();
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Returns false for any id other than the view model.
    if (BR.viewModel == variableId) {
      setViewModel((AutoPlayNextEpisodeViewModel) variable);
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
    // Assigns rather than ORs. 0x10 alone enables every block.
    synchronized(this) {
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  /**
   * Writes the description view's text into the subtitle LiveData. Nothing is written if the view
   * model or that LiveData is null.
   */
  private InverseBindingListener descriptionandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      java.lang.String callbackArg0 = TextViewBindingAdapter.getTextString(TryThisBindingImpl.this.description);
      boolean viewModelJavaLangObjectNull = false;
      AutoPlayNextEpisodeViewModel viewModel = mViewModel;
      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
        MutableLiveData<java.lang.String> subtitleLiveData = viewModel.getSubtitleLiveData();
        if (subtitleLiveData != null) {
          subtitleLiveData.setValue(callbackArg0);
        }
      }
    }
  };
  /**
   * Writes the subtitle view's text into the description LiveData.
   */
  private InverseBindingListener subtitleandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      java.lang.String callbackArg0 = TextViewBindingAdapter.getTextString(TryThisBindingImpl.this.subtitle);
      boolean viewModelJavaLangObjectNull = false;
      AutoPlayNextEpisodeViewModel viewModel = mViewModel;
      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
        MutableLiveData<java.lang.String> descriptionLiveData = viewModel.getDescriptionLiveData();
        if (descriptionLiveData != null) {
          descriptionLiveData.setValue(callbackArg0);
        }
      }
    }
  };
  /**
   * Writes the title view's text into the title LiveData.
   */
  private InverseBindingListener titleandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      java.lang.String callbackArg0 = TextViewBindingAdapter.getTextString(TryThisBindingImpl.this.title);
      boolean viewModelJavaLangObjectNull = false;
      AutoPlayNextEpisodeViewModel viewModel = mViewModel;
      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
        MutableLiveData<java.lang.String> titleLiveData = viewModel.getTitleLiveData();
        if (titleLiveData != null) {
          titleLiveData.setValue(callbackArg0);
        }
      }
    }
  };
  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    // Case 0 sets 0x1, case 1 sets 0x2 and case 2 sets 0x4. A change in slot n therefore marks bit
    // 1<<n, the bit executeBindings tests for the LiveData registered in that slot. Returning true
    // asks the runtime to rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeTitle((MutableLiveData<java.lang.String>) variable, fieldId);
      case 1 :
        return onChangeDescription((MutableLiveData<java.lang.String>) variable, fieldId);
      case 2 :
        return onChangeSubtitle((MutableLiveData<java.lang.String>) variable, fieldId);
    }
    return false;
  }
  private boolean onChangeTitle(MutableLiveData<java.lang.String> TitleLiveData, int fieldId) {
    // LiveData changes are reported with BR._all. Any other id returns false and triggers no pass.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDescription(MutableLiveData<java.lang.String> DescriptionLiveData, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSubtitle(MutableLiveData<java.lang.String> SubtitleLiveData, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
}
