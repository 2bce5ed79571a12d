package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;

import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.ui.leanback.cards.MoreCardView;

public class MoreCardPresenter extends BaseCardPresenter<MoreCardView> {
    private int theme;

    public MoreCardPresenter(Context context) {
        super(context);
    }

    public MoreCardPresenter(Context context, int quickActionsViewTheme) {
        super(context);
        theme = quickActionsViewTheme;
    }

    @Override
    public void bindView(Card card, MoreCardView cardView) {
        timber.log.Timber.d("onBindViewHolder");
        cardView.bindCard(card);
    }

    @Override
    protected MoreCardView createView() {
        return new MoreCardView(getContext(), theme);
    }
}
