/*
 * Shows icon cards as image cards in the icon theme, replacing the main image with a local
 * drawable when the card names one and giving the image a background while it has focus.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;

import com.seltetor.now.android.model.tv.Card;

import app.leanback.ui.res.AppDrawables;
import app.leanback.ui.res.AppStyles;

public class IconCardPresenter extends ImageCardPresenter {

    public IconCardPresenter(Context context) {
        super(context, AppStyles.IconCardTheme);
    }

    @Override
    public void bindView(Card card, ImageCardView imageCardView) {
        timber.log.Timber.d("onBindViewHolder");
        super.bindView(card, imageCardView);

        // -1 means the card has no local drawable, so the image set by the parent bind is kept;
        // any other value is used as a drawable resource id.
        if(card.getLocalImageResourceName() != -1) {
            imageCardView.getMainImageView().setImageDrawable(
                    ContextCompat.getDrawable(getContext(), card.getLocalImageResourceName()));
        }
    }

    @Override
    protected ImageCardView createView() {
        ImageCardView cardView = super.createView();
        final ImageView imageView = cardView.getMainImageView();
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    // On blur the focused background is removed by setting it to null.
                    imageView.setBackgroundResource(AppDrawables.icon_focused);
                }else{
                    imageView.setBackground(null);
                }
            }
        });
        return cardView;
    }

}
