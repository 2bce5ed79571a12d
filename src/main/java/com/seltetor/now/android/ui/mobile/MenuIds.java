/*
 * Holds named int constants and nothing else. The values run without a gap from 2131689472 to
 * 2131689486, one for each of the fifteen fields.
 */
package com.seltetor.now.android.ui.mobile;

public final class MenuIds {
    /**
     * Eleven fields are blank finals set in the static block, so they are read at run time and
     * cannot serve as switch case labels. cast, expanded_controller, menu_info_options and
     * menu_video_detail are constants that javac copies into callers.
     */
    public static final int browse;
    public static final int cast = 2131689473;
    public static final int continue_watching_menu;
    public static final int continue_watching_pop_up_menu;
    public static final int dstv_tab_tvguide_menu;
    public static final int expanded_controller = 2131689477;
    public static final int menu_downloads;
    public static final int menu_info_options = 2131689479;
    public static final int menu_live_tv_list;
    public static final int menu_main;
    public static final int menu_tv_guide_detail;
    public static final int menu_video_detail = 2131689483;
    public static final int search_result_menu;
    public static final int show_pages_menu;
    public static final int tv_guide_list_menu;

    static {
        browse = 2131689472;
        continue_watching_menu = 2131689474;
        continue_watching_pop_up_menu = 2131689475;
        dstv_tab_tvguide_menu = 2131689476;
        menu_downloads = 2131689478;
        menu_live_tv_list = 2131689480;
        menu_main = 2131689481;
        menu_tv_guide_detail = 2131689482;
        search_result_menu = 2131689484;
        show_pages_menu = 2131689485;
        tv_guide_list_menu = 2131689486;
    }
}
