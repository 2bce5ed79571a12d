package com.seltetor.now.android.presentation.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.seltetor.now.android.presentation.widgets.animation.ScaleAnimator;

/**
 * A button that squashes when tapped: it shrinks, springs back ({@link ScaleAnimator#pulse}) and
 * then runs its menu click listener.
 */
public class SquishyButton extends AppCompatButton {

    public SquishyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuClickListener(final View.OnClickListener listener) {
        setOnClickListener(view -> ScaleAnimator.pulse(view, () -> listener.onClick(view)));
    }
}
