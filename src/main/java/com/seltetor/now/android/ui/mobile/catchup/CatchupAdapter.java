/*
 * Feeds a RecyclerView with catch-up entries, binding each one through a CatchupViewHolder
 * inflated from a layout that the caller can choose. Every list replacement goes through
 * updateItems. It diffs the old and new lists with the nested DiffCallback and dispatches only the
 * rows that changed. Clicks reach the listener passed to each holder when it is created, so
 * holders built before setClickListener keep the value they were given.
 */
package com.seltetor.now.android.ui.mobile.catchup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.CatchupViewHolder;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.ui.mobile.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class CatchupAdapter extends RecyclerView.Adapter<CatchupViewHolder> implements
        BaseViewHolder.OnItemSelectedListener<CatchupViewHolder> {

    /**
     * Layout inflated for every row. The two-argument constructor replaces it after the initial
     * list has been set.
     */
    private int layoutResId = LayoutIds.list_item_catchup_video;
    /**
     * Starts empty so the first updateItems diff has an old list to compare against. It is never
     * null after that.
     */
    private List<CatchupDetails> items = new ArrayList<>();
    /**
     * May stay null, in which case onItemSelect ignores selections.
     */
    private BaseViewHolder.OnItemSelectedListener<CatchupViewHolder> clickListener;

    public CatchupAdapter(List<CatchupDetails> items) {
        updateItems(items);
    }

    public CatchupAdapter(List<CatchupDetails> items, int layoutId) {
        this(items);
        // No holders exist while the constructor runs, so the replacement layout applies to every
        // row that is later inflated.
        layoutResId = layoutId;
    }

    private void updateItems(List<CatchupDetails> items) {
        //Not allowed to set list to null, make it empty so the recyclerview can be properly updated
        if (items == null) items = new ArrayList<>();
        // The callback must capture the current list before this.items is replaced, or it would
        // compare the new list with itself. Because detectMoves is false, a reordered entry shows
        // up as a removal plus an insertion.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(this.items, items), false);
        this.items = items;
        // Dispatching after the swap lets RecyclerView read the new items when it rebinds the
        // changed rows.
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CatchupViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public CatchupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);

        // The holder receives the external listener directly, not this adapter.
        return new CatchupViewHolder(view, clickListener);
    }

    @Override
    public boolean onItemLongSelect(CatchupViewHolder viewHolder) {
        // Returning false reports the long press as not handled.
        return false;
    }

    @Override
    public void onItemSelect(CatchupViewHolder viewHolder) {
        if (clickListener != null) {
            clickListener.onItemSelect(viewHolder);
        }
    }

    public void setItems(List<CatchupDetails> items) {
        updateItems(items);
    }

    public void setClickListener(BaseViewHolder.OnItemSelectedListener<CatchupViewHolder> listener) {
        clickListener = listener;
    }

    /**
     * Matches rows by their video: identity by video id, and content by the fields a row displays.
     */
    class DiffCallback extends DiffUtil.Callback {

        private List<CatchupDetails> oldItems;
        private List<CatchupDetails> newItems;

        public DiffCallback(List<CatchupDetails> oldList, List<CatchupDetails> newList) {
            this.oldItems = oldList;
            this.newItems = newList;
        }

        // Compares the displayed content of two videos
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // DiffUtil only calls this for pairs that areItemsTheSame accepted, so both videos
            // were already checked for null there.
            VideoItem oldVideo = oldItems.get(oldItemPosition).video;
            VideoItem newVideo = newItems.get(newItemPosition).video;
            // A difference in poster, channel, title, episode or season triggers a rebind. Changes
            // in any other video field leave the row as it is.
            return StringUtils.equalsNullSafe(oldVideo.getPosterImageUrl(), newVideo.getPosterImageUrl()) &&
                    StringUtils.equalsNullSafe(oldVideo.getChannelId(), newVideo.getChannelId()) &&
                    StringUtils.equalsNullSafe(oldVideo.getTitle(), newVideo.getTitle()) &&
                    oldVideo.getEpisode() == newVideo.getEpisode() &&
                    oldVideo.getSeasonNumber() == newVideo.getSeasonNumber();
        }

        // Compares the identity of two videos
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            final VideoItem item1 = oldItems.get(oldItemPosition).video;
            final VideoItem item2 = newItems.get(newItemPosition).video;
            if (item1 == null || item2 == null) {
                // A missing video stops the whole diff with an exception instead of being
                // compared.
                throw new IllegalStateException("Catchup items should always have videos");
            }
            // Equal ids make a single row even if other fields changed, which lets content changes
            // become in-place rebinds instead of remove-and-insert.
            return item1.getId().equals(item2.getId());
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }
    }
}
