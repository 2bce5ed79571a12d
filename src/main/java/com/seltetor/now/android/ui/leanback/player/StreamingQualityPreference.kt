/*
 * Builds the list setting for choosing streaming quality from a list of VideoQuality values, keyed
 * by each value's numeric value. The constructor runs populateEntries, which fills index-aligned
 * titles, subtitles and value strings, sets the key and dialog title, and marks selectedBitRate as
 * the current value. The subtitles are not ListPreference entries, so they go into the extras
 * bundle under arg_streaming_quality_sub_tittle. buildTitle appends the matching quality's
 * classification, drawn at 10 dp with the whole text bold, or falls back to the plain heading when
 * no value matches.
 */
package com.seltetor.now.android.ui.leanback.player

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import androidx.preference.ListPreference
import com.seltetor.now.android.model.videoquality.VideoQuality
import com.seltetor.now.android.ui.leanback.StringRes

class StreamingQualityPreference(
    context: Context,
    private val bitRateList: List<VideoQuality>,
    private val selectedBitRate: Long
) : ListPreference(context) {

    init {
        populateEntries()
    }

    private fun buildTitle(): CharSequence {
        val title =
            context.resources.getString(StringRes.playback_settings_video_title)
        // If no quality has exactly this value, the title stays plain.
        val sub = bitRateList.firstOrNull { it.value == selectedBitRate }
        return if (sub != null) {
            val splitTitle = context.resources.getString(
                StringRes.playback_settings_title_format,
                title,
                sub.classification
            )

            val spannable = SpannableString(splitTitle)
            val start = title.length
            // end + 1 is the string length, so both spans run to the last character, and the size
            // span starts where the heading ends.
            val end = splitTitle.length - 1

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
        val entriesCharSequence = arrayOfNulls<CharSequence>(bitRateList.size)
        // Kept at the same length and order as the entries, so subtitle i belongs to entry i.
        val entriesSubCharSequence = arrayOfNulls<CharSequence>(bitRateList.size)
        val entryValuesCharSequence = arrayOfNulls<CharSequence>(bitRateList.size)

        bitRateList.forEachIndexed { index, videoQuality ->
            entriesCharSequence[index] = videoQuality.title
            entriesSubCharSequence[index] = videoQuality.subtitle
            entryValuesCharSequence[index] = videoQuality.value.toString()
        }

        isIconSpaceReserved = false
        key = context.resources.getString(StringRes.preference_key_video)
        title = buildTitle()
        dialogTitle = context.resources.getString(StringRes.playback_settings_video_title)
        // For example, 3000000 becomes "3000000", which matches the entry value of the quality
        // whose value is 3000000.
        value = selectedBitRate.toString()
        entries = entriesCharSequence
        entryValues = entryValuesCharSequence
        extras.putCharSequenceArray("arg_streaming_quality_sub_tittle", entriesSubCharSequence)
    }

    companion object {
        fun create(
            context: Context,
            bitRateList: List<VideoQuality>,
            bitRate: Long
        ): StreamingQualityPreference {
            return StreamingQualityPreference(context, bitRateList, bitRate)
        }
    }
}
