/*
 * Lists video qualities in a RecyclerView and marks the one whose value equals selectedId. Each
 * row binding gets its quality, that id, its position and one shared listener.
 */
package com.seltetor.now.android.ui.mobile.player

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.model.videoquality.VideoQuality
import com.seltetor.now.android.ui.mobile.bindings.StreamingQualityAdapterItemBinding

class VideoQualityAdapter(
    private val streamingQualities: List<VideoQuality>,
    private var selectedId: Long?,
    private val onSelectedCallback: (VideoQuality, Int) -> Unit
) : RecyclerView.Adapter<VideoQualityAdapter.ViewHolder>() {

    class ViewHolder(val binding: StreamingQualityAdapterItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = streamingQualities.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.apply {
            quality = streamingQualities[position]
            value = selectedId
            this.position = position
            qualitySelectedListener = selectionListener
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            StreamingQualityAdapterItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * A pick stores the quality's value as the selected id, and a null value sets it to null. It
     * then redraws every row so both the old and the new mark update, and tells the owner the
     * picked quality and its row index.
     */
    @SuppressLint("NotifyDataSetChanged")
    private val selectionListener = { quality: VideoQuality, index: Int ->
        selectedId = quality.value
        notifyDataSetChanged()
        onSelectedCallback(quality, index)
    }
}
