/*
 * Shows a TwoLinesListPreference as a single-choice dialog whose rows carry a title, a subtitle
 * and a radio indicator. When the arrays were not restored, onPrepareDialogBuilder loads the
 * entries, values, subtitles and current index from the preference. It then builds the row adapter
 * and removes the positive button. A row tap records its index and reports it as a positive click.
 * onDialogClosed then stores the chosen value on the preference if its change listener accepts it.
 * Part of the state is saved and restored across recreation through the instance Bundle.
 */
package com.seltetor.now.android.presentation.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.seltetor.now.resources.R;

public class TwoLinesListPreferenceDialogFragment extends PreferenceDialogFragmentCompat {

    protected DialogPreference preference;
    private int selectedIndex;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private CharSequence[] subtitles;
    private String prefValue;

    /**
     * The key is stored under the argument name that PreferenceDialogFragmentCompat reads, so
     * getPreference can find the preference to edit.
     */
    public static TwoLinesListPreferenceDialogFragment newInstance(String key) {
        TwoLinesListPreferenceDialogFragment fragment = new TwoLinesListPreferenceDialogFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the dialog state. If any of the three arrays is still null afterwards,
        // onPrepareDialogBuilder reloads all of them from the preference.
        if (savedInstanceState != null) {
            this.entries = savedInstanceState.getCharSequenceArray("ListPreferenceDialogFragment.entries");
            this.entryValues = savedInstanceState.getCharSequenceArray("ListPreferenceDialogFragment.entryValues");
            this.subtitles = savedInstanceState.getCharSequenceArray("TwoLinesListPreferenceDialogFragmentCompat.subtitles");
            // Missing values fall back to index 0 and an empty preference value.
            this.selectedIndex = savedInstanceState.getInt("TwoLinesListPreferenceDialogFragmentCompat.index", 0);
            this.prefValue = savedInstanceState.getString("TwoLinesListPreferenceDialogFragmentCompat.prefValue", "");
        }

    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Applies only on a positive result with a non-negative index and loaded values, and only
        // when callChangeListener(value) accepts the value.
        if (positiveResult && this.selectedIndex >= 0 && this.entryValues != null) {
            // The index points into entryValues; e.g. a tapped third row gives index 2 and the
            // third value string.
            String value = this.entryValues[this.selectedIndex].toString();
            DialogPreference preference = this.preference;
            // When the dialog's preference is of any other type, nothing is stored.
            if (preference instanceof TwoLinesListPreference) {
                TwoLinesListPreference listPreference = (TwoLinesListPreference) preference;
                if (listPreference.callChangeListener(value)) {
                    listPreference.setSelectedValue(value);
                }
            }
        }

    }

    @Override
    protected void onPrepareDialogBuilder(androidx.appcompat.app.AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Cached here so onDialogClosed can use it after the dialog is gone.
        this.preference = this.getPreference();
        if (this.preference instanceof TwoLinesListPreference) {
            TwoLinesListPreference twoLinesListPreference = (TwoLinesListPreference) this.preference;
            if (this.entries == null || this.entryValues == null || this.subtitles == null) {
                this.entries = twoLinesListPreference.getEntries();
                this.entryValues = twoLinesListPreference.getEntryValues();
                this.subtitles = twoLinesListPreference.getSummaries();
                this.prefValue = twoLinesListPreference.getSelectedValue();
                // If the stored value matches no entry and this yields a negative index,
                // onDialogClosed stores nothing and no row shows as checked.
                this.selectedIndex = twoLinesListPreference.findIndexOfValue(prefValue);
            }

            // Reached when the preference itself lacks any of the three arrays.
            if (this.entries == null || this.entryValues == null || this.subtitles == null) {
                throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
            }

            // ArrayAdapter is given String copies of the titles, while getView reads titles and
            // subtitles from the CharSequence arrays by the same position, so subtitles needs at
            // least as many items as entries.
            String[] entriesArray = new String[this.entries.length];
            int i = 0;
            for (CharSequence charSequence : this.entries) {
                entriesArray[i++] = charSequence.toString();
            }

            builder.setAdapter(new ArrayAdapter<String>(this.getContext(), R.layout.two_lines_list_preference_row, entriesArray) {
                ViewHolder holder;

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Rows are inflated once and reused; the holder kept in the view's tag saves
                    // repeated findViewById calls.
                    if (convertView == null) {
                        convertView = layoutInflater.inflate(R.layout.two_lines_list_preference_row, parent, false);
                        holder = new ViewHolder();
                        holder.text = (TextView) convertView.findViewById(R.id.custom_list_view_row_text_view);
                        holder.subtext = (TextView) convertView.findViewById(R.id.custom_list_view_row_subtext_view);
                        holder.indicator = (RadioButton) convertView.findViewById(R.id.custom_list_view_row_selected_indicator);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.text.setText(entries[position]);
                    holder.subtext.setText(subtitles[position]);
                    // The radio button only reflects selectedIndex, with no change listener of its
                    // own.
                    holder.indicator.setChecked(position == selectedIndex);
                    holder.indicator.setOnCheckedChangeListener(null);
                    return convertView;
                }

                class ViewHolder {
                    TextView text;
                    TextView subtext;
                    RadioButton indicator;
                }
            }, (dialog, which) -> {
                // selectedIndex is set first, so a row tap is reported as a positive-button click
                // for the tapped row.
                selectedIndex = which;
                TwoLinesListPreferenceDialogFragment.this.onClick(dialog, android.content.DialogInterface.BUTTON_POSITIVE);
                // Dismissing the dialog right after this leads to onDialogClosed, which reads the
                // button result recorded by onClick.
                dialog.dismiss();
            });
            // With no positive button, a row tap is the only way to commit a choice.
            builder.setPositiveButton(null, null);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes only the subtitles, pref value and index; onCreate reads these back under the same
        // keys.
        outState.putCharSequenceArray("TwoLinesListPreferenceDialogFragmentCompat.subtitles", this.subtitles);
        outState.putString("TwoLinesListPreferenceDialogFragmentCompat.prefValue", this.prefValue);
        outState.putInt("TwoLinesListPreferenceDialogFragmentCompat.index", this.selectedIndex);
    }
}
