/*
 * A leanback card view, despite its name, that shows a card's title and loads the card's image
 * with Glide when its URL is non-empty, hiding the title once the image is ready. The constructor
 * inflates the layout and looks up both child views, and bindCard can be called again on the same
 * view to show a different card.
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

public class CardPresenterSelector extends BaseCardView {

    private ImageView imageView;
    private TextView numberView;

    public CardPresenterSelector(Context context) {
        super(context);
        // Inflating with this as root attaches the layout's views as children of the card, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(LayoutRes.tv_catchup_categorycard, this);
        setFocusable(true);
        numberView = findViewById(IdRes.channel_no);
        imageView = findViewById(IdRes.main_image);
    }

    public TextView getTextView() {
        return numberView;
    }

    public void bindCard(Card card) {
        numberView.setText(card.getTitle());
        // Making the title visible again undoes a hide from an earlier bind when the view is
        // reused.
        numberView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(card.getImageUrl())) {
            GlideAccessor.getForContext(imageView.getContext())
                    .load(card.getImageUrl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's normal handling, and
                            // the title stays visible.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            numberView.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            // Clearing cancels any load still pending for this view, so an earlier card's image
            // cannot arrive later.
            GlideAccessor.getForContext(imageView.getContext()).clear(imageView);
            imageView.setImageDrawable(null);
        }
    }
}
