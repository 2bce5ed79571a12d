/*
 * Displays a list of key/value info items in a RecyclerView. onCreateViewHolder inflates one row
 * layout per holder, and onBindViewHolder passes the item at a position to the holder, which
 * writes the key and value into the row's two text views. setItems replaces the whole list.
 */
package com.seltetor.now.deviceinfo.presentation.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import device.info.app.core.R
import app.deviceinfo.model.InfoItem

internal class DeviceInfoAdapter(
    private var items: List<InfoItem>
) : RecyclerView.Adapter<DeviceInfoAdapter.DeviceInfoViewHolder>() {

    class DeviceInfoViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {

        private val nameView: TextView = itemView.findViewById(R.id.info_item_name)
        private val valueView: TextView = itemView.findViewById(R.id.info_item_value)

        fun bind(deviceInfo: InfoItem) {

            nameView.text = deviceInfo.key
            valueView.text = deviceInfo.value
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: DeviceInfoViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceInfoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.device_info_item, parent, false)

        return DeviceInfoViewHolder(view)
    }

    fun setItems(list: List<InfoItem>) {
        items = list
        // No per-item diff is computed here, so every visible row is rebound; without this call
        // the view keeps showing rows for the old list.
        notifyDataSetChanged()
    }
}
