/*
 * Shows the available video qualities as a list and writes the user's pick into the shared quality
 * view model, where the playback settings dialog reads it on OK. The adapter and the index of the
 * current bitrate are made once in onCreate, before any view exists, and the binding is given
 * both. Each later pick updates the view model and the binding's count.
 */
package com.seltetor.now.android.ui.mobile.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltetor.now.android.model.videoquality.VideoQuality
import com.seltetor.now.android.stats.VideoQualityViewModel
import com.seltetor.now.android.ui.mobile.bindings.StreamingQualityBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class StreamingQualityFragment : Fragment() {

    private val qualityViewModel by sharedViewModel<VideoQualityViewModel>()
    private lateinit var binding: StreamingQualityBinding
    private lateinit var streamingQualityAdapter: VideoQualityAdapter
    private var selectedIndex = 0

    private fun onStreamingQualitySelected(quality: VideoQuality, index: Int) {
        qualityViewModel.setQuality(quality)
        binding.count = index
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val qualities = qualityViewModel.availableQualities
        val bitrate = qualityViewModel.bitrateLiveData.value
        streamingQualityAdapter = VideoQualityAdapter(qualities, bitrate) { quality, index ->
            onStreamingQualitySelected(quality, index)
        }
        // This is the index of the quality whose value equals the current bitrate, or -1 when the
        // bitrate is null or not in the list. For example, values 500, 1000 and 2000 with bitrate
        // 1000 give 1.
        selectedIndex = qualities.indexOfFirst { bitrate != null && it.value == bitrate }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = StreamingQualityBinding.inflate(inflater, container, false)
            .also { binding -> binding.lifecycleOwner = viewLifecycleOwner }
            .also { binding -> binding.recyclerView.layoutManager = LinearLayoutManager(context) }
            .also { binding -> binding.recyclerView.adapter = streamingQualityAdapter }
            .also { binding -> binding.count = selectedIndex }
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        view?.requestLayout()
    }
}
