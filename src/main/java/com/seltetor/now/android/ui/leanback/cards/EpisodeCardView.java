/*
 * A Leanback card for an episode, built with the catch-up card style. bindCard writes the card's
 * title into the number field and loads the card's image through Glide. One placeholder drawable
 * covers loading, a failed load and a missing address.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.request.RequestOptions;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.ui.leanback.DrawableRes;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StyleRes;

public class EpisodeCardView extends BaseCardView {
    private ImageView imageView;
    private TextView numberView;
    /**
     * The same placeholder drawable is passed to placeholder, error and fallback.
     */
    private final RequestOptions placeholderOptions = new RequestOptions().placeholder(DrawableRes.big_placeholder_16_9).error(DrawableRes.big_placeholder_16_9).fallback(DrawableRes.big_placeholder_16_9);

    public EpisodeCardView(Context context) {
        super(context, null, StyleRes.CatchUpCardStyle);
        LayoutInflater.from(getContext()).inflate(LayoutRes.tv_episode_card, this);
        setFocusable(true);
        // Both views are looked up once here and reused on every bind; the title goes into the
        // view with the channel_no id.
        numberView = findViewById(IdRes.channel_no);
        imageView = findViewById(IdRes.main_image);
    }

    public void bindCard(Card card) {
        numberView.setText(card.getTitle());
        numberView.setVisibility(View.VISIBLE);
        // A null or empty URL loads no image, and the image view shows the fallback drawable.
        if (!TextUtils.isEmpty(card.getImageUrl())) {
            // Loading into the same image view makes Glide replace any earlier request for it, so
            // a reused card does not show the previous card's image.
            GlideAccessor.getForContext(getContext())
                    .load(card.getImageUrl())
                    .apply(placeholderOptions)
                    .into(imageView);
        } else {
            GlideAccessor.getForContext(getContext())
                    .load((String) null)
                    .apply(placeholderOptions)
                    .into(imageView);
        }

    }
}
