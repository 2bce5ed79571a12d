/*
 * Binds a layout holding a channel list, a channel-item list, a retry view and a circular loader
 * for each, and a ConstraintLayout root. Construction maps the inflated tree into seven slots,
 * passes six of them to AutoAdjustListBinding, tags the root with this binding and requests a
 * first pass. With no observed fields, every pass just resets mDirtyFlags. setViewModel keeps the
 * ChannelsViewModel in the superclass's mViewModel for other code to use.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltetor.now.android.ui.mobile.Ids;

public class ChannelsBindingImpl extends AutoAdjustListBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers 1 to 6 for views found by id; slot 0 is the root, which needs no id entry.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(Ids.channelsRetry, 1);
        sViewsWithIds.put(Ids.channelItemsRetry, 2);
        sViewsWithIds.put(Ids.rvChannels, 3);
        sViewsWithIds.put(Ids.cpChannelsLoader, 4);
        sViewsWithIds.put(Ids.rvChannelItems, 5);
        sViewsWithIds.put(Ids.cpChannelItemsLoader, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Starts as -1, every bit set, and is replaced by 0x2 when the constructor calls
     * invalidateAll.
     */
    private long mDirtyFlags = -1;

    public ChannelsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of length 7; any listed id absent from the layout stays
        // null there.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ChannelsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields and the mapped views in the order 2, 1, 6, 4, 5, 3 that the
        // superclass constructor takes. A view of the wrong type in a slot makes its cast fail.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[2]
                , (android.view.View) bindings[1]
                , (fr.castorflex.android.circularprogressbar.CircularProgressBar) bindings[6]
                , (fr.castorflex.android.circularprogressbar.CircularProgressBar) bindings[4]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
                , (com.seltetor.now.android.ui.customviews.AutoAdjustRecyclerView) bindings[3]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag first; setRootTag then stores this binding on the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves a pending flag and asks the library to run executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment, since 0x2 is the only flag used anywhere in this binding.
            mDirtyFlags = 0x2L;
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
        // No observable is registered, so no field change is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag under the lock is all a pass does; hasPendingBindings then reports
        // false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public void setViewModel(@Nullable com.seltetor.now.android.viewmodels.ChannelsViewModel ViewModel) {
        // Only stored; no flag is set and no pass is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Handles only BR.viewModel and returns false for any other id. A value that is not a
        // ChannelsViewModel throws ClassCastException on the cast.
        boolean variableSet = true;
        if (com.seltetor.now.android.ui.mobile.BR.viewModel == variableId) {
            setViewModel((com.seltetor.now.android.viewmodels.ChannelsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
