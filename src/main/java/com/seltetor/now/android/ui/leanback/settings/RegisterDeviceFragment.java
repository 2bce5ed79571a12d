/*
 * Asks the user to confirm registering one device, which is passed in through the fragment
 * arguments by newInstance. Choosing yes hands the device to the shared device-management
 * presenter. Choosing no pops this screen off the parent fragment's child back stack. The
 * presenter is fetched and attached in onResume and detached in onPause, so it only drives this
 * view while the fragment is resumed. When the presenter reports a device list, this screen treats
 * it as finished and closes itself the same way the no button does.
 */
package com.seltetor.now.android.ui.leanback.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.model.UserDeviceList;
import com.seltetor.now.android.presentation.settings.devicemanagement.DeviceManagementContract;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.utils.ViewUtils;

/**
 * Fragment used to confirm registration of a device
 */

public class RegisterDeviceFragment extends Fragment implements DeviceManagementContract.View {

    /**
     * Name used as the back-stack entry name when popping this screen, so the transaction that
     * shows it has to use the same string.
     */
    public static final String TAG = RegisterDeviceFragment.class.getSimpleName();

    /**
     * Only assigned in onResume, so the yes click handler depends on the fragment having resumed
     * before the user can click.
     */
    private DeviceManagementContract.Presenter presenter;

    private View progressView;
    private UserDevice device;

    /**
     * Puts the device into the arguments Bundle rather than a field, so it is restored with the
     * fragment after recreation; onCreateView reads it back under the same key.
     */
    public static RegisterDeviceFragment newInstance(UserDevice device) {
        final RegisterDeviceFragment registerDeviceFragment = new RegisterDeviceFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_user_device", device);
        registerDeviceFragment.setArguments(args);
        return registerDeviceFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.fragment_tv_settings_register_device, container, false);
        final TextView titleView = (TextView) view.findViewById(IdRes.tv_settings_register_device_name);
        final TextView yesView = (TextView) view.findViewById(IdRes.tv_settings_register_device_yes);
        final TextView noView = (TextView) view.findViewById(IdRes.tv_settings_register_device_no);
        final TextView footer = (TextView) view.findViewById(IdRes.tv_device_management_device_id_footer);

        progressView = view.findViewById(IdRes.tv_settings_progress);
        // A missing Bundle leaves device null, and that case falls through to the exception below.
        if (getArguments() != null) {
            this.device = getArguments().getParcelable("arg_user_device");
        }
        // Both the title and the footer need the device, so the screen cannot be built without
        // one.
        if (device == null) {
            throw new IllegalStateException("UserDevice is required for this fragment");
        }

        // Captured once here because the no handler pops the parent's child back stack, which only
        // exists when this fragment is nested.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            throw new IllegalStateException("Tv subsettings should have a parent fragment");
        }

        footer.setText(getString(StringRes.tv_settings_device_id, device.getDeviceId()));
        titleView.setText(this.device.getName());

        yesView.setOnFocusChangeListener((v, hasFocus) ->
                ViewUtils.setBoldScaled((TextView) v, hasFocus));

        yesView.setOnClickListener(v -> presenter.registerDevice(device));

        noView.setOnFocusChangeListener((v, hasFocus) ->
                ViewUtils.setBoldScaled((TextView) v, hasFocus));

        // Pops back through and including the entry named TAG, closing this confirmation without
        // talking to the presenter.
        noView.setOnClickListener(v ->
                parentFragment.getChildFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE));

        // Posting the focus request defers it to a later pass of the message loop, after the view
        // returned here has been attached.
        view.postDelayed(view::requestFocus, 0L);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter = AppComponents.getAppManager().getDeviceManagementPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onPause() {
        presenter.detachView();
        super.onPause();
    }

    @Override
    public void showError(int status, String errorMessage) {

    }

    @Override
    public void showError(String title, String message) {

    }

    @Override
    public void showNoInternetMessage() {

    }

    /**
     * Getting the updated list back is the success signal after registerDevice, so the screen pops
     * itself; the null check covers the case where it was already detached from its parent.
     */
    @Override
    public void showListDevices(UserDeviceList userDevices) {
        final Fragment appSettingsFragment = getParentFragment();
        if (appSettingsFragment != null) {
            appSettingsFragment.getChildFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void setCurrentDeviceStatus(String deviceStatus) {

    }

    @Override
    public void showDrmInitError() {

    }

    /**
     * GONE rather than INVISIBLE, so the hidden progress view takes no space in the layout.
     */
    @Override
    public void showLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoginScreen() {

    }
}
