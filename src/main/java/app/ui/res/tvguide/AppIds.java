package app.ui.res.tvguide;

import com.note.stopwatch.R;

/**
 * View id resource ids of this module, as the app's R holds them.
 */
public final class AppIds {
    public static final int CellHolder = R.id.CellHolder;
    public static final int cellTime = R.id.cellTime;
    public static final int cellTitle = R.id.cellTitle;
    public static final int tv_guide_info_icon_image = R.id.tv_guide_info_icon_image;

    private AppIds() {
    }
}
