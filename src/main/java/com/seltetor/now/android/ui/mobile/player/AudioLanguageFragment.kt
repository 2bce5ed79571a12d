/*
 * Shows the audio languages held by an activity-shared view model and records the user's pick.
 * onCreate reads the language list and the current selection once, builds the adapter and finds
 * the row that was selected at the start. onCreateView then attaches that adapter and index to the
 * binding. Each tap goes back through onAudioLanguageSelected, which updates the view model and
 * the binding. It also marks the view model dirty when the tapped row differs from the starting
 * row.
 */
package com.seltetor.now.android.ui.mobile.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltetor.now.android.model.player.AudioLanguage
import com.seltetor.now.android.ui.mobile.bindings.FragmentAudioLanguageBinding
import com.seltetor.now.android.viewmodels.audio.AudioLanguageViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AudioLanguageFragment : Fragment() {
    private val viewModel: AudioLanguageViewModel by sharedViewModel()
    /**
     * This is never reassigned after onCreate, so it stays the baseline for the dirty flag. It
     * stays 0 when the list is null and becomes -1 when no item's id matches.
     */
    private var selectedIndex = 0
    private lateinit var binding: FragmentAudioLanguageBinding

    private lateinit var audioLanguageAdapter: AudioLanguageAdapter

    private fun onAudioLanguageSelected(lang: AudioLanguage, index: Int) {
        viewModel.selectAudioLanguage(lang)
        binding.setSelectedIndex(index)
        viewModel.setDirty(selectedIndex != index)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val items = viewModel.languages.value
        val selection = viewModel.selectedLanguage.value
        // A missing selection, or an id that is not a number, gives 0.
        val initial = selection?.id?.toIntOrNull() ?: 0
        audioLanguageAdapter = AudioLanguageAdapter(items, initial, ::onAudioLanguageSelected)
        if (items != null) {
            // Example: selection id "3" and item ids "1", "3" give selectedIndex 1. Tapping row 1
            // later clears dirty, and tapping row 0 sets it.
            selectedIndex = items.indexOfFirst { it.id?.toIntOrNull() == initial }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflated = FragmentAudioLanguageBinding.inflate(inflater, container, false)
        binding = inflated
        val safeBinding = inflated
        safeBinding.lifecycleOwner = viewLifecycleOwner
        safeBinding.languageList.layoutManager = LinearLayoutManager(activity)
        safeBinding.languageList.adapter = audioLanguageAdapter
        safeBinding.setSelectedIndex(selectedIndex)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        view?.requestLayout()
    }
}
