/*
 * Base binding for a row that shows a download's title and expiry date. It holds both TextViews
 * and the bound UserDownload, and DownloadExpiryBindingImpl implements setDownload and the text
 * updates.
 */
package app.downloads.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.seltetor.now.android.model.UserDownload;

public abstract class DownloadExpiryBinding extends ViewDataBinding {
  public final TextView expiryText;

  public final TextView titleText;

  protected UserDownload mDownload;

  protected DownloadExpiryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView expiryText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.expiryText = expiryText;
    this.titleText = titleText;
  }

  public abstract void setDownload(UserDownload download);
}
