/*
 * Presents cards using EpisodeCardView: createView builds a main-only card in a context wrapped
 * with the given theme, defaulting to the standard card theme, and bindView logs, tags the view
 * with its card and lets the view bind it.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.BaseCardView;

import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.ui.leanback.cards.EpisodeCardView;

import app.leanback.ui.res.AppStyles;

public class EpisodeCardPresenter extends BaseCardPresenter<EpisodeCardView> {
    public EpisodeCardPresenter(Context context) {
        this(context, AppStyles.DefaultCardTheme);
    }

    public EpisodeCardPresenter(Context context, int contentTheme) {
        super(new ContextThemeWrapper(context, contentTheme));
    }

    @Override
    public void bindView(Card card, EpisodeCardView cardView) {
        timber.log.Timber.d("onBindViewHolder");
        // The tag lets handlers that see only the view recover the card.
        cardView.setTag(card);
        cardView.bindCard(card);
    }

    @Override
    protected EpisodeCardView createView() {
        EpisodeCardView cardView =new EpisodeCardView(getContext());
        cardView.setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        return cardView;
    }
}
