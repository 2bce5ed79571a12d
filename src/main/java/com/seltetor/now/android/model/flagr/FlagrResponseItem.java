/*
 * Wraps the FlagrConfigItem list of one answer; the list is stored and returned as given, without
 * copying or null checks.
 */
package com.seltetor.now.android.model.flagr;

import java.util.List;

/**
 * The flags of one Flagr answer.
 */
public class FlagrResponseItem {
    private final List<FlagrConfigItem> flagrConfigItems;

    public FlagrResponseItem(List<FlagrConfigItem> flagrConfigItems) {
        this.flagrConfigItems = flagrConfigItems;
    }

    public List<FlagrConfigItem> getFlagrConfigItems() {
        return flagrConfigItems;
    }
}
