/*
 * Shows the device name of a UserDownload in deviceText, or the device id when the name is null,
 * using the data binding library's deferred rebind cycle. setDownload and invalidateAll only set
 * bits in dirtyFlags under the object lock and call requestRebind. executeBindings later takes and
 * clears those bits in one step, and it reads the download only when bit 0x1 or 0x2 was set.
 */
package app.downloads.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.seltetor.now.android.model.UserDownload;

import app.media.downloads.ui.AppIds;
import app.media.downloads.ui.BindingVariables;

public class DownloadDeviceBindingImpl extends DownloadDeviceBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Places the available-until view in slot 2 of the bindings array by looking up its id; the
    // private constructor reads it back from bindings[2].
    sViewsWithIds.put(AppIds.list_item_download_others_header_available_until_text_view, 2);
  }

  private final android.widget.RelativeLayout rootLayout;

  public DownloadDeviceBindingImpl(DataBindingComponent bindingComponent, View root) {
    // There are three slots: 0 is the root RelativeLayout, 1 is deviceText and 2 is the id-mapped
    // view, as the casts in the private constructor expect.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private DownloadDeviceBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.TextView) bindings[2],
        (android.widget.TextView) bindings[1]);
    this.deviceText.setTag(null);
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Setting the full-rebind bit makes the first pass write deviceText even if setDownload is
    // never called; with no download the text is set to null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // This is a plain assignment, not an OR, so pending bits and the all-ones start value are
      // replaced; 0x2 alone still matches the 0x3 test in executeBindings.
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
      // The bit is ORed under the same lock that executeBindings uses to take and clear the flags,
      // so a change made during a pass is kept for the next pass.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BindingVariables.deviceDownload);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BindingVariables.deviceDownload == variableId) {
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
      // Copying and zeroing in one synchronized block means a setter that runs after this point
      // leaves its bit for the next pass instead of losing it.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    }
    java.lang.String deviceTextDeviceNameDeviceText = null;
    com.seltetor.now.android.model.UserDownload Download = mDownload;
    java.lang.String deviceTextDeviceIdDeviceText = null;
    boolean deviceNameMissing = false;

    // The 0x3 mask covers a new download (0x1) or a full rebind (0x2); with neither set, nothing
    // below runs and deviceText keeps its text.
    if ((dirtyFlags & 0x3L) != 0) {

      if (Download != null) {
        deviceTextDeviceNameDeviceText = Download.getDeviceName();
      }
      // falls back to the device id when no device name is known
      deviceNameMissing = deviceTextDeviceNameDeviceText == null;
      if ((dirtyFlags & 0x3L) != 0) {
        if (deviceNameMissing) {
          // The bits 0x8 and 0x4 go only onto the local copy, and 0x8 is what enables the
          // device-id lookup. Example: when getDeviceName returns null, 0x8 is set, so getDeviceId
          // supplies the text.
          dirtyFlags |= 0x8L;
        } else {
          dirtyFlags |= 0x4L;
        }
      }
    }
    if ((dirtyFlags & 0x8L) != 0) {

      if (Download != null) {
        deviceTextDeviceIdDeviceText = Download.getDeviceId();
      }
    }

    if ((dirtyFlags & 0x3L) != 0) {
      // With a null download, both strings stay null and deviceNameMissing is true, so the text is
      // cleared.
      TextViewBindingAdapter.setText(this.deviceText, (deviceNameMissing ? deviceTextDeviceIdDeviceText
          : deviceTextDeviceNameDeviceText));
    }
  }

  // 0x1 download, 0x2 rebind everything, 0x4/0x8 device name present/missing
  private long dirtyFlags = 0xffffffffffffffffL;
}
