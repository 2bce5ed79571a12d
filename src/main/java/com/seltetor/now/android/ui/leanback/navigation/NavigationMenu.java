/*
 * Builds the menu item from a layout holding a centred RecyclerView of entries and a profile
 * image, both feeding focus changes into the base class listener so focus anywhere in the menu
 * expands it. An extra listener set through setFocusChangeListener gets the same events after the
 * base listener. setAdapter fills the list and wires each row's focus into these listeners, while
 * hasFocusedChild tells the base class whether a focus loss should collapse the menu.
 */
package com.seltetor.now.android.ui.leanback.navigation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.views.PreCachingLinearLayoutManager;

import timber.log.Timber;
public class NavigationMenu extends ExpandableNavigationItem {

    private FrameLayout frameLayout;
    private RecyclerView recyclerView;
    private ImageView profileImage;
    private View.OnFocusChangeListener extraFocusChangeListener = null;

    public NavigationMenu(Context itemContext, ViewGroup itemRoot) {

        View rootView =
                LayoutInflater.from(itemContext).inflate(LayoutRes.tv_navigation_menu, itemRoot, false);

        frameLayout = rootView.findViewById(IdRes.tv_navigation_menu_frame_layout);
        recyclerView = rootView.findViewById(IdRes.tv_navigation_menu_recycler_view);
        // With no item animator, list updates appear without change animations.
        recyclerView.setItemAnimator(null);

        profileImage = rootView.findViewById(IdRes.tv_navigation_menu_profile_image);
        // Base listener first, so expand or collapse is decided before the extra listener runs,
        // then the image scales to 1.3 on focus and back to 1.0 on loss.
        profileImage.setOnFocusChangeListener((v, hasFocus) -> {
            getFocusChangeListener().onFocusChange(v, hasFocus);
            if (extraFocusChangeListener != null) {
                extraFocusChangeListener.onFocusChange(v, hasFocus);
            }
            float scale = hasFocus ? 1.3f : 1.0f;
            ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));

            scaleAnimator.setInterpolator(new DecelerateInterpolator(3f));
            scaleAnimator.setAutoCancel(true);
            scaleAnimator.start();

        });
        // Right from the profile image points at itself, so that key press keeps focus on it.
        profileImage.setNextFocusRightId(IdRes.tv_navigation_menu_profile_image);
        // The layout must declare a PreCachingLinearLayoutManager for this cast and the gravity
        // call to succeed.
        PreCachingLinearLayoutManager layoutManager = (PreCachingLinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setGravity(Gravity.CENTER);

    }

    @Override
    public View getView() {
        return frameLayout;
    }

    @Override
    protected boolean hasFocusedChild() {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (child.hasFocus()) {
                return true;
            }
        }
        if (profileImage.hasFocus()) {
            return true;
        }

        return false;
    }

    @Override
    protected void requestChildFocus() {
        Timber.v("requestFocus");
        recyclerView.requestFocus();
    }

    public ImageView getProfileImage() {
        return profileImage;
    }

    /**
     * The listener is set before the adapter is attached, because each view holder reads it once
     * when created.
     */
    public void setAdapter(NavigationMenuAdapter adapter) {
        adapter.setFocusChangeListener((v, hasFocus) -> {
            getFocusChangeListener().onFocusChange(v, hasFocus);
            if (extraFocusChangeListener != null) {
                extraFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.extraFocusChangeListener = focusChangeListener;
    }

    public void setProfileClickListener(View.OnClickListener profileClickListener) {
        this.profileImage.setOnClickListener(profileClickListener);
    }
}
