/*
 * Binds one audio-language list row. The radio button is checked when the row's language id
 * matches a selected language id, the title shows the language's display name, and a click on the
 * whole row reports the language and the row position to a listener. Each setter stores its value,
 * sets one bit in mDirtyFlags and requests a rebind. executeBindings later takes and clears the
 * bits and updates only the views those bits affect.
 */
package com.seltetor.now.android.ui.mobile.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.model.player.AudioLanguage;
import com.seltetor.now.android.ui.mobile.BR;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.clicks.PositionClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class AudioLanguageItemBindingImpl extends AudioLanguageItemBinding implements PositionClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The divider has no bound value, so it is found by view id and placed in slot 3 of the
        // four-slot array from mapBindings; slot 0 is the root, 1 the radio button and 2 the
        // title.
        sViewsWithIds.put(Ids.divider, 3);
    }
    private final ConstraintLayout rootLayout;
    private final View.OnClickListener clickListener;
    /**
     * Dirty bits are 0x1 for position, 0x2 for the listener, 0x4 for the language, 0x8 for the
     * selected id and 0x10 for a full refresh. The field starts with every bit set, but the
     * constructor's invalidateAll replaces that with 0x10.
     */
    private long mDirtyFlags = -1L;

    public AudioLanguageItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AudioLanguageItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[3]
            , (RadioButton) bindings[1]
            , (TextView) bindings[2]
            );
        // Tags are cleared once mapBindings has used them to locate these views.
        this.selectButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Created once with source id 1 and this object as its callback. executeBindings attaches
        // it to the root layout only on a full refresh.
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
    public void setQualitySelectedListener(Function2<AudioLanguage, Integer, Unit> qualitySelectedListener) {
        this.qualitySelectedListener = qualitySelectedListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.qualitySelectedListener);
        super.requestRebind();
    }
    @Override
    public void setLanguage(com.seltetor.now.android.model.player.AudioLanguage Language) {
        this.language = Language;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.language);
        super.requestRebind();
    }
    @Override
    public final void onItemClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        com.seltetor.now.android.model.player.AudioLanguage language = this.language;
        Integer position = this.position;
        Function2<AudioLanguage, Integer, Unit> qualitySelectedListener = this.qualitySelectedListener;
        boolean qualitySelectedListenerJavaLangObjectNull = false;

        // A click before any listener is set does nothing. Language and position are passed on as
        // they are, so either may be null.
        qualitySelectedListenerJavaLangObjectNull = (qualitySelectedListener) != (null);
        if (qualitySelectedListenerJavaLangObjectNull) {
            qualitySelectedListener.invoke(language, position);
        }
    }
    public void setPosition(Integer position) {
        this.position = position;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }
    public void setLanguageId(Integer languageId) {
        this.languageId = languageId;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.languageId);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and cleared under the lock, so a setter running meanwhile marks a
            // fresh bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Integer languageId = this.languageId;
        java.lang.String languageIdGetId = "0";
        java.lang.String languageAudioDisplayName = null;
        com.seltetor.now.android.model.player.AudioLanguage language = this.language;
        // true when this item's language is the selected one
        boolean currentlanguageLanguageId = false;

        // 0x1c covers the language, the selected id and a full refresh. Position and listener
        // changes (0x1 and 0x2) never touch the views, because they are read only at click time.
        if ((dirtyFlags & 0x1cL) != 0) {

                // read language.getId()
                languageIdGetId = (language != null) ? language.getId() : "0";

            // The ids are compared as strings. A selected id of 3 becomes "3" and checks the row
            // whose language.getId() is "3". A null selected id unboxes to 0 and a null language
            // gives "0", so with both null the row is checked.
            currentlanguageLanguageId = java.lang.String.valueOf(androidx.databinding.ViewDataBinding.safeUnbox(languageId)).equals(languageIdGetId);

            // The title depends only on the language, so a change to the selected id alone (0x8)
            // leaves the text untouched.
            if ((dirtyFlags & 0x14L) != 0 && language != null) {
                // read language.getAudioDisplayName()
                languageAudioDisplayName = language.getAudioDisplayName();
            }
        }
        // Only a full refresh attaches the click listener, which is made once in the constructor.
        if ((dirtyFlags & 0x10L) != 0) {
            this.rootLayout.setOnClickListener(clickListener);
        }

        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.selectButton, currentlanguageLanguageId);
        }

        if ((dirtyFlags & 0x14L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, languageAudioDisplayName);
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Routes a variable to its setter by BR id and returns false for any id this row does not
        // declare. A value of the wrong type fails the cast.
        boolean variableSet = true;
        if (BR.position == variableId) {
            setPosition((Integer) variable);
        }
        else if (BR.qualitySelectedListener == variableId) {
            setQualitySelectedListener((Function2<AudioLanguage, Integer, Unit>) variable);
        }
        else if (BR.language == variableId) {
            setLanguage((com.seltetor.now.android.model.player.AudioLanguage) variable);
        }
        else if (BR.languageId == variableId) {
            setLanguageId((Integer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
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
                // This assigns the flags rather than ORing into them, which drops any pending
                // bits. Nothing is lost, because 0x10 passes every mask in executeBindings.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
}
