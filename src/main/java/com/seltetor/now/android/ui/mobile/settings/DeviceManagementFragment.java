/*
 * Settings screen that lists the user's devices and lets them register or remove one, as the
 * passive view of a presenter. onCreateView builds a DeviceManagementPresenter and picks a
 * logged-in or logged-out layout. On the logged-in layout, onViewCreated wires the views, attaches
 * itself and asks for the device list. The presenter answers through the View methods here:
 * status, list, loading, errors and a login prompt. Registering or removing takes two taps on a
 * row: the first changes the button to Confirm, and the second calls the presenter.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.model.UserDeviceList;
import com.seltetor.now.android.presentation.settings.devicemanagement.DeviceManagementContract;
import com.seltetor.now.android.presentation.settings.devicemanagement.DeviceManagementPresenter;
import com.seltetor.now.android.presentation.settings.devicemanagement.UserDeviceAdapter;
import com.seltetor.now.android.presentation.settings.devicemanagement.UserDeviceViewHolder;
import com.seltetor.now.android.repository.common.DrmInitialisationException;
import com.seltetor.now.android.ui.mobile.Colors;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.utils.ErrorMessages;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.utils.ViewUtils;

import app.deviceinfo.clipboard.ClipboardHelperKt;
import app.network.di.NetworkModule;

import java.util.ArrayList;

import org.threeten.bp.format.DateTimeFormatter;

import timber.log.Timber;
public class DeviceManagementFragment extends PreferenceFragment implements DeviceManagementContract.View {
    /**
     * Request code that ties the ConnectLoginActivity result back to onActivityResult.
     */
    private static final int CONNECT_LOGIN_REQUEST_CODE = 123;
    /**
     * Created in onCreateView, so it already exists when onViewCreated, onDestroyView and the View
     * callbacks use it.
     */
    private DeviceManagementContract.Presenter presenter;
    private UserDeviceAdapter adapter;
    /**
     * View references are set only in onViewCreated on the logged-in layout, so the View callbacks
     * below rely on that layout being shown.
     */
    private TextView deviceIdView;
    private TextView statusView;
    private ImageView deviceStatusIcon;
    private View deviceStatusLayout;
    private TextView registrationsRemainingView;
    private TextView removalsRemainingView;
    private TextView nextRemovalDateView;
    private RelativeLayout progressLayout;
    private View progressDialogView;
    private View contentView;

    /**
     * Returns the DRM device id, or a localized error string if DRM isn't initialised, so the id
     * field always gets some text.
     */
    private String getDeviceIdOrError() {
        String deviceId;
        try {
            deviceId = presenter.getDeviceId();
        } catch (DrmInitialisationException e) {
            deviceId = getString(Strings.device_management_drm_error);
        }
        return deviceId;
    }

    private void setCopyOnLongClick(final TextView textView) {
        // Long-pressing copies whatever the view shows, id or error text, to the clipboard under
        // the label device_id. Returning true consumes the event.
        textView.setOnLongClickListener(v -> {
            ClipboardHelperKt.copyToClipboard(getActivity().getApplicationContext(), "device_id", textView.getText());
            return true;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request result is handled. RESULT_OK reloads the devices, and any other
        // result, such as backing out, shows a login-needed dialog.
        if (requestCode == CONNECT_LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.loadListDevices();
            } else {
                showError(getString(Strings.login), getString(Strings.login_to_continue));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is built here rather than in onCreate because its login check chooses the
        // layout. Each new view gets a new presenter.
        presenter = new DeviceManagementPresenter(AppComponents.getAppManager().getDeviceRepository(), AppComponents.getAppManager().getSessionManager());
        int layout;
        if (presenter.isLoggedIn()) {
            layout = LayoutIds.device_man_logged_in_fragment;
        } else {
            layout = LayoutIds.fragment_not_logged_in;
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachView in onViewCreated. For logged-out users it runs without an earlier
        // attach.
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The logged-out layout has none of these views, so wiring stops here and the presenter is
        // never attached or asked to load.
        if (!presenter.isLoggedIn()) {
            return;
        }
        nextRemovalDateView = view.findViewById(Ids.text_next_removal_date);
        RecyclerView recyclerView = view.findViewById(Ids.device_management_devices_recycler_view);
        registrationsRemainingView = view.findViewById(Ids.text_registrations_remaining);
        removalsRemainingView = view.findViewById(Ids.text_removals_remaining);
        deviceIdView = view.findViewById(Ids.text_view_device_id);
        statusView = view.findViewById(Ids.text_status);
        deviceStatusLayout = view.findViewById(Ids.linear_layout_device_status);
        progressLayout = view.findViewById(Ids.relative_layout_progress);
        progressDialogView = view.findViewById(Ids.device_management_progress_dialog);
        contentView = view.findViewById(Ids.scroll_view_content);
        // Shows the id at once. setCurrentDeviceStatus sets it again later.
        deviceIdView.setText(getDeviceIdOrError());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Auto-measure with a non-fixed size lets the list grow to fit its rows inside the
        // scrolling content view.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        deviceStatusIcon = view.findViewById(Ids.image_view_device_status);

        // Starts with an empty list, which showListDevices fills once the presenter has loaded.
        adapter = new UserDeviceAdapter(getActivity(), new ArrayList<>(), new BaseViewHolder.OnItemSelectedListener<UserDeviceViewHolder>() {

            @Override
            public boolean onItemLongSelect(UserDeviceViewHolder item) {
                return false;
            }

            @Override
            public void onItemSelect(UserDeviceViewHolder holder) {
                UserDevice userDevice = holder.getUserDevice();
                // A device with status UNREGISTERED or NEW is offered registration. Any other
                // status, ACTIVE included, is offered removal.
                boolean shouldRegisterDevice = userDevice.getDeviceStatus().equals("UNREGISTERED")
                        || userDevice.getDeviceStatus().equals("NEW");
                // First tap asks for confirmation, second tap performs the action
                if (userDevice.getShouldConfirm()) {
                    // Clearing the flag marks a pending confirmation. The button text changes in
                    // place, without rebinding the row.
                    userDevice.setShouldConfirm(false);
                    AppComponents.getAppManager().getAnalytics().trackEvent("",
                            shouldRegisterDevice ? "Register" : "Remove", "Settings");
                    holder.setButtonText(getString(Strings.confirm));

                } else {
                    // Setting the flag returns the row to its first-tap state, and
                    // notifyItemChanged rebinds it so the adapter redraws it from that flag.
                    userDevice.setShouldConfirm(true);
                    AppComponents.getAppManager().getAnalytics().trackEvent("",
                            "Confirm", "Settings");
                    adapter.notifyItemChanged(holder.getAdapterPosition());
                    if (shouldRegisterDevice) {
                        presenter.registerDevice(holder.getUserDevice());
                    } else {
                        presenter.deregisterDevice(userDevice);
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // Attaches before loading so the presenter has a view to report loading, list and error
        // results to.
        presenter.attachView(this);
        presenter.loadListDevices();
        // The status block stays hidden until the presenter calls setCurrentDeviceStatus.
        deviceStatusLayout.setVisibility(View.GONE);
        setCopyOnLongClick(deviceIdView);
    }

    @Override
    public void setCurrentDeviceStatus(String currentDeviceStatus) {
        deviceIdView.setText(getDeviceIdOrError());
        deviceStatusLayout.setVisibility(View.VISIBLE);
        int drawableRes;
        int colorRes;
        if (currentDeviceStatus != null && currentDeviceStatus.equals("ACTIVE")) {
            drawableRes = Drawables.ic_check_circle;
            colorRes = Colors.device_management_color_green;
            statusView.setText(getString(Strings.device_is_registered));
        } else if (currentDeviceStatus != null) {
            drawableRes = Drawables.ic_warning;
            colorRes = Colors.device_management_color_orange;
            statusView.setText(getString(Strings.device_not_registered));
        } else {
            drawableRes = Drawables.ic_error_outline;
            colorRes = Colors.device_management_color_red;
            statusView.setText(getString(Strings.device_max_limit_reached));
        }
        ViewUtils.setVectorImage(drawableRes,
                deviceStatusIcon,
                getActivity(),
                colorRes);

    }

    @Override
    public void showDrmInitError() {
        showError(getString(Strings.device_management_drm_error), getString(Strings.device_management_drm_error));
    }

    @Override
    public void showError(int errorCode, String message) {
        // Errors that arrive once the fragment is detached, not added or not visible are only
        // logged, with no dialog.
        if (isDetached() || !isAdded() || !isVisible()) {
            Timber.d("Device management fragment detached.");
            return;
        }

        String errorMessage;

        // A null message falls back to the ErrorMessages text for the code.
        if (message == null) {
            errorMessage = ErrorMessages.errorMessage(getActivity().getApplicationContext(), errorCode);
        } else {
            errorMessage = message;
        }

        // Code 7 replaces any message, given or looked up, with the
        // device_access_registered_to_another_user text.
        if (errorCode == 7) {
            errorMessage = getString(Strings.device_access_registered_to_another_user);
        }
        // Connectivity is checked last, so while offline the network-error dialog replaces any
        // computed message. For example, code 7 with no network still shows the network error.
        boolean connected = NetworkUtils.isNetworkAvailable(getActivity());
        if (!connected) {
            showError(getString(Strings.network_error), getString(Strings.network_error_message));
        } else {
            showError(getString(Strings.registration_error), errorMessage);
        }
    }

    @Override
    public void showError(String title, String message) {
        // Every error path ends in this dialog, and its OK button only dismisses it.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {

                })
                .show();
    }

    @Override
    public void showListDevices(UserDeviceList userDeviceList) {
        for (UserDevice userDevice : userDeviceList.getUserDevices()) {
            Timber.d("showListDevices: %s", userDevice.getName());
        }
        adapter.setItems(userDeviceList.getUserDevices());
        // With zero or fewer removals left, the next removal date is shown in ISO local date
        // format. Nothing in this method hides it again.
        if (userDeviceList.getDeregistrationsLeft() <= 0) {
            nextRemovalDateView.setVisibility(View.VISIBLE);
            nextRemovalDateView.setText(getString(Strings.device_next_removal_date,
                    userDeviceList.getNextDeregistrationDate().format(DateTimeFormatter.ISO_LOCAL_DATE)));
        }
        registrationsRemainingView.setText(getString(Strings.device_registrations_remaining, userDeviceList.getRegistrationsLeft()));
        removalsRemainingView.setText(getString(Strings.device_removals_remaining, userDeviceList.getDeregistrationsLeft()));
    }

    @Override
    public void showLoading(boolean loading) {
        // The two branches are exact opposites: loading hides the content behind the progress
        // views, and finishing restores it.
        if (loading) {
            progressLayout.setVisibility(View.VISIBLE);
            progressDialogView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            progressDialogView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoginScreen() {
        Activity activity = getActivity();
        // The result comes back to onActivityResult under CONNECT_LOGIN_REQUEST_CODE.
        startActivityForResult(new Intent(activity, ConnectLoginActivity.class), CONNECT_LOGIN_REQUEST_CODE);
    }

    @Override
    public void showNoInternetMessage() {
        // The no-internet text comes from the network config rather than from string resources.
        showError(getString(Strings.device_registration_error), NetworkModule.INSTANCE.getConfig().getNoInternetMessage());
    }
}
