/*
 * A Leanback row that adds nothing to ListRow; its own type lets presenters tell it apart.
 */
package com.seltetor.now.android.ui.leanback.cards;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class IconListRow extends ListRow {

    public IconListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }

}
