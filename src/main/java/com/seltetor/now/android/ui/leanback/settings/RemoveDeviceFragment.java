/*
 * Asks the user to confirm removing one device, which is passed in through the fragment arguments
 * by newInstance. Yes asks the shared device-management presenter to deregister the device, and no
 * pops this screen off the parent's child back stack. The presenter is attached in onResume and
 * detached in onPause. When the presenter then returns a device list, this screen pops the back
 * stack down through the CurrentDeviceFragment entry, which also removes the current-device screen
 * beneath it.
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
 * Fragment used to confirm removal of a device
 */

public class RemoveDeviceFragment extends Fragment implements DeviceManagementContract.View {

    public static final String TAG = RemoveDeviceFragment.class.getSimpleName();

    private DeviceManagementContract.Presenter presenter;

    /**
     * Set in onCreateView and toggled by showLoading while a presenter call is running.
     */
    private View progressView;

    private UserDevice device;

    /**
     * The device goes into the arguments under the same key that onCreateView reads.
     */
    public static RemoveDeviceFragment newInstance(UserDevice device) {
        final RemoveDeviceFragment removeDeviceFragment = new RemoveDeviceFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_user_device", device);
        removeDeviceFragment.setArguments(args);
        return removeDeviceFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.fragment_tv_settings_remove_device, container, false);
        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            throw new IllegalStateException("Tv subsettings should have a parent fragment");
        }
        final TextView yesView = (TextView) view.findViewById(IdRes.tv_settings_remove_device_yes);
        final TextView noView = (TextView) view.findViewById(IdRes.tv_settings_remove_device_no);
        progressView = view.findViewById(IdRes.tv_settings_progress);
        device = getArguments().getParcelable("arg_user_device");
        // With no device, the yes label keeps its layout text instead of naming the device.
        if (device != null) {
            yesView.setText(getString(StringRes.tv_settings_remove_device_yes, device.getName()));
        }

        // Reads the presenter field at click time, and that field is only set once onResume has
        // run.
        yesView.setOnClickListener(v -> presenter.deregisterDevice(device));

        yesView.setOnFocusChangeListener((v, hasFocus) ->
                ViewUtils.setBoldScaled((TextView) v, hasFocus));

        noView.setOnFocusChangeListener((v, hasFocus) ->
                ViewUtils.setBoldScaled((TextView) v, hasFocus));

        // Dismissing pops only as far as this screen's own TAG entry, which leaves the screens
        // below it in place.
        noView.setOnClickListener(v ->
                parentFragment.getChildFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE));

        // The focus request is deferred so it runs after the view has been attached.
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
     * Unlike dismissing, success pops through CurrentDeviceFragment.TAG inclusive, so every entry
     * from that one upward is removed.
     */
    @Override
    public void showListDevices(UserDeviceList userDevices) {
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager()
                    .popBackStack(CurrentDeviceFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void setCurrentDeviceStatus(String deviceStatus) {

    }

    @Override
    public void showDrmInitError() {

    }

    @Override
    public void showLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoginScreen() {

    }
}
