/*
 * Builds a menu list from channel metadata through a ListAdapter. Entries are matched by id
 * ignoring case, and they are rebound when their position or rank changes. The position value also
 * serves as the drawable resource shown beside the title. Each holder reports taps straight to the
 * listener given to the constructor. Two specific ids show an image instead of title text.
 */
package com.seltetor.now.android.channels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.common.StringUtils;

import app.channel.model.ChannelMetadata;
import app.shared.ui.res.AppDrawables;
import app.shared.ui.res.AppIds;
import app.shared.ui.res.AppLayouts;

public class MenuAdapter extends ListAdapter<ChannelMetadata, MenuAdapter.MenuViewHolder> implements BaseViewHolder.OnItemSelectedListener<MenuAdapter.MenuViewHolder> {

    private BaseViewHolder.OnItemSelectedListener<MenuViewHolder> clickListener;
    /**
     * Static and stateless, so one instance serves every adapter.
     */
    private static final androidx.recyclerview.widget.DiffUtil.ItemCallback<ChannelMetadata> DIFF_CALLBACK = new androidx.recyclerview.widget.DiffUtil.ItemCallback<ChannelMetadata>() {
        @Override
        public boolean areContentsTheSame(@NonNull ChannelMetadata oldItem, @NonNull ChannelMetadata newItem) {
            // Only position and rank are compared, so a changed label alone does not trigger a
            // rebind.
            return oldItem.getPosition() == newItem.getPosition() &&
                    oldItem.getRank() == newItem.getRank();
        }

        @Override
        public boolean areItemsTheSame(@NonNull ChannelMetadata oldItem, @NonNull ChannelMetadata newItem) {
            // getId() must be non-null on the old item. Ids that differ only in case, such as Kids
            // and kids, count as the same entry.
            return oldItem.getId().equalsIgnoreCase(newItem.getId());
        }
    };

    public MenuAdapter(BaseViewHolder.OnItemSelectedListener<MenuViewHolder> clickListener) {
        super(DIFF_CALLBACK);
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(AppLayouts.more_list_item, parent, false),
                clickListener
        );
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public void onItemSelect(MenuViewHolder holder) {
        if (clickListener != null)
            clickListener.onItemSelect(holder);
    }

    @Override
    public boolean onItemLongSelect(MenuViewHolder holder) {
        return false;
    }

    public static class MenuViewHolder extends BaseViewHolder<MenuViewHolder> {
        private ChannelMetadata item;
        private TextView titleView;
        private ImageView iconView;
        private TextView badgeView;

        MenuViewHolder(@NonNull View itemView, OnItemSelectedListener<MenuViewHolder> clickListener) {
            super(itemView, clickListener);
            titleView = itemView.findViewById(AppIds.menu_title);
            iconView = itemView.findViewById(AppIds.menu_image);
            badgeView = itemView.findViewById(AppIds.menu_badge);
        }

        void bind(ChannelMetadata item){
            this.item = item;

            // getPosition() is used as a drawable resource id and placed on the left of the title.
            titleView.setCompoundDrawablesWithIntrinsicBounds(androidx.appcompat.content.res.AppCompatResources.getDrawable(itemView.getContext(), item.getPosition()), null, null, null);
            titleView.setText(item.getLabel());

            // Resets the icon and badge first, because a recycled holder may still show the image
            // from a previous entry. The badge stays hidden for every entry.
            iconView.setVisibility(View.GONE);
            iconView.setImageResource(0);
            badgeView.setVisibility(View.GONE);

            // The id comparison is exact and case-sensitive. A match clears the title text but
            // keeps its left drawable, and shows the image instead.
            if (StringUtils.equalsNullSafe("kids", item.getId())) {
                titleView.setText(null);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(AppDrawables.ic_nav_menu_kids);
            }

            if (StringUtils.equalsNullSafe("showmax", item.getId())) {
                titleView.setText(null);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(AppDrawables.nav_showmax_logo);
            }

            if (StringUtils.equalsNullSafe("notifications", item.getId())) {
            }

            // Registered again on every bind; the holder itself is the click handler.
            itemView.setOnClickListener(this);
        }

        /**
         * Returns the last bound entry, or null before the first bind.
         */
        public ChannelMetadata getItem() {
            return item;
        }

    }
}
