/*
 * Adapts View.OnClickListener to a callback that also receives an index fixed at construction, so
 * one callback can serve many views and tell them apart.
 */
package com.seltetor.now.android.ui.leanback.click;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {

  public interface Callback {
    void onItemClick(int adapterPosition, View v);
  }

  final Callback callback;
  final int index;

  public IndexedClickListener(Callback callback, int index) {
    this.callback = callback;
    this.index = index;
  }

  @Override
  public void onClick(View v) {
    callback.onItemClick(index, v);
  }
}
