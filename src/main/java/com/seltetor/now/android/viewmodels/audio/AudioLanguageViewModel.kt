package com.seltetor.now.android.viewmodels.audio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.seltetor.now.android.model.player.AudioLanguage
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Tracks
import java.util.Locale

class AudioLanguageViewModel : ViewModel() {
    private val selectedLanguageData: MutableLiveData<AudioLanguage> = MutableLiveData()

    val selectedLanguage: LiveData<AudioLanguage>
        get() = selectedLanguageData

    private val audioLanguagesData: MutableLiveData<List<AudioLanguage>> = MutableLiveData()

    val audioLanguages: LiveData<List<AudioLanguage>>
        get() = audioLanguagesData

    fun selectLanguage(audioLanguage: AudioLanguage) {
        selectedLanguageData.value = audioLanguage
    }

    private val shownData: MutableLiveData<Boolean> = MutableLiveData(false)

    val isShown: LiveData<Boolean>
        get() = shownData

    fun setShown(shown: Boolean) {
        shownData.value = shown
    }

    /**
     * The result is never empty. Both a null code and a null name give "Unknown".
     */
    fun resolveLanguageName(code: String?, name: String?): String {
        // Fall back to the locale's display language if no name is set
        val resolvedName = if (name != null) {
            name
        } else {
            val locale = code?.let { Locale(it) }
            locale?.displayLanguage ?: "Unknown"
        }
        // an empty name or one that only repeats the code counts as unknown
        return if (resolvedName.isNotEmpty() && code != resolvedName) resolvedName else "Unknown"
    }


    /**
     * Tracks are collapsed by display name across all audio groups, and the first track with a
     * name wins. A later selected track with the same name is dropped and never selected.
     */
    fun loadAudioLanguages(tracks: Tracks) {
        val choices = mutableListOf<AudioLanguage>()

        // filter the audio only groups
        tracks.groups
            .filter { it.type == C.TRACK_TYPE_AUDIO } // get only audio groups
            .forEachIndexed { index, group -> // loop over all the grouped audio tracks provided by the manifest

                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    val code = format.language
                    val name = resolveLanguageName(code, format.label)

                    // skip empty names and filter out duplicates
                    if (name.isNotEmpty() && !choices.any { it.audioDisplayName == name }) {
                        val choice = AudioLanguage(
                            code = code,
                            audioDisplayName = name,
                            type = group.type,
                            displayIndex = choices.count(),
                            groupIndex = index,
                            trackIndex = i,
                            id = format.id,
                            isSelected = group.isTrackSelected(i)
                        )

                        choices.add(choice)

                        // store the selected data
                        if (choice.isSelected) {
                            // If several choices are selected, the last one wins. If none is
                            // selected, selectedLanguage keeps its previous value.
                            selectLanguage(choice)
                        }
                    }
                }
            }

        setAudioLanguages(choices)
    }

    /**
     * An empty list leaves the previously published languages in place rather than clearing them.
     */
    fun setAudioLanguages(audioLanguages: List<AudioLanguage>) {
        // push if languages were loaded and found
        if (audioLanguages.isNotEmpty()) {
            audioLanguagesData.value = audioLanguages
        }
    }

    // Mobile player settings: the same selection under the names its fragments call, and
    // whether the user has picked another language since the dialog opened.
    private val languageChangedData: MutableLiveData<Boolean> = MutableLiveData(false)

    val languages: LiveData<List<AudioLanguage>>
        get() = audioLanguagesData

    fun selectAudioLanguage(audioLanguage: AudioLanguage) = selectLanguage(audioLanguage)

    fun getSelectedAudioLanguage(): LiveData<AudioLanguage> = selectedLanguage

    fun setTracks(tracks: Tracks) = loadAudioLanguages(tracks)

    fun getLanguageChanged(): LiveData<Boolean> = languageChangedData

    fun setLanguageChanged(changed: Boolean) {
        languageChangedData.value = changed
    }

    fun setDirty(dirty: Boolean) = setLanguageChanged(dirty)
}
