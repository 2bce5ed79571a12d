/*
 * Opens the home device settings screen through the static start helper, which launches this
 * activity from the given context. After inflating its layout, the activity sets the toolbar title
 * and the default background. It forwards permission results to EasyPermissions, passing itself as
 * the receiver.
 */
package com.seltetor.now.android.ui.mobile.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seltetor.now.android.ui.mobile.LayoutIds
import com.seltetor.now.android.ui.mobile.Strings
import com.seltetor.now.android.utils.ViewUtils
import pub.devrel.easypermissions.EasyPermissions

class HomeDeviceActivity : AppCompatActivity() {

    companion object {
        /**
         * JvmStatic lets Java callers write HomeDeviceActivity.start(context) without going
         * through Companion.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, HomeDeviceActivity::class.java)
            // No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity; Android
            // rejects this start from most non-activity contexts.
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_home_device)

        ViewUtils.getToolbarActionBar(this).setTitle(Strings.settings_home_device)
        ViewUtils.setDefaultBackground(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onStart() {
        super.onStart()
    }
}
