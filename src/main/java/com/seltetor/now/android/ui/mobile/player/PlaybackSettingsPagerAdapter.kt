/*
 * Supplies the playback settings pager with one page per tab title. It picks each page by
 * comparing the title against the localized audio and video title strings, and logs an analytics
 * event as the page is created.
 */
package com.seltetor.now.android.ui.mobile.player

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.api.LegacyAnalyticsListener
import com.seltetor.now.android.ui.mobile.Strings

class PlaybackSettingsPagerAdapter(
    private val fragment: Fragment,
    private val playbackSettingTabs: List<String>
) : FragmentStateAdapter(fragment) {
    private val analytics: LegacyAnalyticsListener = AppComponents.getInstance().getAnalytics()

    override fun getItemCount(): Int = playbackSettingTabs.size

    override fun createFragment(position: Int): Fragment {
        val title = playbackSettingTabs[position]
        // Titles are matched as text, so the tab list must use these exact resource strings. Any
        // other title gets an empty Fragment and no event.
        return when (title) {
            fragment.resources.getString(Strings.playback_settings_audio_title) -> {
                analytics.trackEvent("", "Player Alternative language","Live TV")
                AudioLanguageFragment()
            }
            fragment.resources.getString(Strings.playback_settings_video_title) -> {
                analytics.trackEvent("", "Select Video Quality","Live TV")
                StreamingQualityFragment()
            }
            else -> {
                Fragment()
            }
        }
    }
}
