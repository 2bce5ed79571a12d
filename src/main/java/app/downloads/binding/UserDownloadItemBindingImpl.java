/*
 * Binds a Download, a paused flag and three click listeners onto the views of one download row.
 * Each setter records its own bit in dirtyFlags under the object lock and requests a rebind.
 * executeBindings later snapshots and clears the flags, derives icons, visibilities, texts and
 * progress from the snapshot, and writes only the views whose inputs changed. Bits above 0x20 are
 * added to the local snapshot during that pass to steer later steps, such as whether the failed
 * and licence-error checks run.
 */
package app.downloads.binding;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.repository.realm.data.Download;

import app.media.downloads.ui.AppDrawables;
import app.media.downloads.ui.AppIds;
import app.media.downloads.ui.AppStrings;
import app.media.downloads.ui.BindingVariables;

public class UserDownloadItemBindingImpl extends UserDownloadItemBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // The relative_layout_icons view is found by id and placed in slot 10, which the constructor
    // passes as the last super argument.
    sViewsWithIds.put(AppIds.relative_layout_icons, 10);
  }

  private final android.widget.RelativeLayout rootLayout;

  public UserDownloadItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    // There are eleven slots, 0 to 10; slot 0 is the root RelativeLayout and the rest map to
    // fields as cast below, for example 6 to actionIcon, 8 to pauseIcon and 1 to removeIcon.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private UserDownloadItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.ImageView) bindings[6],
        (android.widget.ImageView) bindings[8], (android.widget.TextView) bindings[5],
        (android.widget.ProgressBar) bindings[7], (android.widget.TextView) bindings[4],
        (android.widget.ImageView) bindings[2], (android.widget.ImageView) bindings[1],
        (android.widget.TextView) bindings[9], (android.widget.LinearLayout) bindings[3],
        (android.widget.RelativeLayout) bindings[10]);
    this.actionIcon.setTag(null);
    this.pauseIcon.setTag(null);
    this.titleText.setTag(null);
    this.progressBar.setTag(null);
    this.statusText.setTag(null);
    this.badgeIcon.setTag(null);
    this.removeIcon.setTag(null);
    this.usernameText.setTag(null);
    this.actionContainer.setTag(null);
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x20 lies inside every mask that executeBindings tests (0x33, 0x32, 0x23, 0x22, 0x24 and
      // 0x28), so the next pass writes every view.
      dirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setOnPrimaryClick(android.view.View.OnClickListener OnPrimaryClick) {
    this.mOnPrimaryClick = OnPrimaryClick;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BindingVariables.onPrimaryClick);
    super.requestRebind();
  }

  @Override
  public void setPaused(boolean Paused) {
    this.mPaused = Paused;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BindingVariables.paused);
    super.requestRebind();
  }

  @Override
  public void setDownload(Download Download) {
    this.mDownload = Download;
    synchronized (this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BindingVariables.download);
    super.requestRebind();
  }

  @Override
  public void setOnIconClick(android.view.View.OnClickListener OnIconClick) {
    this.mOnIconClick = OnIconClick;
    synchronized (this) {
      dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BindingVariables.onIconClick);
    super.requestRebind();
  }

  @Override
  public void setOnPauseClick(android.view.View.OnClickListener OnPauseClick) {
    this.mOnPauseClick = OnPauseClick;
    synchronized (this) {
      dirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(BindingVariables.onPauseClick);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BindingVariables.onPrimaryClick == variableId) {
      setOnPrimaryClick((android.view.View.OnClickListener) variable);
    } else if (BindingVariables.paused == variableId) {
      // The Boolean cast unboxes, so a null value here throws NullPointerException.
      setPaused((Boolean) variable);
    } else if (BindingVariables.download == variableId) {
      setDownload((Download) variable);
    } else if (BindingVariables.onIconClick == variableId) {
      setOnIconClick((android.view.View.OnClickListener) variable);
    } else if (BindingVariables.onPauseClick == variableId) {
      setOnPauseClick((android.view.View.OnClickListener) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // The flags are snapshotted and cleared under the lock; setters that run later keep their
      // bits for another pass, and all derived bits below go onto this local copy only.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    }
    android.view.View.OnClickListener onPrimaryClick = mOnPrimaryClick;
    boolean paused = mPaused;
    Download download = mDownload;
    android.view.View.OnClickListener onIconClick = mOnIconClick;
    android.view.View.OnClickListener onPauseClick = mOnPauseClick;
    boolean retryable = false;
    int usernameTextVisibility;
    if ((dirtyFlags & 0x33L) != 0L) {
      if ((dirtyFlags & 0x32L) != 0L) {
        dirtyFlags |= paused ? 0x800L : 0x400L;
      }
      if ((dirtyFlags & 0x22L) != 0L) {
        dirtyFlags |= paused ? 0x8000L : 0x4000L;
      }
      if ((dirtyFlags & 0x23L) != 0L) {
        dirtyFlags |= paused ? 0x800000L : 0x400000L;
      }
      // When it is applied, the username line is visible only while the row is paused. Example:
      // setPaused(false) sets 0x2, which gives GONE.
      if ((dirtyFlags & 0x22L) != 0L && !paused) {
        usernameTextVisibility = View.GONE;
      } else {
        usernameTextVisibility = View.VISIBLE;
      }
    } else {
      usernameTextVisibility = View.VISIBLE;
    }
    long downloadDirty = dirtyFlags & 0x24L;
    Drawable pauseIconDrawable = null;
    SpannableString statusSpan;
    boolean downloadPaused;
    String downloadedByText;
    int removeIconVisibility;
    int badgeIconVisibility;
    int pauseIconVisibility;
    boolean progressIndeterminate;
    int progressBarVisibility;
    String videoTitle;
    int downloadProgress;
    Drawable actionIconDrawable;
    // The 0x24 mask means a new Download or a full rebind; only then are the Download's fields
    // read.
    if (downloadDirty != 0L) {
      int downloadedByResId = AppStrings.downloaded_by;
      boolean hasBadge;
      float progress;
      boolean isDownloaded;
      String username;
      if (download != null) {
        downloadPaused = download.isPaused();
        isDownloaded = download.isLicenceAcquired();
        statusSpan = download.getStatusText(getRoot().getContext());
        username = download.getUsername();
        progress = download.getProgress();
        progressIndeterminate = download.isQueuedOrAcquiringLicence();
        hasBadge = download.needsLicenceUserIntervention();
      } else {
        downloadPaused = false;
        isDownloaded = false;
        progressIndeterminate = false;
        hasBadge = false;
        statusSpan = null;
        username = null;
        progress = 0.0F;
      }
      if (downloadDirty != 0L) {
        // 0x1000000 means the Download itself is not paused, and that bit later enables the failed
        // and licence-error lookups and the pause-or-refresh icon choice.
        dirtyFlags |= downloadPaused ? 0x2000000L : 0x1000000L;
      }
      if ((dirtyFlags & 0x24L) != 0L) {
        if (isDownloaded) {
          dirtyFlags |= 0x200L | 0x2000L | 0x200000L | 0x8000000L;
        } else {
          dirtyFlags |= 0x100L | 0x1000L | 0x100000L | 0x4000000L;
        }
      }
      if ((dirtyFlags & 0x24L) != 0L) {
        dirtyFlags |= hasBadge ? 0x20000L : 0x10000L;
      }
      videoTitle = VideoTextFormatter.downloadedVideoTitle(download, getRoot().getContext());
      // A licensed download counts as finished: the progress bar becomes INVISIBLE, the pause icon
      // becomes GONE, the remove icon appears, and the action icon becomes delete instead of
      // cancel.
      progressBarVisibility = isDownloaded ? View.INVISIBLE : View.VISIBLE;
      if (isDownloaded) {
        actionIconDrawable = AppCompatResources.getDrawable(actionIcon.getContext(),
            AppDrawables.ic_action_delete);
      } else {
        actionIconDrawable = AppCompatResources.getDrawable(actionIcon.getContext(),
            AppDrawables.ic_action_cancel);
      }
      removeIconVisibility = isDownloaded ? View.VISIBLE : View.GONE;
      pauseIconVisibility = isDownloaded ? View.GONE : View.VISIBLE;
      downloadedByText = getRoot().getContext().getString(downloadedByResId, username);
      badgeIconVisibility = hasBadge ? View.VISIBLE : View.GONE;
      // The cast truncates toward zero, so a progress of 42.9 is shown as 42.
      downloadProgress = (int) progress;
    } else {
      // These defaults never reach a view, because every write that uses them is guarded by the
      // same 0x24 test.
      progressIndeterminate = false;
      downloadProgress = 0;
      progressBarVisibility = 0;
      removeIconVisibility = 0;
      badgeIconVisibility = 0;
      pauseIconVisibility = 0;
      downloadPaused = false;
      downloadedByText = null;
      actionIconDrawable = null;
      videoTitle = null;
      statusSpan = null;
    }
    long notPausedDirty = dirtyFlags & 0x1000000L;
    boolean failed;
    // This block runs only when the Download was rebound and is not paused; for a paused Download,
    // failed stays false.
    if (notPausedDirty != 0L) {
      if (download != null) {
        failed = download.isFailed();
      } else {
        failed = false;
      }
      if (notPausedDirty != 0L) {
        // The 0x40000 bit (not failed) is the gate for the licence-error check below.
        dirtyFlags |= failed ? 0x80000L : 0x40000L;
      }
    } else {
      failed = false;
    }
    // While the row is paused, the pause icon gets no listener; when no bit of 0x32 is set, this
    // null is never applied.
    if ((dirtyFlags & 0x32L) == 0L || paused) {
      onPauseClick = null;
    }
    android.view.View.OnClickListener primaryClickWhenActive;
    if ((dirtyFlags & 0x23L) != 0L) {
      // The primary listener is withheld while the row is paused, for both removeIcon and
      // actionContainer.
      primaryClickWhenActive = paused ? null : onPrimaryClick;
    } else {
      primaryClickWhenActive = null;
    }
    // retryable ends up as failed, or otherwise hasLicenceError. Example: a Download that is not
    // paused, with isFailed false and hasLicenceError true, gets the refresh icon; with both false
    // it gets the pause icon.
    if ((dirtyFlags & 0x40000L) != 0L && download != null) {
      retryable = download.hasLicenceError();
    }
    long retryDirty = dirtyFlags & 0x1000000L;
    Drawable pauseOrRetryDrawable;
    if (retryDirty != 0L) {
      if (failed) {
        retryable = true;
      }
      if (retryDirty != 0L) {
        dirtyFlags |= retryable ? 0x80L : 0x40L;
      }
      if (retryable) {
        pauseOrRetryDrawable = AppCompatResources.getDrawable(pauseIcon.getContext(),
            AppDrawables.ic_action_menu_refresh_dark);
      } else {
        pauseOrRetryDrawable = AppCompatResources.getDrawable(pauseIcon.getContext(),
            AppDrawables.ic_action_pause);
      }
    } else {
      // A paused Download, or one that was not rebound, gets no pause-or-refresh choice; the
      // resume step below covers the paused case.
      pauseOrRetryDrawable = null;
    }
    long bindDownloadDirty = dirtyFlags & 0x24L;
    if (bindDownloadDirty != 0L) {
      // A paused Download always shows the resume icon. This replaces the null left above, since
      // 0x1000000 and 0x2000000 are never both set in one pass.
      if (downloadPaused) {
        pauseOrRetryDrawable = AppCompatResources.getDrawable(pauseIcon.getContext(),
            AppDrawables.ic_resume_button);
      }
      pauseIconDrawable = pauseOrRetryDrawable;
    }

    // The 0x28 mask means onIconClick changed or a full rebind is due; the action icon's listener
    // does not depend on paused.
    if ((dirtyFlags & 0x28L) != 0L) {
      this.actionIcon.setOnClickListener(onIconClick);
    }
    if (bindDownloadDirty != 0L) {
      ImageViewBindingAdapter.setImageDrawable(this.actionIcon, actionIconDrawable);
      // The bound Download is set as the tag on actionIcon, pauseIcon, removeIcon and
      // actionContainer, so a listener can read it from the clicked view with getTag.
      this.actionIcon.setTag(download);
      ImageViewBindingAdapter.setImageDrawable(this.pauseIcon, pauseIconDrawable);
      this.pauseIcon.setTag(download);
      this.pauseIcon.setVisibility(pauseIconVisibility);
      // titleText receives the video title, and statusText receives the status span.
      TextViewBindingAdapter.setText(this.titleText, videoTitle);
      // The bar is indeterminate while the Download is queued or acquiring its licence, and the
      // numeric progress is still set.
      this.progressBar.setIndeterminate(progressIndeterminate);
      this.progressBar.setProgress(downloadProgress);
      this.progressBar.setVisibility(progressBarVisibility);
      TextViewBindingAdapter.setText(this.statusText, statusSpan);
      this.badgeIcon.setVisibility(badgeIconVisibility);
      this.removeIcon.setTag(download);
      this.removeIcon.setVisibility(removeIconVisibility);
      TextViewBindingAdapter.setText(this.usernameText, downloadedByText);
      this.actionContainer.setTag(download);
    }
    if ((dirtyFlags & 0x32L) != 0L) {
      this.pauseIcon.setOnClickListener(onPauseClick);
    }
    // The 0x23 mask means the primary listener, paused or a full rebind changed, so both views
    // switch between onPrimaryClick and null together.
    if ((dirtyFlags & 0x23L) != 0L) {
      this.removeIcon.setOnClickListener(primaryClickWhenActive);
      this.actionContainer.setOnClickListener(primaryClickWhenActive);
    }
    if ((dirtyFlags & 0x22L) != 0L) {
      // The visibility is applied only when paused or a full rebind changed, which is the only
      // case in which the value above was computed from paused.
      this.usernameText.setVisibility(usernameTextVisibility);
    }
  }

  // 0x1 onPrimaryClick, 0x2 paused, 0x4 download, 0x8 onIconClick, 0x10 onPauseClick,
  // 0x20 rebind everything; higher bits track derived values inside executeBindings
  private long dirtyFlags = 0xffffffffffffffffL;
}
