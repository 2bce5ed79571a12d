/*
 * Copies seven fields of a server download item into a UserDownload, in constructor argument
 * order. No value is checked or changed, so whatever each getter returns passes through as is.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.model.UserDownload;
import com.seltetor.now.android.repository.remote.json.downloadmanager.DownloadItemResponseDto;

public class DownloadItemMapper {


    public static UserDownload toUserDownload(DownloadItemResponseDto downloadDto){
        return new UserDownload(downloadDto.getAssetTitle(),
                downloadDto.getDownloadId(),
                downloadDto.getUltimateExpiryDate(),
                downloadDto.getEpisodeNumber(),
                downloadDto.getSeasonNumber(),
                downloadDto.getDeviceId(),
                downloadDto.getDeviceName());
    }
}
