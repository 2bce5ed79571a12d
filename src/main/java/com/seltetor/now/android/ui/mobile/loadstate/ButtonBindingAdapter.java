package com.seltetor.now.android.ui.mobile.loadstate;

import android.view.View;

import androidx.databinding.BindingAdapter;

/**
 * Binding adapters the show-page and kids PIN layouts call from their binding classes.
 */
public final class ButtonBindingAdapter {

    private ButtonBindingAdapter() {
    }

    /** Shows the view when true, else removes it from the layout. */
    @BindingAdapter("visible")
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @BindingAdapter("buttonEnabled")
    public static void setButtonEnabled(View button, boolean enabled) {
        button.setEnabled(enabled);
    }
}
