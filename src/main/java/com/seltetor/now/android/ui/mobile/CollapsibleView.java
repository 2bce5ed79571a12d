/*
 * A text view that keeps one expanded flag, flips it on each click and publishes it as the
 * platform's state_expanded drawable state, so a state-list background or compound drawable can
 * follow it. Each change first refreshes the drawable state and then notifies the listener, if one
 * is set.
 */
package com.seltetor.now.android.ui.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A header text that toggles between expanded and collapsed when clicked and tells its
 * ExpansionListener. expand() and collapse() change the state from code and tell the listener too.
 */
public class CollapsibleView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Starts false, so a new view is collapsed and shows no state_expanded drawables.
     */
    private boolean expanded;
    private ExpansionListener expansionListener;

    public CollapsibleView(Context context) {
        this(context, null);
    }

    public CollapsibleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own clicks; a later setOnClickListener call replaces this and
        // stops the toggling.
        setOnClickListener(this);
    }

    public void setCollapsibleViewClickListener(ExpansionListener listener) {
        this.expansionListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * No check of the current state, so calling expand() while already expanded notifies
     * onExpanded again.
     */
    public void expand() {
        expanded = true;
        // refreshDrawableState must come after the flag changes, since it calls
        // onCreateDrawableState, which reads expanded.
        refreshDrawableState();
        if (expansionListener != null) {
            expansionListener.onExpanded(this);
        }
    }

    public void collapse() {
        expanded = false;
        refreshDrawableState();
        if (expansionListener != null) {
            expansionListener.onCollapsed(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so mergeDrawableStates has room to write state_expanded into
        // the array super returns.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (expanded) {
            mergeDrawableStates(state, new int[]{android.R.attr.state_expanded});
        }
        return state;
    }

    public interface ExpansionListener {
        void onCollapsed(View view);

        void onExpanded(View view);
    }
}
