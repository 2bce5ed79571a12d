package com.seltetor.now.android.ui.leanback.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Keeps the focus on the first and last items of this list and blocks horizontal focus moves.
 */
public class TvSettingsLinearLayoutManager extends LinearLayoutManager {
    /**
     * Creates a vertical LinearLayoutManager
     *
     * @param context Current context, will be used to access resources.
     */
    public TvSettingsLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * @param context  Current context, will be used to access resources.
     * @param attrs Attributes from the layout.
     * @param defStyleAttr Default style attribute.
     * @param defStyleRes Default style resource.
     */
    public TvSettingsLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning the focused view keeps focus where it is. Down on the last item and up on the
     * first item go nowhere, and left and right are always blocked.
     */
    @Nullable
    @Override
    public View onInterceptFocusSearch(@NonNull View focused, int direction) {
        // focused must be a child of this RecyclerView for its adapter position to be valid.
        int position = getPosition(focused);
        if (position == (getItemCount() - 1) && direction == View.FOCUS_DOWN) {
            return focused;
        }

        if (position == 0 && direction == View.FOCUS_UP) {
            return focused;
        }

        if(direction == View.FOCUS_RIGHT || direction == View.FOCUS_LEFT) {
           return focused;
        }

        return super.onInterceptFocusSearch(focused, direction);
    }

}
