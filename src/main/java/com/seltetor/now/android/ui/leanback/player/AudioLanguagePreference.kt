/*
 * Builds the list setting for picking the playback audio language from a supplied list of
 * AudioLanguage values. The constructor calls populateEntries straight away. It fills
 * index-aligned display names and id strings, sets the key and dialog title from string resources,
 * and marks the selected language's id as the current value. buildTitle picks the heading. When
 * the selected language matches a list entry by id, the heading is formatted together with that
 * entry's display name. Otherwise the plain heading is used.
 */
package com.seltetor.now.android.ui.leanback.player

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import androidx.preference.ListPreference
import com.seltetor.now.android.model.player.AudioLanguage
import com.seltetor.now.android.ui.leanback.StringRes

class AudioLanguagePreference(
    context: Context,
    private val audioLanguageList: List<AudioLanguage>,
    private val selectedLanguage: AudioLanguage?
) : ListPreference(context) {

    init {
        populateEntries()
    }

    private fun buildTitle(): CharSequence {
        val title =
            context.resources.getString(StringRes.playback_settings_audio_title)
        // Matching is by id, not by object identity, and a null selection never matches, so the
        // plain heading is used.
        val sub = audioLanguageList.firstOrNull { selectedLanguage != null && it.id == selectedLanguage.id }
        return if (sub != null) {
            val splitTitle = context.resources.getString(
                StringRes.playback_settings_title_format,
                title,
                sub.audioDisplayName
            )

            val spannable = SpannableString(splitTitle)
            val start = title.length
            // end is the last index, so end + 1 equals the string length. For example, a
            // 5-character heading in a 13-character formatted string sizes characters 5 to 13 and
            // bolds 0 to 13.
            val end = splitTitle.length - 1

            // The size is 10 in density-independent pixels because the second argument is true,
            // and it covers everything after the heading's length.
            spannable.setSpan(
                AbsoluteSizeSpan(10, true),
                start,
                end + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannable
        } else {
            title
        }
    }

    private fun populateEntries() {
        // The two arrays share indexes, so entry i and value i always describe the same language.
        val entriesCharSequence = arrayOfNulls<CharSequence>(audioLanguageList.size)
        val entryValuesCharSequence = arrayOfNulls<CharSequence>(audioLanguageList.size)

        audioLanguageList.forEachIndexed { index, audioLanguage ->
            entryValuesCharSequence[index] = audioLanguage.id.toString()
            entriesCharSequence[index] = audioLanguage.audioDisplayName
        }

        isIconSpaceReserved = false
        key = context.resources.getString(StringRes.preference_key_audio)
        title = buildTitle()
        dialogTitle = context.resources.getString(StringRes.playback_settings_audio_title)
        // ListPreference marks as checked the entry whose value string equals this text.
        value = "${selectedLanguage?.id}"
        entries = entriesCharSequence
        entryValues = entryValuesCharSequence
    }

    companion object {
        /**
         * Only forwards to the constructor, which also populates the entries.
         */
        fun create(
            context: Context,
            audioLanguageList: List<AudioLanguage>,
            language: AudioLanguage?
        ): AudioLanguagePreference {
            return AudioLanguagePreference(context, audioLanguageList, language)
        }
    }
}
