package com.seltetor.now.android.presentation.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * List preference whose entries carry a second line (a subtitle each), shown by
 * TwoLinesListPreferenceDialogFragment.
 */
public class TwoLinesListPreference extends ListPreference {

    private CharSequence[] subtitles;

    public TwoLinesListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLinesListPreference(Context context) {
        super(context);
    }

    public void setTitles(CharSequence[] titles) {
        setEntries(titles);
    }

    public void setValues(CharSequence[] values) {
        setEntryValues(values);
    }

    public void setSubtitles(CharSequence[] subtitles) {
        this.subtitles = subtitles;
    }

    public CharSequence[] getSummaries() {
        return subtitles;
    }

    public String getSelectedValue() {
        return getValue();
    }

    public void setSelectedValue(String value) {
        setValue(value);
    }
}
