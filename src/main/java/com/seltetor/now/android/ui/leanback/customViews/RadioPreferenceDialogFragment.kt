/*
 * Shows a leanback dialog that lists a ListPreference's choices as radio rows and writes the
 * chosen value back to the preference. onCreate copies the title, entries, values and current
 * value from the preference, and onCreateView then builds the list with an adapter chosen by
 * preference key. A pick goes through the preference's change listener before it is stored, and
 * the dialog is then closed by popping the back stack.
 */
package com.seltetor.now.android.ui.leanback.customViews

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.preference.LeanbackPreferenceDialogFragmentCompat
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView
import androidx.preference.ListPreference
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.ui.leanback.IdRes
import com.seltetor.now.android.ui.leanback.LayoutRes
import com.seltetor.now.android.ui.leanback.StringRes

class RadioPreferenceDialogFragment : LeanbackPreferenceDialogFragmentCompat() {

    private lateinit var mEntries: Array<CharSequence>
    private lateinit var mEntryValues: Array<CharSequence>
    private lateinit var mDialogTitle: CharSequence
    /**
     * The list fields are set only when the preference is a ListPreference, so the dialog must be
     * opened on one; otherwise reading them in createAdapter throws.
     */
    private lateinit var mInitialSelection: String

    private fun createAdapter(): RecyclerView.Adapter<*> {
        // Read once here and held by both selection callbacks.
        val fragmentManager = parentFragmentManager

        // The key is compared ignoring case. Only the video preference gets two-line rows. If the
        // subtitle argument is missing, each row falls back to an empty subtitle.
        return if (getPreference().key.equals(resources.getString(StringRes.preference_key_video), true)) {
            val subTittles = getPreference().extras.getCharSequenceArray("arg_streaming_quality_sub_tittle") ?: Array<CharSequence>(mEntries.size) { "" }

            // Both branches start from mInitialSelection, and the adapter tracks later picks
            // itself.
            ChoiceListAdapter(mEntries, subTittles, mEntryValues, mInitialSelection) { position ->
                val preference = getPreference() as ListPreference
                val value = mEntryValues[position].toString()
                // The value reaches preference.value only when callChangeListener accepts it. popBackStack runs in either
                // case.
                if (preference.callChangeListener(value)) {
                    preference.value = value
                }
                fragmentManager.popBackStack()
            }
        } else {
            SimpleChoiceAdapter(mEntries, mEntryValues, mInitialSelection) { position ->
                val preference = getPreference() as ListPreference
                val value = mEntryValues[position].toString()
                if (preference.callChangeListener(value)) {
                    preference.value = value
                }
                fragmentManager.popBackStack()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preference = getPreference()
        mDialogTitle = preference.dialogTitle

        if (preference is ListPreference) {
            mEntries = preference.entries
            mEntryValues = preference.entryValues
            mInitialSelection = preference.value
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(LayoutRes.fragment_radio_list_preference, container, false)
        val radioItemList = view.findViewById<VerticalGridView>(IdRes.radioItemList)
        radioItemList.windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE
        // This runs after onCreate has filled in the fields that createAdapter reads.
        radioItemList.adapter = createAdapter()

        // Focus goes to the list so the remote's d-pad lands on a row straight away.
        radioItemList.requestFocus()
        // An empty title leaves decor_title with whatever text the layout inflated.
        if (!TextUtils.isEmpty(mDialogTitle)) {
            view.findViewById<TextView>(IdRes.decor_title).text = mDialogTitle
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the preference key in the arguments under "key", and getPreference in the base
         * class looks the preference up by this argument.
         */
        fun newInstance(key: String?) =
            RadioPreferenceDialogFragment().apply {
                arguments = Bundle(1).apply {
                    putString("key", key)
                }
            }
    }
}
