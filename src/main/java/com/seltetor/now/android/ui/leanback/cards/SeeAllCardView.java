/*
 * A Leanback card that only inflates the see-all layout into itself; it binds no data and sets no
 * focusability.
 */
package com.seltetor.now.android.ui.leanback.cards;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.leanback.widget.BaseCardView;

import com.seltetor.now.android.ui.leanback.LayoutRes;

public class SeeAllCardView extends BaseCardView {

	public SeeAllCardView(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(LayoutRes.tv_see_all_card, this);
	}
}
