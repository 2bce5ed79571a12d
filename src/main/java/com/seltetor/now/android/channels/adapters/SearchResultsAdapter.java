/*
 * Shows search results as rows with a title, an optional secondary line and a poster image. As a
 * ListAdapter it diffs each submitted list off the main thread with the callback given in the
 * constructor. Items with equal titles count as the same entry, and equals decides whether that
 * entry's row must rebind. Row clicks reach the listener set through setListener, either through
 * the click handler attached during binding or through the adapter itself, which each holder gets
 * as its listener.
 */
package com.seltetor.now.android.channels.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.bumptech.glide.request.RequestOptions;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.utils.ViewUtils;

import design.feature.app.R;

import java.util.Objects;

public class SearchResultsAdapter extends ListAdapter<EditorialItem, SearchResultsAdapter.ResultViewHolder> implements BaseViewHolder.OnItemSelectedListener<SearchResultsAdapter.ResultViewHolder> {

    private BaseViewHolder.OnItemSelectedListener<ResultViewHolder> listener;
    /**
     * Shared Glide options: crop to fill, a loading drawable while the image loads, and a
     * placeholder poster when loading fails or the URL is null.
     */
    private final RequestOptions posterOptions = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.poster_loading)
            .error(R.drawable.dstv_catch_up_poster_placeholder)
            .fallback(R.drawable.dstv_catch_up_poster_placeholder);

    public SearchResultsAdapter() {
        super(new DiffUtil.ItemCallback<EditorialItem>() {
            @Override
            public boolean areContentsTheSame(EditorialItem oldItem, EditorialItem newItem) {
                return Objects.equals(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(EditorialItem oldItem, EditorialItem newItem) {
                // Identity is the title alone, so two different results with the same title are
                // treated as one entry; getTitle must not return null here.
                return oldItem.getTitle().equals(newItem.getTitle());
            }
        });

    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        EditorialItem result = getItem(position);
        Context ctx = holder.itemView.getContext();
        String title = result.getTitle();
        // Episode numbering is added only when both sort order and count are nonzero; for example
        // sort order 3 and count 10 pass the title, 3 and 10 to the formatting string, while sort
        // order 0 leaves the plain title.
        boolean hasEpisode = result.getSortOrder() != 0 && result.getCount() != 0;
        if (hasEpisode) {
            title = ctx.getString(R.string.video_display_title_formatting, result.getTitle(), result.getSortOrder(), result.getCount());
        }
        holder.titleView.setText(title);
        String subtitle = result.getSecondaryTitle();
        holder.channelView.setText(subtitle);
        ViewUtils.hideIfEmpty(holder.channelView, subtitle);

        // Attaches the result to the row view, so code that has only the view can recover the
        // item.
        holder.itemView.setTag(result);
        // Set on every bind because holders are reused; the listener field is read at click time,
        // so setListener may be called after binding.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemSelect(holder);
            }
        });
        // The poster is loaded with the shared options, so every row gets the same crop, loading
        // drawable and failure placeholder.
        GlideAccessor.getForContext(holder.itemView.getContext())
                .load(result.getImageUrl())
                .apply(posterOptions)
                .into(holder.posterView);
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_tvguide_results, viewGroup, false);
        // The adapter is each holder's listener and forwards to the current listener, so holders
        // need no rebuilding when setListener changes it.
        return new ResultViewHolder(v, this);
    }

    @Override
    public boolean onItemLongSelect(ResultViewHolder item) {
        // Long presses are not handled and report false.
        return false;
    }

    @Override
    public void onItemSelect(ResultViewHolder item) {
        if (listener != null) {
            listener.onItemSelect(item);
        }
    }

    public void setListener(BaseViewHolder.OnItemSelectedListener<ResultViewHolder> listener) {
        this.listener = listener;
    }


    public static class ResultViewHolder extends BaseViewHolder<ResultViewHolder> {
        public TextView titleView;
        public ImageView posterView;
        public TextView channelView;

        public ResultViewHolder(View v, OnItemSelectedListener<ResultViewHolder> listener) {
            super(v, listener);
            titleView = v.findViewById(R.id.result_title);
            posterView = v.findViewById(R.id.result_logo);
            channelView = v.findViewById(R.id.result_channel);
        }

    }

}
