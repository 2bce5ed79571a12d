package app.media.downloads.ui;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int list_item_download_others_header_available_until_text_view = R.id.list_item_download_others_header_available_until_text_view;
    public static final int relative_layout_icons = R.id.relative_layout_icons;

    private AppIds() {
    }
}
