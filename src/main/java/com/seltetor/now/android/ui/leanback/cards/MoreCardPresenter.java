/*
 * Presents cards through MoreCardView, passing each new view the position given at construction;
 * binding hands the card to the view's bindCard.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;

import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.ui.leanback.cards.MoreCardView;

public class MoreCardPresenter extends BaseCardPresenter<MoreCardView> {
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    private int position;

    public MoreCardPresenter(Context context) {
        super(context);
    }

    public MoreCardPresenter(Context context, int position) {
        super(context);
        this.position = position;
    }

    @Override
    public void bindView(Card card, MoreCardView cardView) {
        timber.log.Timber.d("onBindViewHolder");
        cardView.bindCard(card);
    }

    @Override
    protected MoreCardView createView() {
        // Every view from this presenter gets the same position value.
        return new MoreCardView(getContext(), position);
    }
}
