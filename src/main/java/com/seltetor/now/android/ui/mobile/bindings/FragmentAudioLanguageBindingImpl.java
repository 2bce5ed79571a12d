/*
 * Scrolls the audio-language list to the selected index whenever that index is set or the binding
 * is fully refreshed. setSelectedIndex stores the value, marks bit 0x1 and requests a rebind.
 * executeBindings takes and clears the bits and, if 0x1 or the refresh bit 0x2 is present, passes
 * the unboxed index to smoothScrollToItem.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import androidx.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.mobile.BR;
import com.seltetor.now.android.ui.mobile.scroll.RecyclerViewExtKt;

public class FragmentAudioLanguageBindingImpl extends FragmentAudioLanguageBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No view is looked up by id. The two slots mapBindings fills are the root LinearLayout
        // (0) and the language list (1).
        sViewsWithIds = null;
    }
    private final LinearLayout rootLayout;
    /**
     * Bit 0x1 marks a new selectedIndex and 0x2 a full refresh. The field starts with all bits set
     * until the constructor's invalidateAll sets it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public FragmentAudioLanguageBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentAudioLanguageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.languageList.setTag(null);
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
    public void setSelectedIndex(Integer selectedIndex) {
        this.selectedIndex = selectedIndex;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.selectedIndex);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are read and cleared under the lock, so a setter called meanwhile marks a
            // bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field safeUnbox(selectedIndex)
        int selectedIndex1 = 0;
        // field selectedIndex
        Integer selectedIndex = this.selectedIndex;

        // 0x3 matches either an index change or a refresh. A null index unboxes to 0, so for
        // example a refresh before any index is set scrolls with 0, while an index of 5 scrolls
        // with 5.
        if ((dirtyFlags & 0x3L) != 0) {


                // read safeUnbox(selectedIndex)
                selectedIndex1 = androidx.databinding.ViewDataBinding.safeUnbox(selectedIndex);
        }
        // Because the refresh bit passes this mask, every full refresh repeats the scroll to the
        // current index.
        if ((dirtyFlags & 0x3L) != 0) {
            RecyclerViewExtKt.smoothScrollToItem(this.languageList, selectedIndex1);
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
        // Assigning 0x2 replaces any pending bits, and the next pass still scrolls because 0x2
        // passes the 0x3 mask.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other id returns false, and a value that is not an Integer fails the cast.
        if (com.seltetor.now.android.ui.mobile.BR.selectedIndex == variableId) {
            setSelectedIndex((Integer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
