/*
 * Shows a home device's user name label, IP address and proximity status, taken from the session
 * data of a SessionViewModel. onViewCreated looks up the text views, gets a fragment-scoped view
 * model, calls disconnect on it and then starts observing its session LiveData. Each result
 * without an error is converted with getHomeDevice and written into the views by showDevice.
 * Errors are only logged.
 */
package com.seltetor.now.android.ui.mobile.settings

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.seltetor.now.android.pojos.HomeDevice
import com.seltetor.now.android.ui.mobile.Ids
import com.seltetor.now.android.ui.mobile.LayoutIds
import com.seltetor.now.android.ui.mobile.Strings
import com.seltetor.now.android.viewmodels.SessionViewModel
import timber.log.Timber
/**
 * Passing the layout id to the Fragment constructor lets Fragment inflate it, so there is no
 * onCreateView.
 */
class HomeDevicesFragment : Fragment(LayoutIds.fragment_home_devices) {

    /**
     * These nullable fields are filled in onViewCreated and read only by showDevice.
     */
    private var viewModel: SessionViewModel? = null

    private var proximityStatusView: TextView? = null

    private var userNameView: TextView? = null

    private var ipAddressView: TextView? = null

    private var proximityStatusDescriptionView: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        proximityStatusView = view.findViewById(Ids.proximity_status_tv)
        userNameView = view.findViewById(Ids.userName_tv)
        ipAddressView = view.findViewById(Ids.ip_address_tv)
        proximityStatusDescriptionView = view.findViewById(Ids.proximity_status_description)

        // ViewModelProvider(this) scopes the view model to this fragment rather than to the
        // hosting activity.
        val viewModel = ViewModelProvider(this).get(SessionViewModel::class.java)
        this.viewModel = viewModel
        viewModel.disconnect()
        observeDevice()
    }

    // Only the label part is shown in bold
    private fun buildBoldLabel(label: String, ip: String): SpannableString {
        val ipAddressText = SpannableString(label + ip)
        ipAddressText.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ipAddressText
    }

    @SuppressLint("SetTextI18n")
    private fun showDevice(device: HomeDevice) {

        // The value is an empty string, so this view shows only the bold label.
        userNameView?.text = buildBoldLabel(resources.getString(Strings.user_name), "")
        // A null ip leaves whatever text the view already had.
        device.ip?.run {
            ipAddressView?.text = buildBoldLabel(resources.getString(Strings.ip_address), this)
        }
        device.proximityStatusText?.run {
            proximityStatusView?.text = this
        }
        // The description appears only when proximityStatus is exactly false and a description
        // exists. Nothing here hides it again, so it stays visible for later results.
        device.proximityStatus?.let { proximityStatus ->
            if (proximityStatus == false) {
                device.proximityStatusDescription?.let {
                    proximityStatusDescriptionView?.visibility = View.VISIBLE
                    proximityStatusDescriptionView?.text = it
                }
            }
        }
    }

    private fun observeDevice() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // results never reach views from an earlier view instance.
        viewModel?.session?.observe(this@HomeDevicesFragment.viewLifecycleOwner) { result ->
            when {
                // On an error the views keep their previous content.
                result.error != null -> Timber.v("Error getting home device details")
                else -> showDevice(result.getHomeDevice())
            }
        }
    }
}
