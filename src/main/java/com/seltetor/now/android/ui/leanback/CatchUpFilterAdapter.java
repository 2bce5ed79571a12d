/*
 * Turns a list of filter options into focusable text rows. The adapter diffs each submitted
 * FilterOption list by name, inflates one row view per item, and binds each row's title and
 * option. Each view holder sends clicks to the listener set through setClickListener. While
 * focused, a row grows and its title turns bold. A holder receives whatever listener the field
 * holds at the moment it is created, so setClickListener has to run before the list first lays out
 * its rows.
 */
package com.seltetor.now.android.ui.leanback;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.pojos.FilterOption;

public class CatchUpFilterAdapter extends ListAdapter {

    /**
     * Two options count as the same row when their names are equal. Their contents also need the
     * same runtime class, so a name moved onto a different FilterOption subclass rebinds the row.
     * equals is called on the first item's name, so that name must not be null.
     */
    private static final DiffUtil.ItemCallback<FilterOption> DIFF_CALLBACK = new DiffUtil.ItemCallback<FilterOption>() {
        @Override
        public boolean areContentsTheSame(FilterOption item, FilterOption other) {
            return item.getName().equals(other.getName())
                    && item.getClass() == other.getClass();
        }

        @Override
        public boolean areItemsTheSame(FilterOption item, FilterOption other) {
            return item.getName().equals(other.getName());
        }
    };

    private BaseViewHolder.OnItemSelectedListener<CatchUpFilterViewHolder> clickListener;

    public CatchUpFilterAdapter() {
        super(DIFF_CALLBACK);
    }

    /**
     * RecyclerView calls this generic overload. The cast holds because onCreateViewHolder returns
     * a CatchUpFilterViewHolder in every case.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((CatchUpFilterAdapter.CatchUpFilterViewHolder) holder, position);

    }

    /**
     * getItem returns a raw Object because the adapter is declared without a type argument, hence
     * the cast. Storing the option on the holder is what lets a click listener read the row's item
     * through getOption().
     */
    public void onBindViewHolder(CatchUpFilterViewHolder holder, final int position) {
        FilterOption option = (FilterOption) getItem(position);
        holder.titleView.setText(option.getName());
        holder.option = option;
    }

    /**
     * Inflated with attachToRoot false, since RecyclerView attaches item views itself.
     */
    @Override
    public CatchUpFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_catchup_filter_item, parent, false);
        return new CatchUpFilterViewHolder(itemView, clickListener);
    }

    public void setClickListener(BaseViewHolder.OnItemSelectedListener<CatchUpFilterViewHolder> clickListener) {
        this.clickListener = clickListener;
    }

    public class CatchUpFilterViewHolder extends BaseViewHolder<CatchUpFilterViewHolder> {

        TextView titleView;
        FilterOption option;

        CatchUpFilterViewHolder(View itemView, BaseViewHolder.OnItemSelectedListener<CatchUpFilterViewHolder> clickListener) {
            super(itemView, clickListener);

            titleView = itemView.findViewById(R.id.tv_catchup_filter_text);
            itemView.setOnClickListener(this);
            // Focus changes drive animateFocus. The same itemView and titleView captured here are
            // the ones scaled and restyled.
            itemView.setOnFocusChangeListener((view, hasFocus) -> animateFocus(itemView, titleView, hasFocus));
        }

        /**
         * Scales the whole row to 1.5 on focus and back to 1.0 on blur, easing out with a strong
         * deceleration (factor 3). The title switches between bold and normal at once rather than
         * being animated. With setAutoCancel(true), starting a new animator on the same target and
         * properties cancels one still running, so a quick focus then blur ends at 1.0 instead of
         * two animations fighting.
         */
        private void animateFocus(View itemView, TextView titleView, boolean hasFocus) {
            float scale;
            if (hasFocus) {
                scale = 1.5f;
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                scale = 1.0f;
                titleView.setTypeface(Typeface.DEFAULT);
            }
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));
            animator.setInterpolator(new DecelerateInterpolator(3f));
            animator.setAutoCancel(true);
            animator.start();
        }

        public FilterOption getOption() {
            return option;
        }
    }
}
