/*
 * Lists a season's episodes passed in the arguments and wires each row's callbacks to the
 * CatchupPagesViewModel held by the activity, so the rows read the same progress, bookmarks and
 * downloads that the host sees. A download tap either returns the existing download or, when there
 * is none, asks the view model for a bitrate choice. Playing hands the episode to the host
 * ShowPagesActivity and stores it, with its row index, in a companion field.
 */
package com.seltetor.now.android.ui.mobile.catchup.showpages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltetor.now.android.pojos.VideoItem
import com.seltetor.now.android.ui.mobile.R
import com.seltetor.now.android.ui.mobile.bindings.EpisodesFragmentBinding
import com.seltetor.now.android.utils.ShareUtils

/**
 * The episodes tab of a Show Page: the season's episodes, each with watch progress, download state,
 * play and share. It works on the Show Page's own view model; playing an episode goes through the
 * Show Page and is recorded in [selectedEpisode].
 */
class EpisodesFragment : Fragment() {

    /**
     * The episode last played from a Show Page and its position in the list; index -1 before any.
     */
    data class SelectedEpisode(val index: Int, val item: VideoItem?) {
        fun withSelection(index: Int, item: VideoItem?): SelectedEpisode = copy(index = index, item = item)
    }

    companion object {
        private const val ARG_EPISODES = "arg_episodes"

        /**
         * A single static value shared by every instance, so it outlives this fragment and Java
         * callers see it as a static property.
         */
        @JvmStatic
        var selectedEpisode = SelectedEpisode(-1, null)

        @JvmStatic
        fun newInstance(episodes: ArrayList<VideoItem>): EpisodesFragment = EpisodesFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(ARG_EPISODES, episodes) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = EpisodesFragmentBinding.inflate(inflater, container, false)
        // If the argument list is missing, the fragment uses an empty list instead of failing.
        val episodes: List<VideoItem> = requireArguments().getParcelableArrayList<VideoItem>(ARG_EPISODES) ?: arrayListOf()
        val viewModel = ViewModelProvider(requireActivity()).get(CatchupPagesViewModel::class.java)
        binding.recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        binding.recyclerView.adapter = ShowPagesEpisodeAdapter(
            episodes,
            { item -> shareEpisode(item) },
            { item -> viewModel.getVideoWatchProgress(item.id) },
            { item -> viewModel.getWatchProgressFromBookmarks(item) },
            { item -> viewModel.getDownload(item.id) },
            { download, item -> viewModel.isDownloadUnavailable(download, item) },
            { item, _ ->
                val download = viewModel.getDownload(item.id)
                // A bitrate choice is requested, with the flag true, only when no download exists.
                // The lambda returns the download found before that request, so it returns null in
                // that case.
                if (download == null) viewModel.requestDownloadBitrate(item, true)
                download
            },
            { item, index -> playEpisode(item, index) }
        )
        return binding.root
    }

    private fun shareEpisode(item: VideoItem) {
        val context = requireContext()
        val playText = getString(R.string.show_pages_share_title, item.displayItemDetailedTitle)
        val url = ShareUtils.buildShareText(context, playText, item.programId, item.id)
        ShareUtils.shareText(context, url, item.displayItemDetailedTitle)
    }

    private fun playEpisode(item: VideoItem, index: Int) {
        // If the host is anything other than ShowPagesActivity, playing does nothing and no
        // selection is recorded.
        val activity = activity as? ShowPagesActivity ?: return
        val viewModel = ViewModelProvider(activity).get(CatchupPagesViewModel::class.java)
        viewModel.catchupStateLiveData.value?.details?.let { activity.requestPlayback(it, item) }
        // The selection is recorded even when the state has no details and no playback was
        // requested.
        selectedEpisode = selectedEpisode.withSelection(index, item)
    }
}
