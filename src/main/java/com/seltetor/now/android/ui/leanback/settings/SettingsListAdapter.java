/*
 * Lists settings names in a RecyclerView and tracks which row has focus. Each view holder sends
 * clicks to the adapter, which passes them to the supplied click listener, and sends focus changes
 * to onItemFocusChanged, which records the newly focused position and forwards the name view to
 * the supplied focus listener. notifyFocusedItemChanged rebinds the recorded row so it requests
 * focus again, while notifyFocusLost rebinds it with a Boolean payload that gives it the selected
 * style without focus.
 */
package com.seltetor.now.android.ui.leanback.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.BaseViewHolder.OnItemSelectedListener;
import com.seltetor.now.android.ui.leanback.ColorRes;
import com.seltetor.now.android.ui.leanback.DimenRes;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;

import java.util.List;

public class SettingsListAdapter extends ListAdapter<String, SettingsListAdapter.SettingsItemViewHolder> implements OnItemSelectedListener<SettingsListAdapter.SettingsItemViewHolder>, ItemFocusCallback {

	private OnItemSelectedListener<SettingsItemViewHolder> clickListener;
	private View.OnFocusChangeListener focusListener;
	/**
	 * Updated only when a row gains focus, so after focus leaves the list it still holds the last
	 * focused row.
	 */
	private int focusedPosition = RecyclerView.NO_POSITION;

	public SettingsListAdapter(List<String> items, OnItemSelectedListener<SettingsItemViewHolder> clickListener, View.OnFocusChangeListener focusListener) {
		super(new DiffUtil.ItemCallback<String>() {
			@Override
			public boolean areContentsTheSame(String oldItem, String newItem) {
				return true;
			}

			@Override
			public boolean areItemsTheSame(String oldItem, String newItem) {
				// Reporting no item as the same makes each new list replace the old rows outright
				// instead of updating them, and DiffUtil then never consults areContentsTheSame.
				return false;
			}
		});
		this.clickListener = clickListener;
		this.focusListener = focusListener;
		submitList(items);
	}

	@Override
	public boolean onItemLongSelect(SettingsItemViewHolder viewHolder) {
		return false;
	}

	@Override
	public void onItemSelect(SettingsItemViewHolder viewHolder) {
		if (clickListener != null) {
			clickListener.onItemSelect(viewHolder);
		}
	}

	@Override
	public void onItemFocusChanged(SettingsItemViewHolder viewHolder, boolean hasFocus) {
		if (hasFocus){
			focusedPosition = viewHolder.getAdapterPosition();
		}
		// The focus listener is called without a null check, so the constructor needs a non-null
		// one.
		focusListener.onFocusChange(viewHolder.getNameView(), hasFocus);
	}

	public void notifyFocusedItemChanged() {
		// Posting to a Handler on the current thread's looper defers the rebind until the current
		// work finishes, such as the focus change that triggered it.
		new Handler().post(() -> {
			if (focusedPosition != RecyclerView.NO_POSITION) {
				notifyItemChanged(focusedPosition);
			}
		});
	}


	public void notifyFocusLost() {
			new Handler().post(() ->notifyItemChanged(focusedPosition, true));
	}

	@Override
	public void onBindViewHolder(SettingsItemViewHolder holder, int position) {
		// Only the row at the focused position requests focus.
		holder.bindItem(getItem(position), focusedPosition == position, false);
	}

	@Override
	public void onBindViewHolder(SettingsItemViewHolder holder, int position, List<Object> payloads) {
		// An empty payload list or a non-Boolean first payload falls back to a full bind through
		// the two-argument overload.
		if (payloads.isEmpty() || !(payloads.get(0) instanceof Boolean)) {
			super.onBindViewHolder(holder, position, payloads);
		} else {
			// A Boolean payload restyles the item without requesting focus
			Boolean selectedItem = (Boolean) payloads.get(0);
			holder.bindItem(getItem(position), false, selectedItem);
		}
	}

	@NonNull
	@Override
	public SettingsItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(LayoutRes.tv_settings_items_list_row, parent, false);
		return new SettingsItemViewHolder(itemView, this, this);
	}

	public static class SettingsItemViewHolder extends BaseViewHolder<SettingsItemViewHolder> {
		private Context context;

		private TextView nameView;

		private SettingsItemViewHolder(View itemView, OnItemSelectedListener<SettingsItemViewHolder> clickListener,
		                               ItemFocusCallback focusCallback) {
			super(itemView, clickListener);
			this.context = itemView.getContext();
			nameView = itemView.findViewById(IdRes.setting_item_name);
			nameView.setOnClickListener(this);
			nameView.setOnFocusChangeListener((v, hasFocus) -> {
				// The style is applied before the adapter is told, so the row already looks
				// focused when the outside listener runs.
				applyFocusStyle((TextView) v, hasFocus);
				focusCallback.onItemFocusChanged(this, hasFocus);
			});
		}

		private void applyFocusStyle(TextView nameView, boolean hasFocus) {
			float textSize;
			int color;
			Typeface style;
			if (hasFocus) {
				textSize = context.getResources().getDimension(DimenRes.tv_settings_text_size_enlarged);
				color = context.getResources().getColor(ColorRes.white);
				style = Typeface.DEFAULT_BOLD;
			} else {
				textSize = context.getResources().getDimension(DimenRes.tv_settings_text_size);
				color = context.getResources().getColor(ColorRes.tv_secondary_text_colour);
				style = Typeface.DEFAULT;
			}
			nameView.setTextColor(color);
			nameView.setTypeface(style);
			// getDimension returns pixels, which is why the size is set in COMPLEX_UNIT_PX rather
			// than scaled again as sp.
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		private void bindItem(String itemText, boolean hasFocus, boolean selectedItem) {
			nameView.setText(itemText);
			// A focused bind only requests focus and styles nothing itself; the selected branch
			// sets secondary colour, bold and normal size directly, and it casts itemView to
			// TextView, so the row layout's root must be a TextView.
			if (hasFocus) {
				itemView.requestFocus();
			} else if (selectedItem) {
				((TextView) itemView).setTextColor(context.getResources().getColor(ColorRes.tv_secondary_text_colour));
				((TextView) itemView).setTypeface(Typeface.DEFAULT_BOLD);
				((TextView) itemView).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenRes.tv_settings_text_size));

			}

		}

		public TextView getNameView() {
			return nameView;
		}
	}

}
