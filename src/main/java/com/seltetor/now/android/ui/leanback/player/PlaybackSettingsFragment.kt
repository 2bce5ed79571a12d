/*
 * Hosts the leanback playback-settings panel and removes itself when the player controls leave the
 * settings state. Both the initial screen and any nested screen request start a new
 * PlaybackSettingsPreferenceFragment. Dialog requests are answered with a
 * RadioPreferenceDialogFragment keyed by the preference key, with the calling fragment set as its
 * target. The state observer is registered in onViewCreated against the view lifecycle. When a
 * state other than STATE_PLAYBACK_SETTINGS arrives, the fragment in the playback_settings
 * container is removed if it is of this type, and the view model is told the settings were
 * dismissed.
 */
package com.seltetor.now.android.ui.leanback.player

import android.os.Bundle
import android.view.View
import androidx.leanback.preference.LeanbackSettingsFragmentCompat
import androidx.lifecycle.Observer
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.seltetor.now.android.player.controls.PlayerControlsViewModel
import com.seltetor.now.android.ui.leanback.IdRes
import com.seltetor.now.android.ui.leanback.customViews.RadioPreferenceDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The root fragment for showing playback settings
 */
class PlaybackSettingsFragment : LeanbackSettingsFragmentCompat() {

    /**
     * Resolved through Koin, with this fragment as the view model owner.
     */
    private val viewModel by viewModel<PlayerControlsViewModel>()

    private fun createRootFragment() = PlaybackSettingsPreferenceFragment()

    private fun observeControlsState() {
        // If state is null, nothing is observed and the panel never closes itself.
        viewModel.state?.observe(viewLifecycleOwner, Observer<Int> { popPlaybackSettings(it) })
    }

    private fun popPlaybackSettings(state: Int) {
        if (state == PlayerControlsViewModel.STATE_PLAYBACK_SETTINGS) return
        val settingsFragment =
            requireActivity().supportFragmentManager.findFragmentById(IdRes.playback_settings)

        // The type check means a different fragment in that container is left alone, and the
        // dismissal is not reported.
        if (settingsFragment is PlaybackSettingsFragment) {
            requireActivity().supportFragmentManager
                .beginTransaction()
                .remove(settingsFragment).commit()
            viewModel.onPlaybackSettingsDismissed()
        }
    }

    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat?, preference: Preference?): Boolean {
        // Returning false means this fragment does not handle fragment-start requests itself.
        return false
    }

    override fun onPreferenceStartScreen(caller: PreferenceFragmentCompat?, screen: PreferenceScreen?): Boolean {
        startPreferenceFragment(createRootFragment())
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeControlsState()
    }

    override fun onPreferenceDisplayDialog(caller: PreferenceFragmentCompat, preference: Preference?): Boolean {
        // The cast requires every preference that opens a dialog here to be a ListPreference.
        val pref = preference as ListPreference

        val dialogFragment = RadioPreferenceDialogFragment.newInstance(pref.key)
        // The target lets the dialog reach the caller's preference through the key.
        dialogFragment.setTargetFragment(caller, 0)
        startPreferenceFragment(dialogFragment)
        return true
    }

    override fun onPreferenceStartInitialScreen() {
        startPreferenceFragment(createRootFragment())
    }
}
