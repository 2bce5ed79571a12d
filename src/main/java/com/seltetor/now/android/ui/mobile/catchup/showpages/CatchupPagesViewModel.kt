package com.seltetor.now.android.ui.mobile.catchup.showpages

import com.seltetor.now.android.analytics.tracking.AppSection
import com.seltetor.now.android.common.SingleUseValue
import com.seltetor.now.android.pojos.VideoItem
import com.seltetor.now.android.presentation.downloads.DownloadBitrateSelection
import com.seltetor.now.android.repository.realm.data.Download
import com.seltetor.now.android.repository.realm.data.DownloadRepresentationKey
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto
import timber.log.Timber
import retrofit2.HttpException
import rx.SingleSubscriber

/**
 * Fits wherever a (VideoItem) -> CharSequence is expected, such as a joinToString transform.
 */
internal object GenRefIdMapper : (VideoItem) -> CharSequence {
    override fun invoke(videoItem: VideoItem): CharSequence = videoItem.genRefId
}

class DownloadSubscriber(
    private val startRefresh: Boolean,
    private val viewModel: CatchupPagesViewModel,
    private val downloadBitrateSelection: DownloadBitrateSelection,
    private val item: VideoItem
) : SingleSubscriber<CreateDownloadResponseDto>() {

    override fun onSuccess(dto: CreateDownloadResponseDto?) {
        // A refresh starts only when one was asked for and none is running, so repeated successes
        // don't start a second refresh.
        if (startRefresh && viewModel.refreshDisposable == null) {
            viewModel.startDownloadRefresh()
        }
    }

    override fun onError(exception: Throwable) {
        val keys: ArrayList<DownloadRepresentationKey> =
            downloadBitrateSelection.selectedRepresentationKeys

        val download = Download()
        val videoMetadata =
            viewModel.videoMetadataRepository.createVideoMetadata(item, null, AppSection.DOWNLOADS)
        // The list slot is null because only this one item failed.
        val triple = Triple<Throwable, VideoItem, List<VideoItem>?>(exception, item, null)

        viewModel.downloadFailed.value = true
        viewModel.resetDownloadIcon()
        viewModel.postDownloadError(SingleUseValue(triple))

        // Without metadata, the download is tracked with no URL or metadata.
        if (videoMetadata != null) {
            download.setUrl(videoMetadata.videoUrl)
            download.setVideoMetadata(videoMetadata)
        }

        if (keys.size != 0) {
            // Copies the selected keys so the error event records which bitrates were requested.
            for (key in keys) {
                download.keys.add(key)
            }
        }

        viewModel.trackingManagerRepository.trackDownloadError(null, download, exception)

        Timber.e(exception, "httpException downloadVideo:")
        // HTTP 451 (Unavailable For Legal Reasons) also gets the blocked message, on top of the
        // general error already posted.
        if (exception is HttpException && 451 == exception.code()) {
            viewModel.showBlockedError()
        }
    }


}
