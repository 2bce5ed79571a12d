package app.media.downloads.ui;

/** Ids of the variables of the download list items' binding layouts (normally the generated BR). */
public class BindingVariables {
    public static final int _all = 0;
    public static final int deviceDownload = 1;
    public static final int download = 2;
    public static final int onIconClick = 3;
    public static final int onPauseClick = 4;
    public static final int onPrimaryClick = 5;
    public static final int paused = 6;
    public static final int userDownload = 7;
}
