/*
 * Binds a list of two-line radio rows, each pairing a subtitle with an entry, and tracks which
 * entry value is selected. A row's binding reports a pick through selectionListener. That listener
 * stores the row's value, forwards the position to the caller's callback, then rebinds every row
 * so each receives the new currentSelection.
 */
package com.seltetor.now.android.ui.leanback.customViews

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.ui.leanback.binding.MultiLineRadioButtonItemBinding

/**
 * All three arrays are indexed by the same position and must be at least as long as mEntries,
 * whose size sets the item count.
 */
class ChoiceListAdapter(
    private val mEntries: Array<CharSequence>,
    private val mSubTitles: Array<CharSequence>,
    private val mEntryValues: Array<CharSequence>,
    private var mSelectedValue: CharSequence,
    private val preferenceCallback: (position: Int) -> Unit
) :
    RecyclerView.Adapter<ChoiceListAdapter.ViewHolder>() {

    @SuppressLint("NotifyDataSetChanged")
    private val selectionListener = { position: Int ->
        if (position >= 0) {
            mSelectedValue = mEntryValues[position]
            preferenceCallback(position)
            notifyDataSetChanged()
        }
    }

    class ViewHolder(val binding: MultiLineRadioButtonItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return mEntries.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.apply {
            primaryText = mSubTitles[position]
            secondaryText = mEntries[position]
            selectedText = mEntryValues[position]
            currentSelection = mSelectedValue
            this.position = position
            holder.itemView.setOnFocusChangeListener {
                    _, hasFocus -> holder.binding.isChecked = hasFocus
            }
            onSelectedListener = selectionListener
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = MultiLineRadioButtonItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return ViewHolder(binding)
    }
}
