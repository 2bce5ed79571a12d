/*
 * Feeds editorial items to a RecyclerView through ListAdapter, which diffs each submitted list and
 * updates only the rows that changed. Items whose type is "SeeAll", in any letter case, become
 * see-all rows, and every other item becomes a catch-up poster row. Each holder receives the
 * listener for its kind that is set when the holder is created, so listeners must be set before
 * rows are built. onItemSelect routes a selection by holder class to the matching listener.
 */
package com.seltetor.now.android.ui.mobile.editorials;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.mobile.LayoutIds;

import java.util.List;
import java.util.Objects;

public class EditorialAdapter extends ListAdapter<EditorialItem, RecyclerView.ViewHolder>  implements BaseViewHolder.OnItemSelectedListener<RecyclerView.ViewHolder> {

    private BaseViewHolder.OnItemSelectedListener<SeeAllViewHolder> seeAllListener;
    private BaseViewHolder.OnItemSelectedListener<CatchUpViewHolder> catchUpListener;

    public EditorialAdapter(List<EditorialItem> items) {
        super(new DiffUtil.ItemCallback<EditorialItem>() {
            @Override
            public boolean areContentsTheSame(EditorialItem oldItem, EditorialItem newItem) {
                // Contents are compared with equals, so a row with the same title but changed
                // fields is rebound in place.
                return Objects.equals(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(EditorialItem oldItem, EditorialItem newItem) {
                // Row identity is the title: two items with equal titles count as the same row,
                // and a changed title counts as a removal plus an insertion.
                return oldItem.getTitle().equals(newItem.getTitle());
            }
        });
        // Later updates should also go through submitList so that the callback above decides what
        // changed.
        submitList(items);
    }

    @Override
    public int getItemViewType(int position) {
        EditorialItem item = getItem(position);
        // "SeeAll", "SEEALL" or "seeall" give 1, the see-all row; any other type gives 0, the
        // catch-up row.
        return item.getType().equalsIgnoreCase("SeeAll") ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditorialItem item = getItem(position);

        if (holder instanceof CatchUpViewHolder) {
            ((CatchUpViewHolder) holder).bind(item);
        } else if (holder instanceof SeeAllViewHolder) {
            ((SeeAllViewHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Type 1 matches the see-all value from getItemViewType; everything else gets the catch-up
        // layout.
        if (viewType == 1) {
            view = inflater.inflate(LayoutIds.list_item_watchlist_see_all, parent, false);
            return new SeeAllViewHolder(view, seeAllListener);
        } else {
            view = inflater.inflate(LayoutIds.list_item_editorial_catchup, parent, false);
            return new CatchUpViewHolder(view, catchUpListener);
        }
    }

    @Override
    public boolean onItemLongSelect(RecyclerView.ViewHolder holder) {
        // Long presses are never consumed.
        return false;
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder holder) {
        // Forwards a selection to the listener for the holder's class; if that listener is unset,
        // the selection is dropped.
        if (holder instanceof CatchUpViewHolder && catchUpListener != null) {
            catchUpListener.onItemSelect((CatchUpViewHolder) holder);
        } else if (holder instanceof SeeAllViewHolder && seeAllListener != null) {
            seeAllListener.onItemSelect((SeeAllViewHolder) holder);
        }
    }

    /**
     * Holders keep the listener that was set when they were created, so a later change does not
     * reach rows already built.
     */
    public void setSeeAllListener(BaseViewHolder.OnItemSelectedListener<SeeAllViewHolder> seeAllListener) {
        this.seeAllListener = seeAllListener;
    }

    public void setCatchUpListener(BaseViewHolder.OnItemSelectedListener<CatchUpViewHolder> catchUpListener) {
        this.catchUpListener = catchUpListener;
    }
}
