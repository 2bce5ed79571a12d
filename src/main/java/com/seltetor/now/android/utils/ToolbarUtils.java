package com.seltetor.now.android.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class ToolbarUtils {
    /**
     * Returns the toolbar's overflow menu button, found by its class name "OverflowMenuButton".
     * If there is no such button, returns the last toolbar child inspected
     * (the ActionMenuView if one was found), or null if the toolbar has no children.
     */
    public View findOverflowMenuButton(Toolbar toolbar) {
        View overflow = null;
        ViewGroup view = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            overflow = toolbar.getChildAt(i);
            if (overflow instanceof ActionMenuView) {
                view = (ActionMenuView) overflow;
                break;
            }
        }

        if (view != null) {
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if (child.getClass().getSimpleName().equals("OverflowMenuButton"))
                    return child;
            }
        }

        return overflow;
    }
}
