package com.seltetor.now.android.presentation.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A list preference whose rows show a title and a subtitle; its dialog is
 * {@link TwoLinesListPreferenceDialogFragment}. Titles and values are the list's entries and entry
 * values, the subtitles a third array of the same length.
 */
public class TwoLinesListPreference extends ListPreference {

    private CharSequence[] summaries;

    public TwoLinesListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitles(CharSequence[] titles) {
        setEntries(titles);
    }

    public void setValues(CharSequence[] values) {
        setEntryValues(values);
    }

    public void setSubtitles(CharSequence[] subtitles) {
        this.summaries = subtitles;
    }

    public CharSequence[] getSummaries() {
        return summaries;
    }

    public String getSelectedValue() {
        return getValue();
    }

    public void setSelectedValue(String value) {
        setValue(value);
    }
}
