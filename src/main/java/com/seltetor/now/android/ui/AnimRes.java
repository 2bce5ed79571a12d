/*
 * Maps animation resource names to integer ids held as static final constants. Most values are
 * literal, but scale_in_tv and scale_out_tv are copied from another package's R class when this
 * class initialises.
 */
package com.seltetor.now.android.ui;

/**
 * Final with only static members, so it serves purely as a namespace; the declarations are not
 * sorted by value, so look ids up by name.
 */
public final class AnimRes {

    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010013;

    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010014;

    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010015;

    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000d;

    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f01000e;

    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f01000f;

    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010016;

    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010017;

    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010018;

    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010010;

    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010011;

    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010012;

    public static final int abc_fade_in = 0x7f010000;

    public static final int abc_fade_out = 0x7f010001;

    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

    public static final int abc_popup_enter = 0x7f010003;

    public static final int abc_popup_exit = 0x7f010004;

    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

    public static final int abc_slide_in_bottom = 0x7f010006;

    public static final int abc_slide_in_top = 0x7f010007;

    public static final int abc_slide_out_bottom = 0x7f010008;

    public static final int abc_slide_out_top = 0x7f010009;

    public static final int abc_tooltip_enter = 0x7f01000a;

    public static final int abc_tooltip_exit = 0x7f01000b;

    public static final int activity_no_animation = 0x7f01000c;

    public static final int design_bottom_sheet_slide_in = 0x7f010019;

    public static final int design_bottom_sheet_slide_out = 0x7f01001a;

    public static final int design_snackbar_in = 0x7f01001b;

    public static final int design_snackbar_out = 0x7f01001c;

    public static final int fade_in = 0x7f01001d;

    public static final int fade_out = 0x7f01001e;

    public static final int fragment_fast_out_extra_slow_in = 0x7f01001f;

    public static final int lb_decelerator_2 = 0x7f010020;

    public static final int lb_decelerator_4 = 0x7f010021;

    public static final int mtrl_bottom_sheet_slide_in = 0x7f010022;

    public static final int mtrl_bottom_sheet_slide_out = 0x7f010023;

    public static final int mtrl_card_lowers_interpolator = 0x7f010024;

    /**
     * Declared without an initializer and assigned in the static block, so unlike the literal ids
     * it is not a compile-time constant: it cannot be a switch case label, and other classes read
     * its value at run time instead of having it inlined.
     */
    public static final int scale_in_tv;

    public static final int scale_out_tv;

    public static final int slide_in_right = 0x7f010028;

    public static final int slide_out_right = 0x7f010029;

    static {
        // Java runs this block once when the class is initialised, before either field can be
        // read, and the blank finals would fail to compile if either assignment were removed.
        scale_in_tv = com.note.stopwatch.R.anim.scale_in_tv;
        scale_out_tv = com.note.stopwatch.R.anim.scale_out_tv;
    }
}
