package com.seltetor.now.android.ui.mobile;

/** Ids of the variables and bindable properties of this module's binding layouts (normally generated). */
public class BR {
    public static final int _all = 0;
    public static final int count = 1;
    public static final int language = 2;
    public static final int languageId = 3;
    public static final int position = 4;
    public static final int presenter = 5;
    public static final int prompt = 6;
    public static final int quality = 7;
    public static final int qualitySelectedListener = 8;
    public static final int selectedIndex = 9;
    public static final int value = 10;
    public static final int viewModel = 11;

    /** Names by id, index = id; the mapper's convertBrIdToString reads it. */
    static final String[] NAMES = {"_all", "count", "language", "languageId", "position", "presenter",
            "prompt", "quality", "qualitySelectedListener", "selectedIndex", "value", "viewModel"};
}
