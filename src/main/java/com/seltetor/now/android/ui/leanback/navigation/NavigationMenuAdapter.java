/*
 * Adapts the menu entries: each NavItem becomes a focusable TextView whose text is its title
 * resource. Rows report clicks and focus through the ItemCallbacks DiffListAdapter supplies, and
 * focus also goes to the listener NavigationMenu sets before attaching the adapter. A focused row
 * turns bold, white and scales to 1.2; losing focus brings back the default typeface, grey and
 * 1.0. The selected index is only logged while binding, so appearance follows focus alone.
 */
package com.seltetor.now.android.ui.leanback.navigation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.menu.NavItem;
import com.seltetor.now.android.ui.leanback.ColorRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.selection.DiffListAdapter;
import com.seltetor.now.android.ui.selection.ItemCallbacks;

public class NavigationMenuAdapter extends DiffListAdapter<NavItem, NavigationMenuAdapter.MenuItemViewHolder> {

    private static final int colorUnselected = ColorRes.dstv_palette_grey_button;
    private static final int colorSelected = ColorRes.white;
    private View.OnFocusChangeListener focusChangeListener;

    public NavigationMenuAdapter() {
        // Identity uses equals and content compares title resource and position, so an equal item
        // with a new position is rebound rather than replaced.
        super(new DiffUtil.ItemCallback<NavItem>() {
            @Override
            public boolean areItemsTheSame(NavItem oldItem, NavItem newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areContentsTheSame(NavItem oldItem, NavItem newItem) {
                return oldItem.getTitleRes() == newItem.getTitleRes() && oldItem.getPosition() == newItem.getPosition();
            }
        });
    }


    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.navigation_item, parent, false);

        // The holder calls this listener on every focus change, so it has to be set before any
        // holder is created.
        return new MenuItemViewHolder(view, getItemCallbacks(), focusChangeListener);
    }

    protected void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int position) {
        timber.log.Timber.v("onBindViewHolder: %s, selected: %s", position, getSelectedIndex());
        holder.bind(getItem(position), getSelectedIndex() == position);
    }

    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private NavItem item;

        MenuItemViewHolder(View itemView, ItemCallbacks<MenuItemViewHolder> itemCallbacks,
                           View.OnFocusChangeListener focusChangeListener) {

            super(itemView);
            // navigation_item's root must itself be a TextView for this cast to succeed.
            this.textView = (TextView) itemView;

            itemView.setFocusable(true);

            // A click always goes to the callbacks; focus first animates, then informs the menu
            // listener, and only a gain reaches onFocus.
            itemView.setOnClickListener(v -> itemCallbacks.onClick(this, null));
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                timber.log.Timber.v("onFocusChanged: %s %s", textView.getText(), hasFocus);
                animateFocus(v, hasFocus);
                focusChangeListener.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    itemCallbacks.onFocus(this, null);
                }
            });
        }

        /**
         * Typeface and color change at once while only the scale animates; auto-cancel lets a
         * quick focus change replace a running scale, and non-text views only scale.
         */
        private void animateFocus(View view, boolean isSelected) {

            timber.log.Timber.v("showing %s %s", textView.getText(), isSelected);

            Typeface typeface;
            float scale;
            int color;
            if (isSelected) {
                typeface = Typeface.DEFAULT_BOLD;
                scale = 1.2f;
                color = colorSelected;
            } else {
                typeface = Typeface.DEFAULT;
                scale = 1.0f;
                color = colorUnselected;
            }

            ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));

            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTypeface(typeface);
                textView.setTextColor(ContextCompat.getColor(view.getContext(), color));
            }

            scaleAnimator.setInterpolator(new DecelerateInterpolator(3f));
            scaleAnimator.setAutoCancel(true);
            scaleAnimator.start();

        }

        /**
         * Stores the item for getItem and sets the title; selected only goes to the log.
         */
        void bind(NavItem item, boolean selected) {
            this.item = item;
            textView.setText(item.getTitleRes());
            timber.log.Timber.v("onBind %s, selected %s", textView.getText(), selected);
        }

        public NavItem getItem() {
            return item;
        }
    }
}
