/*
 * Lists EPG sections as genre tabs and underlines the one at the adapter's selected index.
 * DiffListAdapter supplies the list, the selected index and the item callbacks. A tap on a title
 * reports both the holder and the genre it is bound to through those callbacks.
 */
package com.seltetor.now.android.ui.mobile.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.pojos.EpgSection;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.selection.ItemSelectionListener;
import com.seltetor.now.android.ui.selection.DiffListAdapter;
import com.seltetor.now.android.ui.selection.ItemCallbacks;

public class GenreAdapter extends DiffListAdapter<EpgSection, GenreAdapter.GenreViewHolder> {

    public GenreAdapter(ItemSelectionListener<GenreViewHolder> clickListenerHolder) {
        // areContentsTheSame compares whole sections with equals; areItemsTheSame compares only
        // names and needs getName() to be non-null on the old item.
        super(new DiffUtil.ItemCallback<EpgSection>() {
            @Override
            public boolean areContentsTheSame(EpgSection oldItem, EpgSection newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(EpgSection oldItem, EpgSection newItem) {
                return oldItem.getName().equals(newItem.getName());
            }
        });

        // Registers the listener with DiffListAdapter, which passes it to holders through
        // getItemCallbacks.
        setSelectionListener(clickListenerHolder);
    }

    @Override
    public void onBindViewHolder(final GenreViewHolder holder, int position) {
        // Only the item at getSelectedIndex() binds as active.
        holder.bind(getItem(position), getSelectedIndex() == position);
    }

    @Override
    public GenreViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.channel_genre_item, parent, false);
        // Each holder receives the adapter's callbacks when it is created; the genre it reports is
        // supplied later, at bind time.
        return new GenreViewHolder(view, getItemCallbacks());
    }

    /**
     * Keeps the bound section, so getGenre returns the genre of whatever this row currently shows.
     */
    public static class GenreViewHolder extends RecyclerView.ViewHolder {

        private EpgSection genre;
        private TextView titleView;
        private View activeUnderline, inactiveUnderline;
        private ItemCallbacks<GenreViewHolder> listener;

        GenreViewHolder(final View itemView, ItemCallbacks<GenreViewHolder> listener) {
            super(itemView);
            this.listener = listener;

            titleView = itemView.findViewById(Ids.channel_genre_item_text_view);
            activeUnderline = itemView.findViewById(Ids.channel_genre_item_underline_active);
            inactiveUnderline = itemView.findViewById(Ids.channel_genre_item_underline_inactive);
        }

        void bind(EpgSection genre, boolean active) {
            this.genre = genre;

            titleView.setText(genre.getName());
            // The selected state lets state-based text styling mark the active tab.
            titleView.setSelected(active);

            // The listener is replaced on every bind, so a recycled holder reports its current
            // genre rather than the one it first showed.
            titleView.setOnClickListener(v -> listener.onClick(this, genre));

            // Exactly one underline is visible: the active one for the selected tab, the inactive
            // one for every other tab.
            activeUnderline.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
            inactiveUnderline.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        }

        public EpgSection getGenre() {
            return genre;
        }
    }
}
