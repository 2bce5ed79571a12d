package com.seltetor.now.android.pojos;

/**
 * An entry of a filter list (section, genre, subsection): shown and matched by its name.
 */
public interface FilterOption {
    String getName();
}
