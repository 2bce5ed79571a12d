/*
 * Base for a navigation view that slides vertically between an expanded and a collapsed position
 * as focus enters and leaves it. Subclasses supply the view, a way to move focus inside it and a
 * check for a focused child, and attach getFocusChangeListener to their focusable children. expand
 * and collapse each set the flag first, then animate from it.
 */
package com.seltetor.now.android.ui.leanback.navigation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import timber.log.Timber;
public abstract class ExpandableNavigationItem {

    /**
     * Losing focus collapses only when no child still holds it, so focus moving between children
     * keeps the item expanded.
     */
    private View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {

        Timber.v("hasFocus %s", hasFocus);

        if (hasFocus && !this.expanded) {
            expand();
        } else if (!hasFocus && !hasFocusedChild() && this.expanded) {
            collapse();
        }
    };

    private boolean expanded = false;

    protected abstract View getView();


    public void expand() {
        expanded = true;
        animateTranslation();
        requestChildFocus();
    }

    protected abstract void requestChildFocus();

    protected abstract boolean hasFocusedChild();

    protected View.OnFocusChangeListener getFocusChangeListener() {
        return focusChangeListener;
    }

    public void collapse() {
        expanded = false;
        animateTranslation();
    }

    public boolean isExpanded() {
        return expanded;
    }


    /**
     * Top is relative to the parent, so the target is measured from the parent's bottom edge.
     * Example: parent height 1080, top 0, height 200: expanded translates by 1080, putting the
     * view's top on that edge; collapsed translates by 880, so its bottom meets it. Auto-cancel
     * stops a running translation on this view before the new one starts.
     */
    private void animateTranslation() {
        View view = getView();

        int selfHeight = view.getHeight();
        int selfTop = view.getTop();

        int parentHeight = ((View) view.getParent()).getHeight();


        int distanceFromTopOfParent = parentHeight - selfTop;
        ObjectAnimator objectAnimator;
        if (expanded) {
            objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, distanceFromTopOfParent);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, distanceFromTopOfParent - selfHeight);
        }
        objectAnimator.setInterpolator(new DecelerateInterpolator(3f));
        objectAnimator.setDuration(500);
        objectAnimator.setAutoCancel(true);
        objectAnimator.start();
    }
}
