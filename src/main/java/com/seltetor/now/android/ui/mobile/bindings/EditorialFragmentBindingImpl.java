/*
 * Connects the editorial layout to its binding. The loading view, retry screen and list
 * RecyclerView are found by id through sViewsWithIds and handed to the base constructor together
 * with the root. invalidateAll marks a refresh, hasPendingBindings reports it and executeBindings
 * clears it. setVariable routes only the viewModel id.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import androidx.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.viewmodels.cardlist.CardListViewModel;

public class EditorialFragmentBindingImpl extends EditorialFragmentBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // These ids fill slots 1 to 3 of the four-slot array from mapBindings, and slot 0 is the
        // root layout. The constructor casts each slot to the type the base constructor expects.
        sViewsWithIds.put(Ids.editorial_loading, 1);
        sViewsWithIds.put(Ids.editorial_retry_screen, 2);
        sViewsWithIds.put(Ids.rvLists, 3);
    }
    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, and the constructor's invalidateAll then sets it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public EditorialFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private EditorialFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (View) bindings[2]
            , (RecyclerView) bindings[3]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }
    public void setViewModel(CardListViewModel viewModel) {
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags makes hasPendingBindings return false until the next
            // invalidateAll.
            mDirtyFlags = 0;
        }
    }
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other id returns false, so the caller can tell the variable is not part of this
        // layout. A value that is not a CardListViewModel fails the cast.
        if (com.seltetor.now.android.ui.mobile.BR.viewModel == variableId) {
            setViewModel((CardListViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
