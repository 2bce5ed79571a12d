package com.seltetor.now.android.ui.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.note.stopwatch.R;
import com.seltetor.now.android.ui.leanback.binding.MultiLineRadioButtonItemBinding;
import com.seltetor.now.android.ui.leanback.binding.SingleLineRadioButtonItemBinding;
import com.seltetor.now.android.ui.leanback.binding.SingleLineRadioButtonItemBindingImpl;
import com.seltetor.now.android.ui.leanback.navigation.NavigationLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/** The TV layouts hold the views their screens, cards and rows look up, of the types the code casts to. */
@RunWith(RobolectricTestRunner.class)
public class TvLayoutsTest {

    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Leanback));

    private View inflate(int layout) {
        return inflater.inflate(layout, new FrameLayout(inflater.getContext()), false);
    }

    @Test
    public void everyFilledTvLayoutInflates() {
        int[] layouts = {
                LayoutRes.activity_login, R.layout.activity_main_tv, R.layout.fragment_try_this, R.layout.activity_tv_message,
                LayoutRes.activity_tv_profile_delete, LayoutRes.activity_tv_profile_edit, LayoutRes.activity_tv_profile_selection,
                R.layout.fragment_radio_list_preference, R.layout.fragment_tv_channels, R.layout.fragment_tv_grid_customisable,
                R.layout.fragment_tv_profile_delete, R.layout.fragment_tv_profile_edit, R.layout.fragment_tv_profile_selection,
                R.layout.fragment_tv_settings_about, R.layout.fragment_tv_settings_current_device,
                R.layout.fragment_tv_settings_device_management, R.layout.fragment_tv_settings_register_device,
                R.layout.fragment_tv_settings_remove_device, R.layout.fragment_tv_settings_signout,
                R.layout.fragment_tv_settings_video_quality, R.layout.fragment_tv_watchlist_grid,
                R.layout.fragment_video_detail_fragment2, R.layout.leanback_web_activity, R.layout.list_item_user_device,
                R.layout.multi_line_radio_button_adapter_item, R.layout.navigation_item, R.layout.other_editorials_group_item,
                R.layout.remote_config_activity, R.layout.remote_config_fragment, R.layout.remote_config_item,
                R.layout.single_line_radio_button_adapter_item, R.layout.tv_avatar, R.layout.tv_browse_wide_view_card,
                R.layout.tv_button, R.layout.tv_catchup_card, R.layout.tv_catchup_categorycard, R.layout.tv_catchup_filter_item,
                R.layout.tv_channel_browse_card_extended_item_dialog, R.layout.tv_channel_browse_card_item,
                R.layout.tv_channel_browse_fragment, R.layout.tv_channel_card, R.layout.tv_channel_genre_item,
                R.layout.tv_episode_card, R.layout.tv_filter_option_button, R.layout.tv_fragment_catchup_filter_selection,
                R.layout.tv_fragment_message_dialog, R.layout.tv_navigation_menu, R.layout.tv_profile,
                R.layout.tv_progress_bar_layout, R.layout.tv_retry_screen, R.layout.tv_settings_items_list_row,
                R.layout.tv_settings_layout_items, R.layout.tv_settings_list_item_user_devices,
                R.layout.tv_settings_video_quality_list_row, R.layout.tv_text_card, R.layout.tv_video_detail_item,
                R.layout.tv_wide_text_card, R.layout.two_lines_list_preference_row};
        for (int layout : layouts) {
            assertNotNull(inflater.getContext().getResources().getResourceEntryName(layout), inflate(layout));
        }
    }

    @Test
    public void retryScreensCarryTheErrorPanelViews() {
        View grid = inflate(R.layout.fragment_tv_grid_customisable);
        View retry = grid.findViewById(IdRes.catchup_grid_retry_screen);
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(retry.findViewById(R.id.ic_alert_icon) instanceof TextView);
        assertTrue(retry.findViewById(R.id.retry_button) instanceof Button);
        assertTrue(retry.findViewById(R.id.retry_progress) instanceof CircularProgressBar);
        assertTrue(grid.findViewById(IdRes.horizontal_linear_list) instanceof ViewGroup);
        assertTrue(grid.findViewById(IdRes.browse_grid_dock) instanceof ViewGroup);
        assertTrue(inflate(R.layout.tv_progress_bar_layout) instanceof ProgressBar);
    }

    @Test
    public void screensHoldTheTypesTheirCodeCasts() {
        View main = inflate(R.layout.activity_main_tv);
        assertTrue(main.findViewById(R.id.base_navigation) instanceof NavigationLayout);
        assertTrue(main.findViewById(R.id.base_container) instanceof FrameLayout);

        View edit = inflate(R.layout.fragment_tv_profile_edit);
        assertTrue(edit.findViewById(IdRes.profile_edit_alias_layout) instanceof TextInputLayout);
        assertTrue(edit.findViewById(IdRes.profile_edit_alias_text_view) instanceof TextInputEditText);

        View detail = inflate(R.layout.fragment_video_detail_fragment2);
        assertTrue(detail.findViewById(IdRes.tv_video_detail_progress) instanceof CircularProgressBar);
        assertTrue(detail.findViewById(IdRes.tv_video_detail_content_list) instanceof RecyclerView);

        View radio = inflate(R.layout.fragment_radio_list_preference);
        assertTrue(radio.findViewById(IdRes.radioItemList) instanceof VerticalGridView);
        assertTrue(inflate(R.layout.navigation_item) instanceof TextView);
        assertTrue(inflate(R.layout.fragment_try_this).findViewById(R.id.crTryThis)
                instanceof com.seltetor.now.android.ui.leanback.customViews.CarouselRecyclerView);
    }

    @Test
    public void radioItemBindingsBindTheirTaggedViews() {
        SingleLineRadioButtonItemBinding single = new SingleLineRadioButtonItemBindingImpl(null,
                inflate(R.layout.single_line_radio_button_adapter_item));
        single.setLabelText("HD");
        single.executePendingBindings();
        assertEquals("HD", single.label.getText().toString());
        assertTrue(single.setVariable(BR.checked, Boolean.TRUE));
        assertEquals(Boolean.TRUE, single.isChecked());

        MultiLineRadioButtonItemBinding multi = new com.seltetor.now.android.ui.leanback.binding.MultiLineRadioButtonItemBindingImpl(null,
                inflate(R.layout.multi_line_radio_button_adapter_item));
        assertTrue(multi.setVariable(BR.primaryText, "Best"));
        assertTrue(multi.setVariable(BR.secondaryText, "1080p"));
        multi.executePendingBindings();
        assertEquals("Best", multi.primaryLabel.getText().toString());
        assertEquals("1080p", multi.secondaryLabel.getText().toString());
        assertTrue(multi.radioButton instanceof RadioButton);
        assertNull(multi.getPosition());
    }
}
