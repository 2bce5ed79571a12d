/*
 * Shows the Live TV genre sections as a list of text items, marking the one at the adapter's
 * selected index as selected. DiffListAdapter applies list updates using the name-based identity
 * and equals-based content checks given in the constructor. Each holder forwards clicks and focus
 * gains to the ItemCallbacks obtained from getItemCallbacks, and bolds its text while focused.
 */
package com.seltetor.now.android.ui.leanback.livetv;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.seltetor.now.android.pojos.EpgSection;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.selection.DiffListAdapter;
import com.seltetor.now.android.ui.selection.ItemCallbacks;
import com.seltetor.now.android.ui.selection.SelectionListener;

/**
 * Adapter that shows list of genres for Live TV page
 */
public class GenreAdapter extends DiffListAdapter<EpgSection, GenreAdapter.GenreViewHolder>
{

    /**
     * Sections with equal names count as the same item, so renaming a section is seen as a removal
     * plus an insertion. The listener is registered so that the callbacks passed to holders reach
     * it.
     */
    GenreAdapter(SelectionListener<GenreViewHolder> listener)
    {
        super(new DiffUtil.ItemCallback<EpgSection>()
        {
            @Override
            public boolean areContentsTheSame(EpgSection oldItem, EpgSection newItem)
            {
                // Relies on EpgSection.equals; identical sections are not rebound.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(EpgSection oldItem, EpgSection newItem)
            {
                return oldItem.getName().equals(newItem.getName());
            }
        });
        setSelectionListener(listener);
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position)
    {
        // Exactly one position matches while a valid selected index is set. Changing the index
        // only shows up after the affected items are rebound.
        holder.bind(getItem(position), getSelectedIndex() == position);
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.tv_channel_genre_item, parent, false);
        // The holder gets the adapter's callbacks rather than the listener directly.
        return new GenreViewHolder(view, getItemCallbacks());
    }

    static class GenreViewHolder extends RecyclerView.ViewHolder
    {
        private ItemCallbacks<GenreViewHolder> listener;
        private EpgSection genre;
        private TextView nameView;

        GenreViewHolder(View view, ItemCallbacks<GenreViewHolder> listener)
        {
            super(view);
            this.listener = listener;
            this.nameView = view.findViewById(IdRes.channel_genre_item_text_view);
        }

        /**
         * The text is bold only while focused; the default typeface is used otherwise.
         */
        private void updateTypeface(boolean hasFocus, boolean selected)
        {
            Typeface type = hasFocus ? Typeface.DEFAULT_BOLD : (selected ? Typeface.DEFAULT : Typeface.DEFAULT);
            nameView.setTypeface(type);
        }

        /**
         * The listeners are created again on each bind, so the focus listener captures this bind's
         * selected value. setSelected lets state-based text colors or backgrounds mark the
         * selected genre. Clicks and focus gains are reported with a null payload; focus losses
         * are not reported.
         */
        void bind(EpgSection genre, boolean selected)
        {
            this.genre = genre;
            nameView.setText(genre.getName());
            nameView.setSelected(selected);
            // Uses the view's current focus, so a focused item that is rebound stays bold.
            updateTypeface(nameView.hasFocus(), selected);
            nameView.setOnClickListener((View view) ->
                    listener.onClick(this, null));
            nameView.setOnFocusChangeListener((View view, boolean hasFocus) ->
            {
                updateTypeface(hasFocus, selected);
                if (hasFocus)
                {
                    listener.onFocus(this, null);
                }
            });
        }

        /**
         * Returns the section from the most recent bind, or null before the first bind.
         */
        EpgSection getGenre()
        {
            return genre;
        }
    }
}
