package com.seltetor.now.android.ui.mobile.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of the sw600dp portrait show_pages_activity. That variant holds the same views, tags and
 * ids as the default layout, so it binds them as ShowPagesBindingImpl does.
 */
public class ShowPagesBindingImpl2 extends ShowPagesBindingImpl {

    public ShowPagesBindingImpl2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
