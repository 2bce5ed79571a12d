/*
 * Builds the leanback settings screen: a RecyclerView menu on the left and a container on the
 * right that holds one option screen at a time. Picking or focusing a menu label maps it to a
 * child fragment and a numeric option index, and that index is pushed into a SettingsViewModel
 * scoped to this fragment. Child screens get the same view model through
 * ViewModelProvider(parentFragment) and report the same numbers, so they can take focus or return
 * it. Index 1 stands for the menu itself: whenever the selected index changes while the list lacks
 * focus, the adapter is told to show or clear its focused item. A custom layout manager keeps
 * focus on the last item and sends right presses to the content container.
 */
package com.seltetor.now.android.ui.leanback.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.di.AnalyticsConfigHolder;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.listholders.BaseViewHolder.OnItemSelectedListener;
import com.seltetor.now.android.presentation.base.Availability;
import com.seltetor.now.android.ui.leanback.ArrayIds;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.viewmodels.SettingsViewModel;
import com.seltetor.now.settings.repository.AppPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * A class responsible for presenting the settings window associated with
 * leanback interface.
 */

public class SettingsFragment extends Fragment implements Availability {

    private SettingsViewModel viewModel;
    private SettingsListAdapter menuAdapter;
    private RecyclerView menuList;
    /**
     * Fires for every menu label that gains focus. A "menu_option" argument is honoured once, on
     * the first focus: it is selected and applied, the adapter row is redrawn, and the arguments
     * are cleared so later focus changes fall back to previewing the focused label. In both cases
     * the index is reset to 1, which marks the menu as active.
     */
    private OnFocusChangeListener menuFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof TextView && hasFocus) {
                String text = ((TextView) v).getText().toString();

                if (getArguments() != null) {
                    selectOption(getArguments().getString("menu_option"), true);
                    menuAdapter.notifyItemChanged(indexOfOption(getArguments().getString("menu_option")));
                    menuAdapter.notifyFocusedItemChanged();
                    setArguments(null);
                } else {
                    selectOption(text, false);
                }
                viewModel.selectOption(1);
            }
        }
    };
    private AppPreferences settingsRepository;
    /**
     * Only a label that is actually clicked applies its selection; focus alone only previews it.
     */
    private OnItemSelectedListener<SettingsListAdapter.SettingsItemViewHolder> menuClickListener
            = new OnItemSelectedListener<SettingsListAdapter.SettingsItemViewHolder>() {
        @Override
        public boolean onItemLongSelect(SettingsListAdapter.SettingsItemViewHolder viewHolder) {
            return false;
        }

        @Override
        public void onItemSelect(SettingsListAdapter.SettingsItemViewHolder viewHolder) {
            String text = viewHolder.getNameView().getText().toString();

            // Opening About also clears the settings repository cache before that screen is shown.
            if (text.equals(getString(StringRes.tv_settings_about))) {
                settingsRepository.clearCache();
            }
            selectOption(text, true);
        }
    };

    /**
     * Gives the array position of a known label, or 0 for any other text. If a known label is
     * missing from the array, indexOf returns -1.
     */
    private int indexOfOption(String text) {
        List<String> tvSettingsList = Arrays.asList(getResources()
                .getStringArray(ArrayIds.tv_settings_options));

        if (text.equals(getString(StringRes.tv_settings_video_quality))) {
            return tvSettingsList.indexOf(text);
        } else if (text.equals(getString(StringRes.tv_settings_manage_devices))) {
            return tvSettingsList.indexOf(text);
        } else if (text.equals(getString(StringRes.tv_settings_about))) {
            return tvSettingsList.indexOf(text);
        } else if (text.equals(getString(StringRes.tv_settings_sign_out))) {
            return tvSettingsList.indexOf(text);
        } else if (text.equals(getString(StringRes.tv_settings_developer))) {
            return tvSettingsList.indexOf(text);
        }
        return 0;
    }

    /**
     * Every known label replaces the content container with a new child screen and gets a fixed
     * index: 2 video quality, 3 manage devices, 4 about, 5 sign out, 6 developer. Unknown text
     * shows nothing and keeps index 1. The index is written to the view model only when
     * applySelection is true.
     */
    private void selectOption(String text, boolean applySelection) {
        int index = 1;

        if (text.equals(getString(StringRes.tv_settings_sign_out))) {
            index = 5;
            showFragment(new SignOutFragment());
        } else if (text.equals(getString(StringRes.tv_settings_about))) {
            index = 4;
            showFragment(new AboutFragment());
        } else if (text.equals(getString(StringRes.tv_settings_video_quality))) {
            index = 2;
            showFragment(new VideoQualityFragment());
        } else if (text.equals(getString(StringRes.tv_settings_manage_devices))) {
            index = 3;
            showFragment(new DeviceManagementFragment());
        } else if (text.equals(getString(StringRes.tv_settings_developer))) {
            index = 6;
            showFragment(new DeveloperSettingsFragment());
        }

        if (applySelection) {
            viewModel.selectOption(index);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsRepository = AnalyticsConfigHolder.provideSettingsRepository();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutRes.tv_settings_layout_items,
                container,
                false);

        // Scoped to this fragment, so child screens that ask their parent for SettingsViewModel
        // get this same instance.
        viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        // The observer reads menuList and menuAdapter, which are assigned further down. LiveData
        // only delivers once the view lifecycle has started, which is after onCreateView returns.
        // When the list already has focus, neither branch runs.
        viewModel.getSelectedIndex().observe(getViewLifecycleOwner(), selectedIndex -> {
            if (1 == selectedIndex && !menuList.hasFocus()) {
                menuAdapter.notifyFocusedItemChanged();
            } else if (1 != selectedIndex && !menuList.hasFocus()) {
                menuAdapter.notifyFocusLost();
            }
        });

        menuList = rootView.findViewById(IdRes.tv_settings_item_list);

        final ViewGroup contentContainer = rootView.findViewById(IdRes.tv_settings_container);

        // The adapter is handed the click and focus listeners above, so menu selection is routed
        // through selectOption.
        menuAdapter = new SettingsListAdapter(viewModel.getOptions(), menuClickListener, menuFocusListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Nullable
            @Override
            public View onInterceptFocusSearch(@NonNull View focused, int direction) {

                // Returning the focused view on DOWN from the last item stops focus from leaving
                // the bottom of the menu.
                if (getPosition(focused) == getItemCount() - 1
                        && direction == View.FOCUS_DOWN) {
                    return focused; // Stealing XD
                }

                // Any RIGHT press from a menu item goes to the content container, whatever the
                // rows' geometry.
                if (direction == View.FOCUS_RIGHT) {
                    return contentContainer;
                }

                return super.onInterceptFocusSearch(focused, direction);
            }
        };
        menuList.setLayoutManager(linearLayoutManager);
        menuList.setAdapter(menuAdapter);
        // Starts in the menu state, index 1.
        viewModel.selectOption(1);

        rootView.requestFocus();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Entering settings sets the app state tracker's current state to null.
        AppComponents.getAppManager().getStateTracker().setCurrentState(null);
    }

    /**
     * Uses replace without addToBackStack, so switching options leaves no back-stack entry here,
     * and each call discards the previous child screen.
     */
    public void showFragment(Fragment fragment) {
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(IdRes.tv_settings_container, fragment);
        transaction.commit();
    }

    /**
     * Reports the screen as available only while the menu does not hold focus, and in that case
     * redraws the adapter's focused item first.
     */
    @Override
    public boolean isAvailable() {
        if (!menuList.hasFocus()) {
            menuAdapter.notifyFocusedItemChanged();
            return true;
        }
        return false;
    }
}
