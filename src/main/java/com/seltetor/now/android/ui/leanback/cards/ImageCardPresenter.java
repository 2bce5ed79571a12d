/*
 * Shows a card as a leanback ImageCardView with a title, a description and an image loaded by
 * Glide, using a themed context so every created view picks up the card theme.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.leanback.widget.ImageCardView;

import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.tv.Card;

import app.leanback.ui.res.AppStyles;

public class ImageCardPresenter extends BaseCardPresenter<ImageCardView> {

    public ImageCardPresenter(Context context) {
        this(context, AppStyles.DefaultCardTheme);
    }

    public ImageCardPresenter(Context context, int cardTheme) {
        // Wrapping the context makes getContext, and so createView and the Glide request, use the
        // given theme.
        super(new ContextThemeWrapper(context, cardTheme));
    }

    @Override
    public void bindView(Card card, ImageCardView cardView) {
        timber.log.Timber.d("onBindViewHolder");
        cardView.setTag(card);
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());
        String imageUrl = card.getImageUrl();
        // With a null or empty URL the image is cleared, so a recycled view does not keep the
        // previous card's picture.
        if (!TextUtils.isEmpty(imageUrl)) {
            GlideAccessor.getForContext(getContext())
                    .load(imageUrl).into(cardView.getMainImageView());
        } else {
            cardView.getMainImageView().setImageDrawable(null);
        }
    }

    @Override
    protected ImageCardView createView() {
        return new ImageCardView(getContext());
    }
}
