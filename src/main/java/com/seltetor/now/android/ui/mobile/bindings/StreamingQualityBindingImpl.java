/*
 * Scrolls the streaming quality list to the position held in count. setCount and invalidateAll
 * each set a dirty bit and request a rebind. executeBindings then takes the bits, unboxes count
 * and calls smoothScrollToItem on the list. No observable is watched, so nothing else starts a
 * pass.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltetor.now.android.ui.mobile.BR;

public class StreamingQualityBindingImpl extends StreamingQualityBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views are found by id; the list in slot 1 is filled from its binding tag.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    /**
     * Every bit is set until the constructor's invalidateAll replaces them with 0x2.
     */
    private long mDirtyFlags = -1;

    public StreamingQualityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root in 0 and the list in 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private StreamingQualityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The list is a bound view, so its binding tag is cleared once it is captured.
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // This is the full-rebind bit; executeBindings treats it like a count change and
            // scrolls again.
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
        return false;
    }

    @Override
    public void setCount(@Nullable Integer Count) {
        this.mCount = Count;
        synchronized(this) {
            // The bit is ORed in, so a pending full rebind is not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.count);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a setCount during the pass sets a fresh bit for
        // another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer count = mCount;
        int countUnboxed = 0;

        // 0x1 marks a new count, 0x2 a full rebind
        if ((dirtyFlags & 0x3L) != 0) {
                // safeUnbox turns a null count into 0. Example: setCount(null) scrolls to item 0,
                // and so does the first pass when no count was ever set.
                countUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(count);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Runs on every pass with either bit set, even when count equals the value already
            // scrolled to.
            com.seltetor.now.android.ui.mobile.scroll.RecyclerViewExtKt.smoothScrollToItem(this.recyclerView, countUnboxed);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.count is accepted; a value under it that is not an Integer throws
        // ClassCastException.
        if (com.seltetor.now.android.ui.mobile.BR.count == variableId) {
            setCount((Integer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
