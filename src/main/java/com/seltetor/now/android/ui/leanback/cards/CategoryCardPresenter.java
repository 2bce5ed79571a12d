/*
 * Presents cards using CardPresenterSelector views, built as main-only cards in a context wrapped
 * with the chosen theme; each bind logs, tags the view with its card and fills it from the card.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.BaseCardView;

import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.ui.leanback.cards.CardPresenterSelector;

import app.leanback.ui.res.AppStyles;

public class CategoryCardPresenter extends BaseCardPresenter<CardPresenterSelector> {
    public CategoryCardPresenter(Context context) {
        this(context, AppStyles.DefaultCardTheme);
    }

    public CategoryCardPresenter(Context context, int contentTheme) {
        // Views inflated from this wrapped context pick up the given theme.
        super(new ContextThemeWrapper(context, contentTheme));
    }

    @Override
    public void bindView(Card card, CardPresenterSelector cardView) {
        timber.log.Timber.d("onBindViewHolder");
        // Set before binding so the card can be read back from the view.
        cardView.setTag(card);
        cardView.bindCard(card);
    }

    @Override
    protected CardPresenterSelector createView() {
        CardPresenterSelector cardView =new CardPresenterSelector(getContext());
        cardView.setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        return cardView;
    }
}
