/*
 * Presents cards using CardRowFactory views: createView builds a main-only card in a theme-wrapped
 * context, and bindView tags the view with its card before binding it.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.BaseCardView;

import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.ui.leanback.cards.CardRowFactory;

import app.leanback.ui.res.AppStyles;

public class CatchUpCardPresenter extends BaseCardPresenter<CardRowFactory> {
    public CatchUpCardPresenter(Context context) {
        // The one-argument form falls back to the default card theme.
        this(context, AppStyles.DefaultCardTheme);
    }

    public CatchUpCardPresenter(Context context, int cardTheme) {
        super(new ContextThemeWrapper(context, cardTheme));
    }

    @Override
    public void bindView(Card card, CardRowFactory cardView) {
        // The tag lets code that receives only the view get its card back.
        cardView.setTag(card);
        cardView.bindCard(card);
    }

    @Override
    protected CardRowFactory createView() {
        CardRowFactory cardView = new CardRowFactory(getContext());
        cardView.setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        return cardView;
    }
}
