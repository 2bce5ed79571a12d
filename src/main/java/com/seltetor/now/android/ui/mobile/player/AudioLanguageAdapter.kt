/*
 * Lists audio languages in a RecyclerView and keeps one selected id. Each row binding gets the
 * language, the selected id, its position and one shared listener, and a pick in any row updates
 * the id, redraws every row and reports the pick to the owner.
 */
package com.seltetor.now.android.ui.mobile.player

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.model.player.AudioLanguage
import com.seltetor.now.android.ui.mobile.bindings.AudioLanguageItemBinding

class AudioLanguageAdapter(
    private val languages: List<AudioLanguage>?,
    private var selectedId: Int?,
    private val onSelectedCallback: (AudioLanguage, Int) -> Unit
) : RecyclerView.Adapter<AudioLanguageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = AudioLanguageItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    /**
     * A null list gives zero rows, so onBindViewHolder is never called and the list is never
     * indexed.
     */
    override fun getItemCount() = languages?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.apply {
            setLanguage(languages?.get(position))
            setLanguageId(selectedId)
            setPosition(position)
            setQualitySelectedListener(selectionListener)
        }
    }

    class ViewHolder(val binding: AudioLanguageItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * The id is parsed from the language's text id, so a missing or non-numeric id such as "en"
     * sets selectedId to null. Every row is redrawn because the old and new selected rows are not
     * tracked apart.
     */
    @SuppressLint("NotifyDataSetChanged")
    private val selectionListener = { language: AudioLanguage, position: Int ->
        selectedId = language.id?.toIntOrNull()
        notifyDataSetChanged()
        onSelectedCallback(language, position)
    }
}
