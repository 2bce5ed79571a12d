/*
 * Lists remote config pairs, one row per map entry. Each row shows the key and then either the raw
 * value text or, when the value reads as a boolean, a switch set to that value.
 */
package com.seltetor.now.android.ui.remoteconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.ui.IdRes;
import com.seltetor.now.android.ui.LayoutIds;

import java.util.Map;

public class RemoteConfigAdapter extends ListAdapter<Map.Entry<String, String>, RemoteConfigAdapter.RemoteConfigViewHolder> {


    protected RemoteConfigAdapter() {
        // Both callbacks return false, so DiffUtil never matches an old entry to a new one. As a
        // result, each submitted list replaces and rebinds every row.
        super(new DiffUtil.ItemCallback<Map.Entry<String, String>>() {
            @Override
            public boolean areContentsTheSame(Map.Entry<String, String> oldItem, Map.Entry<String, String> newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(Map.Entry<String, String> oldItem, Map.Entry<String, String> newItem) {
                return false;
            }
        });
    }

    @Override
    public void onBindViewHolder(RemoteConfigViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public RemoteConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.remote_config_item, parent, false);
        return new RemoteConfigViewHolder(child);
    }

    public class RemoteConfigViewHolder extends RecyclerView.ViewHolder {

        TextView keyView;
        TextView valueView;
        Switch valueSwitch;

        public RemoteConfigViewHolder(View itemView) {
            super(itemView);
            keyView = itemView.findViewById(IdRes.f_key);
            valueView = itemView.findViewById(IdRes.f_value);
            valueSwitch = itemView.findViewById(IdRes.f_value_switch);
            // Tapping the key or the value sets that view's selected state.
            keyView.setOnClickListener(v -> keyView.setSelected(true));
            valueView.setOnClickListener(v -> valueView.setSelected(true));
        }

        public void bind(Map.Entry<String, String> entry) {
            keyView.setText(entry.getKey());
            // Matching ignores case, so "TRUE", "False" and "true" all count as booleans, while
            // "1" or "yes" stay plain text.
            boolean isBooleanValue = Boolean.FALSE.toString().equalsIgnoreCase(entry.getValue())
                    || Boolean.TRUE.toString().equalsIgnoreCase(entry.getValue());
            // INVISIBLE rather than GONE keeps the hidden view's space, so a row has the same
            // layout for both kinds of value.
            valueView.setVisibility(isBooleanValue ? View.INVISIBLE : View.VISIBLE);
            valueSwitch.setVisibility(isBooleanValue ? View.VISIBLE : View.INVISIBLE);
            // The text is set even for boolean values, but it stays hidden while the switch is
            // shown.
            valueView.setText(entry.getValue());
            if (isBooleanValue)
                valueSwitch.setChecked(Boolean.TRUE.toString().equalsIgnoreCase(entry.getValue()));
        }
    }
}
