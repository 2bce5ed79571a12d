/*
 * A text-only Leanback card whose layout and title view both follow a position code: 1 and 3 pick
 * the wide layouts, and any other value picks the plain text card. bindCard writes the card's
 * title.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StyleRes;

public class MoreCardView extends BaseCardView {

	private TextView titleView;

	public MoreCardView(Context context, int position) {
		super(context, null, StyleRes.TextCardStyle);
		LayoutInflater.from(getContext()).inflate(getLayoutId(position), this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		titleView = findViewById(getTitleId(position));
	}

	/**
	 * Position 2 and any value not listed, such as -1, fall back to the plain text layout, the
	 * same as 0.
	 */
	private int getLayoutId(int position) {
		switch (position) {
			case 0:
				return LayoutRes.tv_text_card;
			case 1:
				return LayoutRes.tv_wide_text_card;
			case 2:
				return LayoutRes.tv_text_card;
			case 3:
				return LayoutRes.tv_browse_wide_view_card;
		}
		return LayoutRes.tv_text_card;
	}

	/**
	 * This must match getLayoutId case for case: a position that picks a layout here without the
	 * title id for that layout makes findViewById return null.
	 */
	private int getTitleId(int position) {
		switch (position) {
			case 1:
				return IdRes.tv_wide_text_card_title;
			case 3:
				return IdRes.tv_browse_wide_text_card_title;
		}
		return IdRes.tv_text_card_title;
	}

	public TextView getTextView() {
		return titleView;
	}

	public void bindCard(Card card) {
		titleView.setText(card.getTitle());
	}
}
