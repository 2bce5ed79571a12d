/*
 * Picks the row presenter for each row: IconListRow rows get a presenter with shadows turned off,
 * and every other row gets an otherwise identical default presenter.
 */
package com.seltetor.now.android.ui.leanback.cards;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.seltetor.now.android.ui.leanback.cards.IconListRow;

/**
 * Implementation of PresenterSelector used to customise the RowPresenters for
 * the rows
 */
public class CardRowPresenterSelector extends PresenterSelector {

    private ListRowPresenter iconRowPresenter;
    private ListRowPresenter defaultRowPresenter;

    public CardRowPresenterSelector() {
        this(3, false);
    }

    /**
     * Both presenters receive the same two arguments, which ListRowPresenter takes as a focus zoom
     * factor and whether to dim unfocused rows.
     */
    public CardRowPresenterSelector(int rows, boolean scrollLeft) {
        defaultRowPresenter = new ListRowPresenter(rows, scrollLeft);
        iconRowPresenter = new ListRowPresenter(rows, scrollLeft);
        iconRowPresenter.setShadowEnabled(false);
    }

    @Override
    public Presenter getPresenter(Object item) {
        if(item instanceof IconListRow){
            return iconRowPresenter;
        }

        return defaultRowPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // Lists both presenters this selector can return.
        return new Presenter[]{iconRowPresenter, defaultRowPresenter} ;
    }
}
