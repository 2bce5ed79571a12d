/*
 * Builds the leanback playback settings list for the TV player. An empty preference screen is
 * created first and filled only when the adapter is built: a streaming quality entry always comes
 * first, and an audio language entry follows when the analytics config enables it. Both entries
 * read their choices from view models shared with the host activity and write the user's pick back
 * into them. An analytics event is sent on each change and each click. The view and adapter
 * overrides recolor the leanback frame and highlight whichever row has focus.
 */
package com.seltetor.now.android.ui.leanback.player

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat
import androidx.preference.Preference
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.RecyclerView
import app.network.di.AnalyticsConfigHolder
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.api.LegacyAnalyticsListener
import com.seltetor.now.android.stats.VideoQualityViewModel
import com.seltetor.now.android.ui.leanback.ColorRes
import com.seltetor.now.android.ui.leanback.StringRes
import com.seltetor.now.android.ui.leanback.colors.setBackgroundByFocus
import com.seltetor.now.android.ui.leanback.colors.setBackgroundColorRes
import com.seltetor.now.android.ui.leanback.colors.setTextColorRes
import com.seltetor.now.android.ui.leanback.colors.setTitleTextColor
import com.seltetor.now.android.viewmodels.audio.AudioLanguageViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PlaybackSettingsPreferenceFragment : LeanbackPreferenceFragmentCompat() {

    /**
     * Read once when the fragment is constructed; every event sent from this class passes an empty
     * first argument and the "Live TV" label.
     */
    private val analyticsTracker: LegacyAnalyticsListener = AppComponents.appManager.analyticsListener

    /**
     * Called from onCreateAdapter. removeAll clears rows from an earlier adapter build so the same
     * preferences are not added twice.
     */
    private fun setupPreferenceScreen(screen: PreferenceScreen) {
        screen.removeAll()
        addStreamingQualityPreference()
        if (AnalyticsConfigHolder.config.audioLanguageEnabled) {
            addAudioLanguagePreference()
        }
    }

    /**
     * The LiveData values are read once at build time. A null or empty language list adds no row,
     * and later changes to the list do not rebuild it.
     */
    private fun addAudioLanguagePreference() {
        val availableLanguages = audioLanguageViewModel.audioLanguages.value
        val currentLanguage = audioLanguageViewModel.selectedLanguage.value

        if (!availableLanguages.isNullOrEmpty()) {
            val context: Context = requireContext()
            val audioLanguagePreference =  AudioLanguagePreference.create(context, availableLanguages, currentLanguage)
            // The new value is matched against each language id as a string. With no match,
            // nothing is selected or tracked, yet returning true still lets the preference accept
            // the value.
            audioLanguagePreference.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    availableLanguages.firstOrNull { it.id.toString() == newValue }?.also { selectedLanguage ->
                        audioLanguageViewModel.selectLanguage(selectedLanguage)
                        analyticsTracker.trackEvent("", "Player language <${selectedLanguage.audioDisplayName}>", "Live TV")
                    }
                    return@OnPreferenceChangeListener true
                }
            preferenceScreen.addPreference(audioLanguagePreference)
        }
    }
    private fun addStreamingQualityPreference() {
        val streamingQualities = streamingQualityViewModel.availableQualities
        // Falls back to 0 when the bitrate LiveData has no value yet.
        val currentBitrate = streamingQualityViewModel.bitrateLiveData.value ?: 0L

        if (streamingQualities.isNotEmpty()) {
            val context: Context = requireContext()
            val bitrateRangePreference =  StreamingQualityPreference.create(context, streamingQualities, currentBitrate)
            // The chosen value must be a decimal string for toLong. It is written straight to the
            // view model's bitrate before the event is tracked.
            bitrateRangePreference.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    streamingQualityViewModel.bitrate = newValue.toString().toLong()
                    analyticsTracker.trackEvent("", "Video Quality Selected", "Live TV")
                    return@OnPreferenceChangeListener true
                }
            preferenceScreen.addPreference(bitrateRangePreference)
        }
    }

    /**
     * Koin's sharedViewModel scopes these to the host activity, so the player uses the same
     * instances. The delegates are lazy, so declaring them after the methods that use them is
     * fine.
     */
    private val streamingQualityViewModel: VideoQualityViewModel by sharedViewModel()
    private val audioLanguageViewModel: AudioLanguageViewModel by sharedViewModel()

    /**
     * Recolors the leanback layout's main frame, title bar and title text after super has inflated
     * them. A null root is returned unchanged.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        rootView?.run {
            findViewById<View>(androidx.leanback.preference.R.id.main_frame).setBackgroundColorRes(ColorRes.tv_playback_settings_background)
            findViewById<View>(androidx.leanback.preference.R.id.decor_title_container).setBackgroundColorRes(ColorRes.tv_playback_settings_background)
            findViewById<TextView>(androidx.leanback.preference.R.id.decor_title).setTextColorRes(ColorRes.android_tv_text_color_inactive)
        }
        return rootView
    }

    /**
     * Moves focus to the list on every resume so D-pad input lands on the settings rows.
     */
    override fun onResume() {
        super.onResume()
        listView.requestFocus()
    }

    /**
     * Tracks a click event only for the video and audio keys; every click is then passed to the
     * base class.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            resources.getString(StringRes.preference_key_video) -> {
                analyticsTracker.trackEvent("", "Select Video Quality", "Live TV")
            }
            resources.getString(StringRes.preference_key_audio) -> {
                analyticsTracker.trackEvent("", "Player Alternative language", "Live TV")
            }
        }

        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Leanback asks for the adapter after the screen is set, and this is where the rows are
     * filled. A null screen gets an adapter without any setup.
     */
    override fun onCreateAdapter(preferenceScreen: PreferenceScreen?): RecyclerView.Adapter<*> {
        preferenceScreen?.let {
            setupPreferenceScreen(it)
        }
        return PlaybackSettingsAdapter(preferenceScreen)
    }

    /**
     * Only an empty screen is created here; rows are added in onCreateAdapter.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceScreen =
            preferenceManager.createPreferenceScreen(requireContext())
    }

    /**
     * Highlights the focused row: when focus changes, the row background and title text color
     * follow the focus state.
     */
    @SuppressLint("RestrictedApi")
    class PlaybackSettingsAdapter(preferenceScreen: PreferenceScreen?) : PreferenceGroupAdapter(preferenceScreen) {

        private fun bindFocusHighlight(holder: PreferenceViewHolder, view: View, isFocused: Boolean) {
            holder.itemView.setBackgroundByFocus(isFocused)
            holder.itemView.findViewById<TextView>(android.R.id.title).setTitleTextColor(isFocused)
        }

        /**
         * The listener is set on each bind because view holders are recycled between rows.
         */
        override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
            holder.itemView.setOnFocusChangeListener { view, isFocused ->
                bindFocusHighlight(holder, view, isFocused)
            }
            super.onBindViewHolder(holder, position)
        }

    }
}
