/*
 * A leanback card view that shows a card's title and, for a non-empty image URL, loads the image
 * with Glide cropped to a circle, hiding the title once the image appears. It inflates its layout
 * in the constructor and can be rebound to another card through bindCard.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;

public class CardRowFactory extends BaseCardView {
    private ImageView imageView;
    private TextView titleView;

    public CardRowFactory(Context context) {
        super(context);
        // Inflating into this card makes the title and image views its children before they are
        // looked up.
        LayoutInflater.from(getContext()).inflate(LayoutRes.tv_catchup_card, this);
        setFocusable(true);
        titleView = findViewById(IdRes.main_text);
        imageView = findViewById(IdRes.main_image);
    }

    public void bindCard(Card card) {
        titleView.setText(card.getTitle());
        titleView.setVisibility(View.VISIBLE);
        // A null or empty URL starts no request; any pending load is cancelled and the image cleared.
        if (!TextUtils.isEmpty(card.getImageUrl())) {
            GlideAccessor.getForContext(imageView.getContext())
                    .load(card.getImageUrl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so Glide does not pass
                            // it on to the image view's target, and the title remains visible as
                            // the fallback.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Runs only on a successful load, so the title shows until an image is
                            // actually drawn.
                            titleView.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .optionalCircleCrop()
                    .into(imageView);
        } else {
            GlideAccessor.getForContext(imageView.getContext()).clear(imageView);
            imageView.setImageDrawable(null);
        }
    }
}
