/*
 * Base binding for a row that shows the device holding a download. It keeps the device TextView
 * and the bound UserDownload, and DownloadDeviceBindingImpl implements setDownload and the text
 * update.
 */
package app.downloads.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.model.UserDownload;

public abstract class DownloadDeviceBinding extends ViewDataBinding {
  public final TextView deviceText;

  protected UserDownload mDownload;

  protected DownloadDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView availableUntilText, TextView deviceText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceText = deviceText;
  }

  public abstract void setDownload(UserDownload download);
}
