/*
 * Base binding for one download row. It exposes the row's icons, texts, progress bar and action
 * container as public fields, and it keeps the Download, a paused flag and three click listeners
 * that UserDownloadItemBindingImpl turns into view state.
 */
package app.downloads.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.repository.realm.data.Download;

public abstract class UserDownloadItemBinding extends ViewDataBinding {
  public final ImageView actionIcon;

  public final ImageView pauseIcon;

  public final TextView titleText;

  public final ProgressBar progressBar;

  public final TextView statusText;

  public final ImageView badgeIcon;

  public final ImageView removeIcon;

  public final TextView usernameText;

  public final LinearLayout actionContainer;

  protected View.OnClickListener mOnPrimaryClick;

  /**
   * This is the row-level paused flag set through setPaused; the implementation reads it
   * separately from the Download's own isPaused value.
   */
  protected boolean mPaused;

  protected Download mDownload;

  protected View.OnClickListener mOnIconClick;

  protected View.OnClickListener mOnPauseClick;

  /**
   * The views arrive in the order in which UserDownloadItemBindingImpl casts them from its
   * bindings array.
   */
  protected UserDownloadItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView actionIcon, ImageView pauseIcon, TextView titleText, ProgressBar progressBar,
      TextView statusText, ImageView badgeIcon, ImageView removeIcon, TextView usernameText,
      LinearLayout actionContainer, RelativeLayout relativeLayoutIcons) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionIcon = actionIcon;
    this.pauseIcon = pauseIcon;
    this.titleText = titleText;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.badgeIcon = badgeIcon;
    this.removeIcon = removeIcon;
    this.usernameText = usernameText;
    this.actionContainer = actionContainer;
  }

  /**
   * The implementation of each setter records a dirty bit and requests a rebind, so the views
   * change on the next executeBindings pass rather than at once.
   */
  public abstract void setOnPrimaryClick(View.OnClickListener onPrimaryClick);

  public abstract void setPaused(boolean paused);

  public abstract void setDownload(Download download);

  public abstract void setOnIconClick(View.OnClickListener onIconClick);

  public abstract void setOnPauseClick(View.OnClickListener onPauseClick);
}
