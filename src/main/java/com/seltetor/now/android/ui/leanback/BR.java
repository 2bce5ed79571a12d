package com.seltetor.now.android.ui.leanback;

/** Ids of the variables and bindable properties of this module's binding layouts (normally generated). */
public class BR {
    public static final int _all = 0;
    public static final int checked = 1;
    public static final int currentSelection = 2;
    public static final int onSelectedListener = 3;
    public static final int position = 4;
    public static final int primaryText = 5;
    public static final int secondaryText = 6;
    public static final int selectedText = 7;
    public static final int viewModel = 8;
    public static final int labelText = 9;
}
