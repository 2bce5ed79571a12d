package com.seltetor.now.android.presentation.widgets.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change of the kids pager: the page leaving shrinks and fades as it slides, the one coming
 * in grows back to full size.
 */
public class KidsPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - Math.abs(position) * 0.5f);
    }
}
