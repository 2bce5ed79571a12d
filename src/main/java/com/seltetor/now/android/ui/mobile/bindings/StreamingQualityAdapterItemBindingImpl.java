/*
 * Binds one streaming-quality row. The title and subtitle come from the VideoQuality, the radio
 * button is checked when that quality's value equals the selected value, and a click anywhere on
 * the row hands the quality and row position to a listener. Setters store a variable, set its
 * dirty bit and request a rebind. executeBindings takes and clears the bits under the object's
 * lock and updates only the views whose inputs changed. Position and listener never reach the
 * views; onItemClick reads them at click time.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import androidx.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.model.videoquality.VideoQuality;
import com.seltetor.now.android.ui.mobile.BR;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.clicks.PositionClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class StreamingQualityAdapterItemBindingImpl extends StreamingQualityAdapterItemBinding implements PositionClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The divider is found by id and fills slot 4 of the five-slot array. Slot 0 is the root,
        // 1 the radio button, 2 the subtitle and 3 the title.
        sViewsWithIds.put(Ids.divider, 4);
    }
    private final ConstraintLayout rootLayout;
    private final View.OnClickListener clickListener;
    /**
     * Bits are 0x1 for position, 0x2 for the listener, 0x4 for the selected value, 0x8 for the
     * quality and 0x10 for a full refresh. The constructor's invalidateAll replaces the initial
     * all-ones value with 0x10.
     */
    private long mDirtyFlags = -1L;

    public StreamingQualityAdapterItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private StreamingQualityAdapterItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (View) bindings[4]
            , (RadioButton) bindings[1]
            );
        // Tags are cleared once mapBindings has used them to locate these views.
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectButton.setTag(null);
        setRootTag(root);
        // Created once with source id 1, which onItemClick ignores. executeBindings attaches it to
        // the root only on a full refresh.
        this.clickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }
    @Override
    public void setQualitySelectedListener(Function2<VideoQuality, Integer, Unit> qualitySelectedListener) {
        this.qualitySelectedListener = qualitySelectedListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.qualitySelectedListener);
        super.requestRebind();
    }
    @Override
    public void setPosition(Integer position) {
        this.position = position;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }
    @Override
    public final void onItemClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        Integer position = this.position;
        Function2<VideoQuality, Integer, Unit> qualitySelectedListener = this.qualitySelectedListener;
        com.seltetor.now.android.model.videoquality.VideoQuality quality = this.quality;
        boolean qualitySelectedListenerJavaLangObjectNull = false;

        // With no listener the click is ignored. Quality and position are passed on as they are,
        // so either may be null.
        qualitySelectedListenerJavaLangObjectNull = (qualitySelectedListener) != (null);
        if (qualitySelectedListenerJavaLangObjectNull) {
            qualitySelectedListener.invoke(quality, position);
        }
    }
    public void setValue(Long value) {
        this.value = value;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.value);
        super.requestRebind();
    }
    @Override
    public void setQuality(com.seltetor.now.android.model.videoquality.VideoQuality Quality) {
        this.quality = Quality;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.quality);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock means a setter running during this pass sets a bit that
            // triggers the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        java.lang.String qualitySubtitle = null;
        com.seltetor.now.android.model.videoquality.VideoQuality quality = this.quality;
        long qualityValue = 0;
        java.lang.String qualityTitle = null;
        // true when this item's quality is the selected value
        boolean currentqualityValue = false;
        long value1 = 0;
        Long value = this.value;

        // 0x1c covers the selected value, the quality and a full refresh. A null value unboxes to
        // 0 and a null quality yields 0, so each of them matches a counterpart of 0.
        if ((dirtyFlags & 0x1cL) != 0) {

                // read safeUnbox(value)
                value1 = androidx.databinding.ViewDataBinding.safeUnbox(value);

                // read quality.getValue()
                qualityValue = (quality != null) ? quality.getValue() : 0;

            // For example, a selected value of 5 and a quality value of 5 check the button, while
            // 3 against 5 unchecks it.
            currentqualityValue = (qualityValue) == (value1);
        }
        // The text depends only on the quality, so a change to the selected value alone (0x4)
        // leaves it untouched. A null quality sets both texts to null.
        if ((dirtyFlags & 0x18L) != 0) {

                if (quality != null) {
                    qualitySubtitle = quality.getSubtitle();
                    qualityTitle = quality.getTitle();
                }
        }
        // Only a full refresh attaches the click listener, which is made once in the constructor.
        if ((dirtyFlags & 0x10L) != 0) {
            this.rootLayout.setOnClickListener(clickListener);
        }

        if ((dirtyFlags & 0x18L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, qualitySubtitle);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, qualityTitle);
        }
        // Setting the checked state on every value, quality or refresh change keeps exactly the
        // matching row checked as the selected value moves between rows.
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.selectButton, currentqualityValue);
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
                // Assigning 0x10 drops any pending bits, and this loses nothing because 0x10
                // passes every mask in executeBindings.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Routes a variable to its setter by BR id and returns false for any id this row does not
        // declare. A value of the wrong type fails the cast.
        boolean variableSet = true;
        if (com.seltetor.now.android.ui.mobile.BR.qualitySelectedListener == variableId) {
            setQualitySelectedListener((Function2<VideoQuality, Integer, Unit>) variable);
        }
        else if (com.seltetor.now.android.ui.mobile.BR.position == variableId) {
            setPosition((Integer) variable);
        }
        else if (com.seltetor.now.android.ui.mobile.BR.value == variableId) {
            setValue((Long) variable);
        }
        else if (com.seltetor.now.android.ui.mobile.BR.quality == variableId) {
            setQuality((com.seltetor.now.android.model.videoquality.VideoQuality) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
