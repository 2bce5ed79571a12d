/*
 * Supplies ViewPager pages, one per avatar in the current list. Each page is inflated from the
 * avatar layout, and its image is loaded through Glide with a placeholder shown on error. Pages
 * start shrunk and faded; animateFocus grows a focused page to full size and opacity and shrinks
 * it again when focus leaves. Focus and click events on a page are logged and then passed to the
 * listeners set through the two setters, when they are present. setAvatars swaps the list and
 * tells the pager to recount.
 */
package com.seltetor.now.android.ui.leanback.profiles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.profiles.Avatar;
import com.seltetor.now.android.ui.leanback.DrawableRes;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class AvatarPagerAdapter extends PagerAdapter {

    /**
     * Starts empty, so getCount returns 0 until setAvatars is called; setAvatars stores the
     * caller's list reference without copying it.
     */
    private List<Avatar> avatars = new ArrayList<>();
    private View.OnFocusChangeListener focusChangeListener;
    private View.OnClickListener clickListener;

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The object returned by instantiateItem is the page view itself, so it can be cast and
        // removed directly.
        container.removeView((View) view);
    }

    /**
     * Animates for 300 ms to scale 1 and alpha 1 when focused, or back to scale 0.8 and alpha 0.2
     * when not, the same values instantiateItem starts from; it is public so other views can reuse
     * the effect.
     */
    public static void animateFocus(View view, boolean hasFocus) {
        view.animate()
                .scaleX(hasFocus ? 1f : 0.8f)
                .scaleY(hasFocus ? 1f : 0.8f)
                .alpha(hasFocus ? 1f : 0.2f)
                .setDuration(300)
                .start();
    }

    @Override
    public int getCount() {
        return avatars.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(LayoutRes.tv_avatar, container, false);
        // Pages begin in the unfocused look, so the first focus change animates up from it.
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.setAlpha(0.2f);
        view.setOnFocusChangeListener((v, hasFocus) -> {
            timber.log.Timber.v("focus: %s", hasFocus);
            animateFocus(view, hasFocus);
            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(v, hasFocus);
            }
        });
        view.setOnClickListener(v -> {
            // position is captured when the page is created and is read from whatever list avatars
            // holds at click time.
            timber.log.Timber.v("selection: %s", avatars.get(position).getAvatarId());
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        ImageView avatarImageView = view.findViewById(IdRes.avatar_image_view);
        GlideAccessor.getForView(avatarImageView)
                .load(avatars.get(position).getUri())
                .error(DrawableRes.avatar_placeholder)
                .into(avatarImageView);

        // PagerAdapter leaves adding the page to the adapter; the view is returned as the key that
        // isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setAvatars(List<Avatar> avatars) {
        this.avatars = avatars;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemFocusChangeListener(View.OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }
}
