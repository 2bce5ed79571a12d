/*
 * Runs a dialog with up to two tabs, video quality and audio language, whose pages share
 * activity-scoped view models with it. On OK it reads the picks from those view models, logs
 * analytics events for changes, stores the picked quality as the bitrate and passes a number and
 * the language to the owner's callback. Cancel reports to the other callback, and any click closes
 * the dialog. Tab titles are gathered in onCreate, before the view exists, and one list drives
 * both the pager and the tab labels.
 */
package com.seltetor.now.android.ui.mobile.player

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.seltetor.now.android.AppComponents
import com.seltetor.now.android.model.player.AudioLanguage
import com.seltetor.now.android.stats.VideoQualityViewModel
import com.seltetor.now.android.ui.mobile.Ids
import com.seltetor.now.android.ui.mobile.LayoutIds
import com.seltetor.now.android.ui.mobile.StyleRes
import com.seltetor.now.android.ui.mobile.Strings
import com.seltetor.now.android.ui.mobile.bindings.PlaybackSettingsBinding
import com.seltetor.now.android.viewmodels.audio.AudioLanguageViewModel
import com.google.android.exoplayer2.Tracks
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.network.di.AnalyticsConfigHolder
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PlaybackSettingsFragment(
    private val tracks: Tracks,
    private val onOkayCallback: (Int, AudioLanguage?) -> Unit,
    private val onCancelCallback: () -> Unit
) : DialogFragment(), View.OnClickListener {

    // For the system, which makes the dialog again with no arguments; onCreate then closes it.
    constructor() : this(Tracks.EMPTY, { _, _ -> }, {})

    private val analytics = AppComponents.appManager.analytics

    private val qualityViewModel by sharedViewModel<VideoQualityViewModel>()
    private val trackViewModel by sharedViewModel<AudioLanguageViewModel>()
    private val tabTitles: MutableList<String> = mutableListOf()

    private fun cancelSelection() {
        analytics.trackEvent("", "Cancel Video Quality Selection", "Live TV")

        onCancelCallback()
    }

    private fun confirmSelection() {
        // These are the quality picked in the video tab and the bitrate LiveData's value. The
        // change event below is logged only when both exist and differ, for example 1000000
        // against 2000000.
        val quality: Long? = qualityViewModel.getQuality()?.value
        val bitrate: Long? = qualityViewModel.getBitrateLiveData().value
        val audioLanguage: AudioLanguage? = trackViewModel.getSelectedAudioLanguage().value
        if (quality != null && bitrate != null && quality != bitrate) {
            analytics.trackEvent("", "Video Quality Selected", "Live TV")
        }
        if (audioLanguage != null && trackViewModel.getLanguageChanged().value == true) {
            analytics.trackEvent("", "Player language <${audioLanguage.audioDisplayName}>", "Live TV")
        }
        // The changed flag is cleared on every OK, logged or not, so a later OK without a new pick
        // logs no language event.
        trackViewModel.setLanguageChanged(false)

        quality?.let {
            qualityViewModel.getBitrateLiveData().value = quality
        }

        // Falls back to the bitrate when no quality was picked, so a null quality with bitrate
        // 2000000 gives 2000000. When both are null the callback is skipped, but the dialog still
        // closes.
        val audioTrackIndex: Int? = (quality ?: bitrate)?.toInt()

        audioTrackIndex?.let { onOkayCallback(it, audioLanguage) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made again by the system (a turn, a restored process): the tracks and callbacks were
        // never saved and the callbacks cannot be, so the dialog closes.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        // The video tab is added first and audio second, so with both present, position 0 is
        // video. The audio tab needs the feature switch on and a non-null language list after the
        // tracks are handed over.
        if (qualityViewModel.availableQualities != null) {
            tabTitles.add(resources.getString(Strings.playback_settings_video_title))
        }
        if (AnalyticsConfigHolder.getInstance().isAudioLanguageSelectionEnabled()) {
            trackViewModel.setTracks(tracks)
            if (trackViewModel.audioLanguages.value != null) {
                tabTitles.add(resources.getString(Strings.playback_settings_audio_title))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = PlaybackSettingsBinding.inflate(inflater, container, false)
        binding.okButton.setOnClickListener(this)
        binding.cancelButton.setOnClickListener(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager2>(Ids.playbackSettingsViewPager).adapter =
            PlaybackSettingsPagerAdapter(this, tabTitles)
        // Each tab label is read from tabTitles by page position, so the pager must not report
        // more pages than there are titles.
        TabLayoutMediator(
            requireView().findViewById(Ids.tabLayout),
            requireView().findViewById(Ids.playbackSettingsViewPager)
        ) { tab: TabLayout.Tab, position: Int ->
            tab.setText(tabTitles[position])
            tab.setCustomView(LayoutIds.custom_layout_tab_text)
        }.attach()
    }

    /**
     * Buttons are matched by looking them up again by id. A click from any other view runs neither
     * branch but still dismisses the dialog.
     */
    override fun onClick(v: View) {
        when {
            v == requireView().findViewById<Button>(Ids.playbackSettingsOkButton) -> {
                confirmSelection()
            }
            v == requireView().findViewById<Button>(Ids.playbackSettingsCancelButton) -> {
                cancelSelection()
            }
        }
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AppCompatDialog(requireContext(), StyleRes.TrackSelectionDialogThemeOverlay).apply {
            setTitle(Strings.playback_settings_dialogue_title)
        }
    }
}
