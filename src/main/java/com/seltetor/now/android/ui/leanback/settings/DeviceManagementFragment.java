/*
 * Shows the user's devices on TV as the device management settings screen and routes a chosen
 * device to registration or to its detail screen. The fragment is the passive view of
 * DeviceManagementContract: onStart attaches it to the presenter and requests the list, onStop
 * detaches it, and the presenter calls back into showLoading, showListDevices and the error
 * methods. A SettingsViewModel shared through the parent links this screen to the settings menu.
 * Errors hide the content and show an ErrorPanel whose retry reloads the list.
 */
package com.seltetor.now.android.ui.leanback.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.model.UserDeviceList;
import com.seltetor.now.android.presentation.settings.devicemanagement.DeviceManagementContract;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.ErrorMessages;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.viewmodels.SettingsViewModel;

import app.network.di.NetworkModule;

public class DeviceManagementFragment extends Fragment implements DeviceManagementContract.View {
    private RecyclerView devicesRecyclerView;
    private TvUserDeviceAdapter deviceAdapter;
    private TextView footerTextView;
    private TextView subtitleTextView;
    private DeviceManagementContract.Presenter presenter;
    private ErrorPanel stateView;
    private View progressView;
    private View retryScreenView;
    private TextView titleTextView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_tv_settings_device_management, container, false);
        // A parent is required, because the view model is shared through it and every navigation
        // uses its child fragment manager.
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            throw new IllegalStateException("Tv subsettings should have a parent fragment");
        }
        // Asking the parent's provider returns the same instance that the parent and any sibling
        // using the parent as owner receive.
        SettingsViewModel settingsViewModel = new ViewModelProvider(parentFragment).get(SettingsViewModel.class);
        retryScreenView = view.findViewById(IdRes.tv_settings_retry_screen);
        progressView = view.findViewById(IdRes.tv_settings_progress);

        stateView = new ErrorPanel(retryScreenView);
        devicesRecyclerView = view.findViewById(IdRes.tv_settings_devices_recycler_view);
        footerTextView = view.findViewById(IdRes.tv_device_management_footer);
        titleTextView = view.findViewById(IdRes.tv_device_management_title);
        subtitleTextView = view.findViewById(IdRes.tv_device_management_subtitle);

        // This layout manager keeps focus on the first or last item when moving up or down past
        // it, and refuses left and right moves, so D-pad focus stays in the list.
        RecyclerView.LayoutManager layoutManager = new TvSettingsLinearLayoutManager(getContext());
        devicesRecyclerView.setLayoutManager(layoutManager);

        deviceAdapter = new TvUserDeviceAdapter(getContext());
        deviceAdapter.setItemClickListener(new BaseViewHolder.OnItemSelectedListener<TvUserDeviceAdapter.DeviceViewHolder>() {
            @Override
            public boolean onItemLongSelect(TvUserDeviceAdapter.DeviceViewHolder deviceViewHolder) {
                // Long presses are not consumed.
                return false;
            }

            @Override
            public void onItemSelect(TvUserDeviceAdapter.DeviceViewHolder deviceViewHolder) {
                UserDevice userDevice = deviceViewHolder.getUserDevice();
                FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
                // A device with status NEW, or UNREGISTERED and current, opens
                // RegisterDeviceFragment. Any other device, for example UNREGISTERED but not
                // current, opens CurrentDeviceFragment. Each goes on the back stack under the
                // target's TAG, which CurrentDeviceFragment's back action pops inclusively.
                if (userDevice.getDeviceStatus().equals("NEW") ||
                    (userDevice.getDeviceStatus().equals("UNREGISTERED") && userDevice.isCurrent())) {
                    FragmentTransaction newFragmentTransaction =
                        fragmentManager.beginTransaction();
                    newFragmentTransaction.replace(IdRes.tv_settings_container,
                        RegisterDeviceFragment.newInstance(userDevice));
                    newFragmentTransaction.addToBackStack(RegisterDeviceFragment.TAG);
                    newFragmentTransaction.commit();
                } else {
                    FragmentTransaction newFragmentTransaction =
                        fragmentManager.beginTransaction();
                    newFragmentTransaction.replace(IdRes.tv_settings_container,
                        CurrentDeviceFragment.newInstance(userDevice));
                    newFragmentTransaction.addToBackStack(CurrentDeviceFragment.TAG);
                    newFragmentTransaction.commit();
                }
            }

        });
        // Only focus gains act: they select settings option 3, the same index that makes the
        // observer below move focus into the list.
        deviceAdapter.setItemFocusListener((v, hasFocus) -> {
            if (!hasFocus) {
                return;
            }
            settingsViewModel.selectOption(3);
        });
        devicesRecyclerView.setAdapter(deviceAdapter);

        settingsViewModel.getAppliedIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer appliedIndex) {
                if (appliedIndex.intValue() == 3) {
                    // Posting defers the focus request until after the observer callback returns.
                    devicesRecyclerView.postDelayed(devicesRecyclerView::requestFocus, 0);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is fetched and attached on every start, before loadListDevices, so results
        // have a view to reach. Detaching on stop ends its callbacks.
        presenter = AppComponents.getAppManager().getDeviceManagementPresenter();
        presenter.attachView(this);
        presenter.loadListDevices();
    }

    @Override
    public void onStop() {
        presenter.detachView();
        super.onStop();
    }

    @Override
    public void setCurrentDeviceStatus(String deviceStatus) {
    }

    @Override
    public void showDrmInitError() {
        // The DRM error string serves as both title and message.
        stateView.setRetryClickListener(v -> presenter.loadListDevices());
        showError(getString(StringRes.device_management_drm_error),
            getString(StringRes.device_management_drm_error));
    }

    @Override
    public void showError(int status, String errorMessage) {
        // A null message falls back to the ErrorMessages text for the status, and status 7
        // replaces any message. Without network, both title and message become the network texts,
        // so status 7 while offline still shows the network error.
        if (errorMessage == null) {
            errorMessage = ErrorMessages.errorMessage(requireContext(), status);
        }
        if (status == 7) {
            errorMessage = getString(StringRes.device_access_registered_to_another_user);
        }
        stateView.setRetryClickListener(v -> presenter.loadListDevices());
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            showError(getString(StringRes.network_error),
                getString(StringRes.network_error_message));
        } else {
            showError(getString(StringRes.registration_error), errorMessage);
        }
    }

    @Override
    public void showError(String title, String message) {
        timber.log.Timber.d("title: %s, message: %s", title, message);
        hideContent();
        // With an empty title or message the panel keeps its earlier texts, but it is still shown.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            stateView.setAlertIconText(title);
            stateView.setRetryMessage(message);
        }

        stateView.showError();
    }

    /**
     * INVISIBLE keeps the hidden views' space in the layout.
     */
    private void hideContent() {
        titleTextView.setVisibility(View.INVISIBLE);
        subtitleTextView.setVisibility(View.INVISIBLE);
        footerTextView.setVisibility(View.INVISIBLE);
        devicesRecyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showListDevices(UserDeviceList userDeviceList) {
        // Visibility is restored here because an earlier error may have hidden these views.
        titleTextView.setVisibility(View.VISIBLE);
        subtitleTextView.setVisibility(View.VISIBLE);
        footerTextView.setVisibility(View.VISIBLE);
        devicesRecyclerView.setVisibility(View.VISIBLE);
        deviceAdapter.submitList(userDeviceList.getUserDevices());
    }

    @Override
    public void showLoading(boolean show) {
        // Every loading change, on or off, hides the error panel first.
        stateView.hide();
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoginScreen() {
        AppComponents.getAppManager().getNavigator(requireActivity()).openLogin(requireActivity());
    }

    @Override
    public void showNoInternetMessage() {
        stateView.setRetryClickListener(v -> presenter.loadListDevices());
        // The message comes from the config held by NetworkModule.AnalyticsConfigHolder.
        showError(getString(StringRes.device_registration_error),
            NetworkModule.AnalyticsConfigHolder.getConfig().getNoInternetMessage());
    }
}
