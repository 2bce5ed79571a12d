/*
 * Shows the user's devices as a diffed RecyclerView list. Each row shows the device name; the
 * current device gets a wrapped label and, when its status is "NEW", an unregistered subtitle.
 * Rows scale up and turn bold on focus. Every focus change is passed on to an optional listener.
 * Clicks go to the listener that was set when each holder was created.
 */
package com.seltetor.now.android.ui.leanback.settings;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.BaseViewHolder.OnItemSelectedListener;
import com.seltetor.now.android.model.UserDevice;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;

/**
 * An adapter for presenting {@link UserDevice} items
 */

public class TvUserDeviceAdapter
        extends ListAdapter<UserDevice, TvUserDeviceAdapter.DeviceViewHolder> {

    /**
     * Treats two devices as the same item when their names match, and their contents as unchanged
     * when the runtime class also matches. Two devices with the same name are therefore matched to
     * each other.
     */
    private static final DiffUtil.ItemCallback<UserDevice> DIFF_CALLBACK = new DiffUtil.ItemCallback<UserDevice>() {
        @Override
        public boolean areItemsTheSame(@NonNull UserDevice oldItem, @NonNull UserDevice newItem) {
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public boolean areContentsTheSame(@NonNull UserDevice oldItem, @NonNull UserDevice newItem) {
            return oldItem.getName().equals(newItem.getName())
                    && oldItem.getClass() == newItem.getClass();
        }
    };

    /**
     * Used to format the current-device and unregistered strings while binding.
     */
    private Context context;
    private OnFocusChangeListener itemFocusListener;
    private OnItemSelectedListener<DeviceViewHolder> itemClickListener;

    TvUserDeviceAdapter(Context context) {
        super(DIFF_CALLBACK);
        this.context = context;
    }

    /**
     * The subtitle is cleared first because holders are reused; otherwise a recycled row could
     * keep the unregistered text from another device.
     */
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        final UserDevice device = getItem(position);
        holder.setUserDevice(device);
        holder.subtitleView.setText(null);
        String deviceName = device.getName();
        if (device.isCurrent()) {
            deviceName = context.getString(StringRes.tv_current_device,
                    deviceName);
            // Puts the constant first so a null status compares as false instead of throwing.
            if ("NEW".equals(device.getDeviceStatus())) {
                holder.subtitleView.setText(context
                        .getString(StringRes.tv_settings_devices_unregistered));
            }
        }
        holder.nameView.setText(deviceName);
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                LayoutRes.tv_settings_list_item_user_devices, parent, false);
        // The click listener is read when the holder is created, so setItemClickListener only
        // reaches holders created after it is called.
        return new DeviceViewHolder(itemView, itemClickListener);
    }

    /**
     * Unlike the click listener, this is read on every focus change, so it can be replaced at any
     * time.
     */
    public void setItemFocusListener(OnFocusChangeListener itemFocusListener) {
        this.itemFocusListener = itemFocusListener;
    }

    public void setItemClickListener(
            OnItemSelectedListener<TvUserDeviceAdapter.DeviceViewHolder> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class DeviceViewHolder extends BaseViewHolder<DeviceViewHolder> {

        private TextView nameView;
        private TextView subtitleView;
        private UserDevice userDevice;

        private DeviceViewHolder(View itemView,
                                 OnItemSelectedListener<DeviceViewHolder> itemClickListener) {
            super(itemView, itemClickListener);
            nameView = itemView.findViewById(IdRes.tv_settings_device_name);
            subtitleView = itemView.findViewById(IdRes.tv_settings_device_name_subtitle);
            itemView.setOnClickListener(this);
            // The row animates first and then forwards the event, and forwarding is skipped while
            // no listener is set.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                animateFocus(v, hasFocus);
                if (itemFocusListener != null) {
                    itemFocusListener.onFocusChange(v, hasFocus);
                }
            });

        }

        /**
         * Focus gives a 1.2 scale, a bold name and a visible subtitle. Losing focus gives back
         * 1.0, the default typeface, and INVISIBLE, which keeps the row height steady.
         * setAutoCancel stops a running scale animation on the same view, so fast focus moves do
         * not fight each other.
         */
        private void animateFocus(View v, boolean hasFocus) {
            final float scale;
            if (hasFocus) {
                scale = 1.2f;
                nameView.setTypeface(Typeface.DEFAULT_BOLD);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                scale = 1.0f;
                nameView.setTypeface(Typeface.DEFAULT);
                subtitleView.setVisibility(View.INVISIBLE);
            }
            ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));
            scaleAnimator.setInterpolator(new DecelerateInterpolator(3.f));
            scaleAnimator.setAutoCancel(true);
            scaleAnimator.start();
        }

        public UserDevice getUserDevice() {
            return userDevice;
        }

        public void setUserDevice(UserDevice userDevice) {
            this.userDevice = userDevice;
        }
    }
}
