package com.seltetor.now.android.views

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager

/**
 * A custom ViewPager which does not need a fixed height but adjusts itself to
 * the height of its tallest child page.
 */
class WrapContentHeightViewPager(context: Context, attrs: AttributeSet?) :
    ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0
        if (childCount > 0) {
            for (child in children) {
                // Measuring with an UNSPECIFIED height lets each page report its natural height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                if(child.measuredHeight > maxHeight) {
                    maxHeight = child.measuredHeight
                }
            }
        }
        // The pager is fixed to the tallest page's height. With no children that height is 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY))
    }
}
