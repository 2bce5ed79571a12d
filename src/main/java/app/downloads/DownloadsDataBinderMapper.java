/*
 * Maps the three download row layouts to their binding classes. A view matches only when the
 * layout id and its root tag, of the form layout/<name>_0, both agree. getLayoutId turns such a
 * tag back into the id. Anything else gets null or 0.
 */
package app.downloads;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.downloads.binding.DownloadDeviceBindingImpl;
import app.downloads.binding.DownloadExpiryBindingImpl;
import app.downloads.binding.UserDownloadItemBindingImpl;
import app.mobile.downloads.ui.Layouts;

/**
 * Maps the three download row layouts to their bindings, by layout id and the root view's tag.
 */
public class DownloadsDataBinderMapper extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == Layouts.list_item_download && "layout/list_item_download_0".equals(tag)) {
            return new UserDownloadItemBindingImpl(component, view);
        }
        // The others-header layout is bound by DownloadDeviceBindingImpl, and the other-device
        // layout below by DownloadExpiryBindingImpl. Keep these pairs in step with getLayoutId.
        if (layoutId == Layouts.list_item_download_others_header && "layout/list_item_download_others_header_0".equals(tag)) {
            return new DownloadDeviceBindingImpl(component, view);
        }
        if (layoutId == Layouts.list_item_downloads_other_device && "layout/list_item_downloads_other_device_0".equals(tag)) {
            return new DownloadExpiryBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views are not mapped, so this returns null for all of them.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/list_item_download_0".equals(tag)) {
            return Layouts.list_item_download;
        }
        if ("layout/list_item_download_others_header_0".equals(tag)) {
            return Layouts.list_item_download_others_header;
        }
        if ("layout/list_item_downloads_other_device_0".equals(tag)) {
            return Layouts.list_item_downloads_other_device;
        }
        // 0 marks an unknown tag, since no resource id is 0.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
