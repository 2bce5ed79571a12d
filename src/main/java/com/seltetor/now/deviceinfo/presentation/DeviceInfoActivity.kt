/*
 * Shows a list of device information items and a popup menu of actions to share them, re-run
 * provisioning or request an integrity check. onCreate asks the injected view model to load the
 * info, subscribes to its three live results, and then sets up the list with an empty adapter, a
 * touch listener and the options button. Loaded items go both into the adapter and into
 * deviceInfo, which the share action later reads. Provisioning and integrity outcomes come back
 * only as snackbars anchored to the options button.
 */
package com.seltetor.now.deviceinfo.presentation

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.deviceinfo.R
import app.deviceinfo.clipboard.copyToClipboard
import app.deviceinfo.model.DeviceInfoViewModel
import app.deviceinfo.model.InfoItem
import com.seltetor.now.android.common.LoadResult
import com.seltetor.now.deviceinfo.presentation.adapter.DeviceInfoAdapter
import com.google.android.material.snackbar.Snackbar
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import timber.log.Timber

class DeviceInfoActivity : AppCompatActivity(), PopupMenu.OnMenuItemClickListener {
    /**
     * Resolved through Koin injection on first access, so it is ready by the time onCreate uses
     * it.
     */
    private val viewModel by inject<DeviceInfoViewModel>()
    // The views of activity_device_info.
    private val info_list: RecyclerView
        get() = findViewById(R.id.info_list)
    private val info_options_btn: View
        get() = findViewById(R.id.info_options_btn)
    /**
     * Holds the last list delivered by the view model; it stays unset until the first delivery,
     * and shareDeviceInfo reads it.
     */
    private lateinit var deviceInfo: List<InfoItem>

    private fun observeViewModel() =
        viewModel.run {
            // Each delivered list is cached for sharing and handed to the adapter. The cast relies
            // on onCreate having installed a DeviceInfoAdapter, which holds because LiveData
            // delivers only once the activity is started, after onCreate returns.
            getDeviceInfo().observe(
                this@DeviceInfoActivity,
                Observer {
                    (info_list.adapter as DeviceInfoAdapter)
                        .let { adapter ->
                            this@DeviceInfoActivity.deviceInfo = it!!
                            adapter.setItems(it)
                        }
                }
            )
            getWidevineResult().observe(
                this@DeviceInfoActivity,
                Observer { event ->
                    // each result is shown only once
                    if (event.isConsumed) return@Observer
                    // The event's content is cast to a nullable LoadResult, and a null result
                    // shows nothing.
                    val resource = event.take() as LoadResult<*>? ?: return@Observer
                    Timber.i("resource data: %s", resource)
                    // Success and error each show a long snackbar, while any other status shows an
                    // indefinite one that stays until it is dismissed or another snackbar replaces
                    // it.
                    when (resource.status) {
                        LoadResult.Status.SUCCESS -> {
                            Snackbar.make(
                                info_options_btn,
                                R.string.provisioning_success,
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                        LoadResult.Status.ERROR -> {
                            Timber.e(resource.error)
                            Snackbar.make(
                                info_options_btn,
                                R.string.provisioning_failed,
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                        else -> {
                            Snackbar.make(
                                info_options_btn,
                                R.string.provisioning,
                                Snackbar.LENGTH_INDEFINITE
                            ).show()
                        }
                    }
                }
            )
            getIntegrityResult().observe(
                this@DeviceInfoActivity,
                Observer { response ->
                    Timber.i("resource data: %s", response)
                    // The result is a nullable Boolean: null is ignored, true shows the success
                    // message and false shows the failure message.
                    when {
                        response == null -> return@Observer
                        response ->
                            Snackbar.make(
                                info_options_btn,
                                R.string.play_integrity_success,
                                Snackbar.LENGTH_LONG
                            ).show()
                        response.not() ->
                            Snackbar.make(
                                info_options_btn,
                                R.string.play_integrity_test_failed,
                                Snackbar.LENGTH_LONG
                            ).show()
                    }
                }
            )
        }

    /**
     * Only starts the work; its outcome arrives later through the getWidevineResult observer.
     */
    private fun reprovision() {
        viewModel.onProvisionWidevine()
    }

    private fun shareDeviceInfo() {
        val body = StringBuilder()
        // Each item becomes one line through its toString, so three items give a three-line body.
        deviceInfo.forEach { body.appendLine(it) }

        val shareIntent = Intent().apply {
            // The share_subject string is formatted with the brand, the model and the OS release,
            // in that order.
            val subject = getString(
                R.string.share_subject,
                Build.BRAND,
                Build.MODEL,
                Build.VERSION.RELEASE
            )

            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, body.toString())
            putExtra(Intent.EXTRA_SUBJECT, subject)
            type = "text/plain"
        }

        Timber.i(body.toString())
        // The body is logged first, and the chooser then asks the user to pick a target, titled by
        // share_with.
        startActivity(Intent.createChooser(shareIntent, resources.getText(R.string.share_with)))
    }

    /**
     * The popup is anchored to the tapped view, and its item clicks come back to onMenuItemClick
     * on this activity.
     */
    private fun showOptionsMenu(v: View) {
        PopupMenu(this, v).apply {
            setOnMenuItemClickListener(this@DeviceInfoActivity)
            inflate(R.menu.menu_info_options)
            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_info)

        // Loading is requested before observing, and the observers are added before the adapter
        // exists; this order works because nothing is delivered until the activity starts.
        viewModel.onLoadDeviceInfo()
        observeViewModel()

        info_list.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@DeviceInfoActivity)
            // Starts empty; the device info observer fills it through setItems.
            adapter = DeviceInfoAdapter(emptyList())
            // recyclerView's touches
            addOnItemTouchListener(
                ItemTouchListener(
                    this@DeviceInfoActivity,
                    this,
                    object : ItemActionListener {
                        // Plain taps on rows do nothing.
                        override fun onItemClick(
                            view: View,
                            position: Int
                        ) {
                        }
                        override fun onItemLongClick(
                            view: View,
                            position: Int
                        ) {
                            // Only rows whose name text matches one of the three labels below copy
                            // their value to the clipboard, with that label as the clip label;
                            // long-pressing any other row does nothing.
                            when (view.findViewById<TextView>(R.id.info_item_name).text) {
                                "device_id" ->
                                    copyToClipboard(
                                        this@DeviceInfoActivity,
                                        "device_id",
                                        view.findViewById<TextView>(R.id.info_item_value).text
                                    )

                                "user_id" ->
                                    copyToClipboard(
                                        this@DeviceInfoActivity,
                                        "user_id",
                                        view.findViewById<TextView>(R.id.info_item_value).text
                                    )

                                "airship_channel_id" ->
                                    copyToClipboard(
                                        this@DeviceInfoActivity,
                                        "airship_channel_id",
                                        view.findViewById<TextView>(R.id.info_item_value).text
                                    )
                            }
                        }
                    }
                )
            )
        }

        // Tapping the options button opens the popup menu anchored to it.
        info_options_btn.setOnClickListener(::showOptionsMenu)
    }

    /**
     * Returns true for the three handled items and false for any other id.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when {
            item.itemId == R.id.menu_item_share -> {
                shareDeviceInfo()
                true
            }

            item.itemId == R.id.menu_item_reprovision -> {
                reprovision()
                true
            }

            item.itemId == R.id.menu_item_play_integrity -> {
                viewModel.schedulePlayIntegrity()
                true
            }

            else -> false
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Launches with a plain explicit intent that carries no extras.
            val intent = Intent(context, DeviceInfoActivity::class.java)
            context.startActivity(intent)
        }
    }
}
