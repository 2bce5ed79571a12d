/*
 * Binds a list of one-line radio rows and tracks which entry value is selected. Each row's binding
 * reports a pick through selectionListener. That listener saves the row's value, passes the
 * position to the caller's callback, then rebinds all rows so each receives the new
 * currentSelection.
 */
package com.seltetor.now.android.ui.leanback.customViews

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.ui.leanback.binding.SingleLineRadioButtonItemBinding

/**
 * mEntryValues must be at least as long as mEntries, whose size is the item count.
 */
class SimpleChoiceAdapter(
    private val mEntries: Array<CharSequence>,
    private val mEntryValues: Array<CharSequence>,
    private var mSelectedValue: CharSequence,
    private val preferenceCallback: (position: Int) -> Unit
) :
    RecyclerView.Adapter<SimpleChoiceAdapter.ViewHolder>() {

    @SuppressLint("NotifyDataSetChanged")
    private val selectionListener = { position: Int ->
        if (position >= 0) {
            mSelectedValue = mEntryValues[position]
            preferenceCallback(position)
            notifyDataSetChanged()
        }
    }

    class ViewHolder(val binding: SingleLineRadioButtonItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return mEntries.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.apply {
            labelText = mEntries[position]
            selectedText = mEntryValues[position]
            currentSelection = mSelectedValue
            this.position = position
            // The listener is reset on every bind, so a recycled row's isChecked follows focus at
            // its current position.
            holder.itemView.setOnFocusChangeListener {
                    _, hasFocus -> holder.binding.isChecked = hasFocus
            }
            onSelectedListener = selectionListener
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = SingleLineRadioButtonItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return ViewHolder(binding)
    }
}
