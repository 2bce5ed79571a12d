/*
 * Contract for starting the download service; the variants differ only in which values they pass:
 * action, download server id, user id, or a full download request with quality keys and metadata.
 */
package com.seltetor.now.android.download;

import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.DownloadRepresentationKey;
import com.seltetor.now.android.repository.remote.json.downloadmanager.CreateDownloadResponseDto;

import java.util.ArrayList;

public interface DownloadServiceStarter {

    void startDownloadWithUser(int action, CreateDownloadResponseDto downloadResponseDto, VideoMetadata metadata, ArrayList<DownloadRepresentationKey> selectedDownloadQuality, String userName, String userId);

    void startDownloadWithAction(int action);

    void startDownloadWithDownloadId(int action, String downloadServerId);

    /**
     * The only variant with no action argument.
     */
    void startDownload();

    void startDownloadWithUserId(int action, String userId);
}
