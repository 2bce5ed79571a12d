/*
 * Writes the title and the formatted expiry of a UserDownload into two TextViews through the data
 * binding library's deferred rebind. setDownload and invalidateAll set bits in dirtyFlags under
 * the object lock and request a rebind. executeBindings takes and clears those bits together, and
 * it refreshes both texts when either bit is present.
 */
package app.downloads.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.seltetor.now.android.model.UserDownload;

import app.media.downloads.ui.BindingVariables;

public class DownloadExpiryBindingImpl extends DownloadExpiryBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Null means no view is looked up by id for this layout.
   */
  private static final SparseIntArray sViewsWithIds = null;

  private final android.widget.RelativeLayout rootLayout;

  public DownloadExpiryBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Slot 0 is the root RelativeLayout, 1 is titleText and 2 is expiryText, following the casts
    // in the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private DownloadExpiryBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.TextView) bindings[2],
        (android.widget.TextView) bindings[1]);
    this.expiryText.setTag(null);
    this.titleText.setTag(null);
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // The assignment replaces all pending bits; 0x2 alone satisfies the 0x3 checks, so both
      // texts are rewritten.
      dirtyFlags = 0x2L;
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
  public void setDownload(UserDownload Download) {
    this.mDownload = Download;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BindingVariables.userDownload);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Only the userDownload id is accepted here, not the deviceDownload id used by the device
    // binding.
    if (BindingVariables.userDownload == variableId) {
      setDownload((UserDownload) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // The flags are taken and zeroed under the lock, so a setDownload call that arrives mid-pass
      // keeps its bit for the next pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    }
    android.text.SpannableString downloadGetExpiryDateFormattedTitleTextContext =
        null;
    java.lang.String downloadGetTitleTitleText = null;
    com.seltetor.now.android.model.UserDownload Download = mDownload;

    if ((dirtyFlags & 0x3L) != 0) {

      if (Download != null) {
        downloadGetTitleTitleText = Download.getTitle();
        // The expiry is built as a SpannableString with the root view's context; a null download
        // leaves both texts null, which clears both views.
        downloadGetExpiryDateFormattedTitleTextContext =
            Download.getExpiryDateFormatted(getRoot().getContext());
      }
    }

    if ((dirtyFlags & 0x3L) != 0) {
      TextViewBindingAdapter.setText(this.expiryText, downloadGetExpiryDateFormattedTitleTextContext);
      TextViewBindingAdapter.setText(this.titleText, downloadGetTitleTitleText);
    }
  }

  // 0x1 download, 0x2 rebind everything
  private long dirtyFlags = 0xffffffffffffffffL;
}
