/*
 * Hosts the channel screen: a toolbar titled with the channels label, and a ChannelsFragment for
 * the channel id passed through start. The id and name travel as intent extras, and the name is
 * only used to report the current screen to analytics. The toolbar menu offers search, which is
 * tracked before search results open, and an up arrow that behaves like back.
 */
package com.seltetor.now.android.ui.mobile.channels

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.ui.mobile.BaseActivity
import com.seltetor.now.android.ui.mobile.Ids
import com.seltetor.now.android.ui.mobile.LayoutIds
import com.seltetor.now.android.ui.mobile.MenuIds
import com.seltetor.now.android.ui.mobile.Strings
import com.seltetor.now.android.ui.mobile.search.SearchResultActivity
import com.seltetor.now.android.utils.ViewUtils

class ChannelsUIGridActivity : BaseActivity() {

    public override fun getActivityType(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_channel_ui)
        setupActionBar()
        ViewUtils.setDefaultBackground(this)
        // Runs only on first creation, because after recreation the fragment manager restores the
        // fragment itself; this avoids a second fragment and a repeated screen report.
        if (savedInstanceState == null) {
            val channelId = intent.extras?.getString(EXTRA_CHANNEL_ID)
            val channelName = intent.extras?.getString(EXTRA_CHANNEL_NAME)
            supportFragmentManager.beginTransaction().apply {
                // replace rather than add removes whatever the container already holds, so only
                // this fragment is shown there.
                replace(Ids.channel_ui_container, ChannelsFragment.newInstance(channelId))
            }.commit()
            AppComponents.appManager.analytics.setCurrentScreen(channelName)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == Ids.menu_search) {
            AppComponents.appManager.analytics.trackEvent("Search", getString(Strings.nav_channels), "Channels")
            SearchResultActivity.openCatchUp(this)
            return true
        } else if (itemId == android.R.id.home) {
            // The toolbar's up arrow reuses back handling instead of navigating to a parent
            // screen.
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupActionBar() {
        ViewUtils.getToolbarActionBar(this)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = getString(Strings.nav_channels)
            setDisplayShowTitleEnabled(true)
            setDisplayUseLogoEnabled(false)
        }
    }

    companion object {

        private const val EXTRA_CHANNEL_ID = "channelId"
        private const val EXTRA_CHANNEL_NAME = "channelName"

        /**
         * Either value may be null; getString in onCreate then gives null, and the fragment gets a
         * null channel id.
         */
        fun start(context: Context, channelId: String?, channelName: String?) {
            val intent = Intent(context, ChannelsUIGridActivity::class.java).apply {
                putExtra(EXTRA_CHANNEL_ID, channelId)
                putExtra(EXTRA_CHANNEL_NAME, channelName)
            }
            context.startActivity(intent)
        }
    }
}
