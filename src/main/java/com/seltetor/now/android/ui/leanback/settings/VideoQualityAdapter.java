/*
 * Shows video quality options in a RecyclerView and puts a check on the one whose classification
 * matches the current quality from the settings service. Click and focus listeners are captured
 * when each view holder is created, so they must be set before rows are laid out; holders made
 * earlier keep the listeners they got. Focused rows scale up, turn bold and show their subtitle.
 */
package com.seltetor.now.android.ui.leanback.settings;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.BaseViewHolder.OnItemSelectedListener;
import com.seltetor.now.android.model.videoquality.VideoQuality;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;

import lib.core.android.base.di.locator.ServiceLocator;

public class VideoQualityAdapter extends ListAdapter<VideoQuality, VideoQualityAdapter.VideoQualityViewHolder> {

	private static final DiffUtil.ItemCallback<VideoQuality> diffCallback = new DiffUtil.ItemCallback<VideoQuality>() {

		@Override
		public boolean areContentsTheSame(VideoQuality oldItem, VideoQuality newItem) {
			// Items match by title, and reporting contents as always changed makes every row whose
			// title survives into a new list rebind, which refreshes the check marks.
			return false;
		}

		@Override
		public boolean areItemsTheSame(VideoQuality oldItem, VideoQuality newItem) {
			// Titles must be non-null, because equals is called on the old title.
			return oldItem.getTitle().equals(newItem.getTitle());
		}
	};

	private OnItemSelectedListener<VideoQualityViewHolder> clickListener;
	private View.OnFocusChangeListener focusListener;

	VideoQualityAdapter() {
		super(diffCallback);

	}

	@Override
	public void onBindViewHolder(@NonNull VideoQualityAdapter.VideoQualityViewHolder holder, int position) {
		// The current quality is read on each bind, so rebinding a row picks up a changed setting.
		VideoQuality selected = ServiceLocator.getSettings().getCurrentQuality();
		VideoQuality item = getItem(position);
		holder.titleView.setText(item.getTitle());
		holder.subtitleView.setText(item.getSubtitle());
		long bitrate = item.getValue();
		// The bitrate is stored as a boxed Long tag that listeners can read back from the title
		// view.
		holder.titleView.setTag(bitrate);
		// With no current quality, the check keeps whatever visibility the recycled view had.
		if (selected != null) {
			boolean isSelected = selected.getClassification().equals(item.getClassification());
			holder.checkView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@NonNull
	@Override
	public VideoQualityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(LayoutRes.tv_settings_video_quality_list_row, parent, false);
		return new VideoQualityViewHolder(itemView, clickListener, focusListener);
	}

	public void setFocusListener(View.OnFocusChangeListener focusListener) {
		this.focusListener = focusListener;
	}

	public void setClickListener(OnItemSelectedListener<VideoQualityViewHolder> clickListener) {
		this.clickListener = clickListener;
	}

	static class VideoQualityViewHolder extends BaseViewHolder<VideoQualityViewHolder> {

		TextView titleView;
		private TextView subtitleView;
		private ImageView checkView;

		private VideoQualityViewHolder(View itemView, OnItemSelectedListener<VideoQualityViewHolder> clickListener,
		                               View.OnFocusChangeListener focusListener) {
			super(itemView, clickListener);
			titleView = itemView.findViewById(IdRes.settings_video_quality_name);
			subtitleView = itemView.findViewById(IdRes.settings_video_quality_description);
			checkView = itemView.findViewById(IdRes.settings_video_quality_check);
			itemView.setOnClickListener(this);
			itemView.setOnFocusChangeListener((v, hasFocus) -> {
				animateFocus(hasFocus);
				if (focusListener != null) {
					focusListener.onFocusChange(v, hasFocus);
				}
			});
		}

		private void animateFocus(boolean hasFocus) {
			// Focus scales the row to 1.2 times its size, and losing focus animates it back to 1.
			float scale = hasFocus ? 1.2f : 1f;
			titleView.setTypeface(hasFocus ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			// INVISIBLE rather than GONE keeps the subtitle's space, so the row height does not
			// change on focus.
			subtitleView.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, scale);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, scale);
			ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(itemView, scaleX, scaleY);
			// Only the end value is given, so each animation starts from the current scale and a
			// quick focus reversal continues smoothly; no duration is set, so the animator's
			// default applies.
			scaleAnimator.setInterpolator(new DecelerateInterpolator(3));
			scaleAnimator.start();
		}

	}
}
