package com.seltetor.now.android.ui.mobile.clicks;

import android.view.View;

/**
 * {@link View.OnClickListener} that passes a stored position and the clicked view to a callback.
 */
public final class PositionClickListener implements View.OnClickListener {

  final ClickCallback callback;
  /**
   * The position is fixed when the listener is made, so a listener kept after its item moves
   * reports the old position.
   */
  final int position;

  public PositionClickListener(ClickCallback callback, int position) {
    this.callback = callback;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    callback.onItemClick(position, v);
  }

  public interface ClickCallback {

    void onItemClick(int position, View view);
  }
}
