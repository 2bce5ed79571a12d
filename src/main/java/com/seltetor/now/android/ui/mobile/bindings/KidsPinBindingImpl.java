/*
 * Keeps the kids PIN screen's title and submit button in step with a KidsPinViewModel. Changes
 * arrive three ways, each setting a bit in mDirtyFlags: the observed prompt LiveData sets 0x1,
 * setViewModel sets 0x2 and invalidateAll sets 0x4. setViewModel and invalidateAll request a
 * rebind themselves, and when onFieldChange returns true the library requests one. The scheduled
 * executeBindings takes and clears the bits, re-reads only what they cover and writes the title
 * text and the submit button state. The LiveData subscription lives in local field slot 0, which
 * onFieldChange routes to onChangeViewModelTitle.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltetor.now.android.ui.mobile.BR;
import com.seltetor.now.android.ui.mobile.Ids;

public class KidsPinBindingImpl extends KidsPinBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 3 to 9 are found by id. Slots 1 and 2, the title and the submit button, are absent
     * from this map and are filled from the layout's binding tags instead.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(Ids.toolbar, 3);
        sViewsWithIds.put(Ids.kids_pin_edit_text_container, 4);
        sViewsWithIds.put(Ids.kids_pin_edit_text_0, 5);
        sViewsWithIds.put(Ids.kids_pin_edit_text_1, 6);
        sViewsWithIds.put(Ids.kids_pin_edit_text_2, 7);
        sViewsWithIds.put(Ids.kids_pin_edit_text_3, 8);
        sViewsWithIds.put(Ids.kids_pin_forgot_pin_button, 9);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Every bit is set until the constructor's invalidateAll replaces them with 0x4.
     */
    private long mDirtyFlags = -1;

    public KidsPinBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots hold the root, the title, the submit button and the seven ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private KidsPinBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves slot 0 for the prompt LiveData. The views are passed in the
        // order the KidsPinBinding constructor takes them.
        super(bindingComponent, root, 1
                , (android.widget.EditText) bindings[5]
                , (android.widget.EditText) bindings[6]
                , (android.widget.EditText) bindings[7]
                , (android.widget.EditText) bindings[8]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[4]
                , (android.widget.Button) bindings[2]
                , (android.widget.TextView) bindings[1]
                , (android.view.View) bindings[3]
                , (android.widget.Button) bindings[9]
        );
        // The title and submit button are bound views, so their binding tags are cleared once the
        // views are captured.
        this.submitButton.setTag(null);
        this.titleText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces any pending bits with 0x4, which executeBindings treats as covering both
            // the button and the title.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelTitle(androidx.lifecycle.LiveData<java.lang.String> ViewModelTitle, int fieldId) {
        // A LiveData change comes as field id _all and marks 0x1. Any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.seltetor.now.android.ui.mobile.settings.kids.KidsPinViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // The bit is ORed in, so a pending title change is kept alongside it.
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that its viewModel property changed, then schedules the
        // pass.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change that lands while views are being
            // written sets fresh bits and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.seltetor.now.android.ui.mobile.settings.kids.KidsPinViewModel viewModel = this.mViewModel;
        java.lang.String viewModelTitleGet = null;
        boolean viewModelIsChangingPin = false;
        androidx.lifecycle.LiveData<java.lang.String> viewModelTitle = null;

        // 0x1: title changed, 0x2: view model replaced, 0x4: full rebind
        if ((dirtyFlags & 0x7L) != 0) {
            // isChangingPin is read only when the model was replaced or everything is rebound. A
            // title-only change (0x1) leaves the submit button untouched.
            if ((dirtyFlags & 0x6L) != 0) {
                    if (viewModel != null) {
                        viewModelIsChangingPin = viewModel.isChangingPin();
                    }
            }

                // The prompt is fetched on every pass, since a new model may bring a different
                // LiveData.
                if (viewModel != null) {
                    viewModelTitle = viewModel.getPrompt();
                }
                // Subscribes slot 0 to the current prompt and drops any earlier subscription. With
                // no model, null is passed and the old subscription is simply dropped.
                updateLiveDataRegistration(0, viewModelTitle);

                if (viewModelTitle != null) {
                    // A LiveData that has no value yet yields null, and that null becomes the
                    // title text.
                    viewModelTitleGet = viewModelTitle.getValue();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // For example, after setViewModel(null) the bits are 0x2, so false goes to
            // setButtonEnabled here and null is set as the title below.
            com.seltetor.now.android.ui.mobile.loadstate.ButtonBindingAdapter.setButtonEnabled(this.submitButton, viewModelIsChangingPin);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Example: a new prompt value gives bits 0x1, so only this call runs and the title
            // shows the new value.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitleGet);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts only BR.viewModel. A value of another type under that id throws
        // ClassCastException.
        boolean variableSet = true;
        if (com.seltetor.now.android.ui.mobile.BR.viewModel == variableId) {
            setViewModel((com.seltetor.now.android.ui.mobile.settings.kids.KidsPinViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
