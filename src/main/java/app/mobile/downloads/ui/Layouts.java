package app.mobile.downloads.ui;

import com.note.stopwatch.R;

/**
 * Layout resource ids of this module, as the app's R holds them.
 */
public final class Layouts {
    public static final int list_item_download = R.layout.list_item_download;
    public static final int list_item_download_others_header = R.layout.list_item_download_others_header;
    public static final int list_item_downloads_other_device = R.layout.list_item_downloads_other_device;

    private Layouts() {
    }
}
