package com.seltetor.now.android.ui.leanback.cards;

import androidx.leanback.widget.c0;
import androidx.leanback.widget.l0;
import androidx.leanback.widget.n0;

/**
 * Only passes both constructor arguments to its superclass.
 */
public class IconCardPresenter extends l0 {

    public IconCardPresenter(c0 presenter, n0 rowPresenter) {
        super(presenter, rowPresenter);
    }

}
