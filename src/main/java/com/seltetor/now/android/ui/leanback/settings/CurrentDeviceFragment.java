/*
 * Shows one user device, passed as a parcelable argument, with its name, its formatted device ID
 * and two focusable actions. Remove replaces the parent's settings container with
 * RemoveDeviceFragment on the back stack. Back pops the parent's child back stack up to and
 * including the entry tagged with TAG, which is the tag DeviceManagementFragment uses when it
 * opens this screen.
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
import androidx.fragment.app.FragmentTransaction;

import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.utils.ViewUtils;

public class CurrentDeviceFragment extends Fragment {
    public static final String TAG = CurrentDeviceFragment.class.getSimpleName();
    private static final String ARG_USER_DEVICE = "arg_user_device";
    /**
     * Use this factory, because onCreateView throws when the device argument is absent.
     */
    public static CurrentDeviceFragment newInstance(@NonNull UserDevice userDevice) {
        CurrentDeviceFragment fragment = new CurrentDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_USER_DEVICE, userDevice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_tv_settings_current_device, container, false);
        UserDevice userDevice = requireArguments().getParcelable(ARG_USER_DEVICE);
        TextView titleTextView = view.findViewById(IdRes.tv_current_device_title);
        // A missing device fails fast instead of binding null fields.
        if (userDevice == null) {
            throw new IllegalStateException("UserDevice is required for this fragment");
        }
        Fragment parentFragment = getParentFragment();
        // Every navigation below goes through the parent's child fragment manager, so a parent is
        // required.
        if (parentFragment == null) {
            throw new IllegalStateException("Tv subsettings should have a parent fragment");
        }

        TextView removeDeviceTextView = view.findViewById(IdRes.tv_remove_device_text);
        TextView removeDeviceBackTextView = view.findViewById(IdRes.tv_remove_device_back_text);
        TextView deviceIdTextView = view.findViewById(IdRes.tv_device_management_device_id_footer);

        titleTextView.setText(userDevice.getName());
        deviceIdTextView.setText(getString(StringRes.tv_settings_device_id, userDevice.getDeviceId()));

        removeDeviceTextView.setOnClickListener(v -> {
            // Using the parent's manager makes the remove screen take the place of this one inside
            // the parent's container, and Back can return here.
            FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(IdRes.tv_settings_container, RemoveDeviceFragment.newInstance(userDevice));
            fragmentTransaction.addToBackStack(RemoveDeviceFragment.TAG);
            fragmentTransaction.commit();
        });

        removeDeviceTextView.setOnFocusChangeListener((v, hasFocus) -> ViewUtils.setBoldScaled((TextView) v, hasFocus));

        removeDeviceBackTextView.setOnClickListener(v -> {
            FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
            // POP_BACK_STACK_INCLUSIVE also removes the entry named TAG, so this screen is popped,
            // not just the screens above it.
            fragmentManager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        });

        removeDeviceBackTextView.setOnFocusChangeListener((v, hasFocus) -> ViewUtils.setBoldScaled((TextView) v, hasFocus));

        // Posting the focus request, even with zero delay, runs it on a later main-loop pass after
        // the view has been returned and attached.
        view.postDelayed(view::requestFocus, 0);
        return view;
    }
}
