/*
 * Mutable holder of two public item lists, both initially empty, filled by group type: catch-up
 * and TV guide.
 */
package com.seltetor.now.android.search;

import com.seltetor.now.android.repository.realm.data.EditorialItem;

import java.util.ArrayList;
import java.util.List;

public class SearchResults {
    public List<EditorialItem> catchUpResults = new ArrayList<>();
    public List<EditorialItem> tvGuideResults = new ArrayList<>();
}
