/*
 * Presents see-all cards with a SeeAllCardView; binding only attaches the card as the view's tag
 * and passes nothing else to the view.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;

import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.ui.leanback.cards.SeeAllCardView;

public class SeeAllCardPresenter extends BaseCardPresenter<SeeAllCardView> {

    public SeeAllCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void bindView(Card card, SeeAllCardView cardView) {
        cardView.setTag(card);
    }

    @Override
    protected SeeAllCardView createView() {
        return new SeeAllCardView(getContext());
    }
}
