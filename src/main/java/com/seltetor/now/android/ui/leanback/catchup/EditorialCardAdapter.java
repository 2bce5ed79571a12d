/*
 * Shows editorial items as focusable RecyclerView cards. Each card has its content id as text and
 * an image loaded through Glide with shared options. Focus grows a card and notifies the focus
 * listener, and a click hands the bound item to the click listener. Items are matched by title,
 * and contents by title, content id and image URL.
 */
package com.seltetor.now.android.ui.leanback.catchup;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.leanback.DrawableRes;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;

@SuppressWarnings("WeakerAccess")
public class EditorialCardAdapter extends ListAdapter<EditorialItem, EditorialCardAdapter.CardViewHolder> {
    /**
     * Crops images to fill the card and shows a loading placeholder meanwhile. The catch-up poster
     * placeholder is used when the load fails or the URL is null.
     */
    private final RequestOptions requestOptions = new RequestOptions()
            .centerCrop()
            .placeholder(DrawableRes.poster_loading)
            .error(DrawableRes.dstv_catch_up_poster_placeholder)
            .fallback(DrawableRes.dstv_catch_up_poster_placeholder);
    private static final DiffUtil.ItemCallback<EditorialItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<EditorialItem>() {
        @Override
        public boolean areContentsTheSame(EditorialItem oldItem, EditorialItem newItem) {
            return oldItem.getTitle().equals(newItem.getTitle())
                    && oldItem.getContentId().equals(newItem.getContentId())
                    && Objects.equals(oldItem.getImageUrl(), newItem.getImageUrl());
        }

        // Two different items with equal titles are treated as the same item, so a diff compares
        // only their contents.
        @Override
        public boolean areItemsTheSame(EditorialItem oldItem, EditorialItem newItem) {
            return oldItem != null
                    && newItem != null
                    && oldItem.getTitle().equals(newItem.getTitle());
        }
    };
    /**
     * Every Glide load uses this constructor context, not the parent's context.
     */
    private Context context;
    private CardClickListener clickListener;
    private CardFocusListener focusListener;

    public EditorialCardAdapter(Context context) {
        super(DIFF_CALLBACK);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        final EditorialItem item = getItem(position);
        holder.item = item;
        // The card's text shows the content id, not the title.
        holder.text.setText(item.getContentId());

        GlideAccessor.getForContext(context).load(item.getImageUrl())
                .apply(requestOptions)
                .into(holder.image);
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(LayoutRes.tv_catchup_card, parent, false);
        // Children get the first chance to take focus, and the card itself takes it when none do.
        // Focusability in touch mode keeps focus, and so the scale effect, working after touch
        // input.
        view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        return new CardViewHolder(view);
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;
        EditorialItem item;

        CardViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(IdRes.main_text);
            image = itemView.findViewById(IdRes.main_image);

            // Listeners are called without checks, so both must be set before cards are clicked or
            // focused.
            itemView.setOnClickListener(view -> clickListener.onItemClick(item));
            itemView.setOnFocusChangeListener((view, hasFocus) -> animateFocus(view, hasFocus));
        }

        /**
         * Gaining focus notifies the focus listener and scales to 1.1, and losing focus returns to
         * 1.0. Auto-cancel drops any running scale animation on the same view first.
         */
        private void animateFocus(View v, boolean hasFocus) {
            float scale;
            if (hasFocus) {
                focusListener.onItemFocus(item);
                scale = 1.1f;
            } else {
                scale = 1.0f;
            }
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));
            animator.setInterpolator(new DecelerateInterpolator(3));
            animator.setAutoCancel(true);
            animator.start();
        }
    }

    public void setClickListener(CardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFocusListener(CardFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public interface CardFocusListener {
        void onItemFocus(EditorialItem item);
    }

    public interface CardClickListener {
        void onItemClick(EditorialItem item);
    }
}
