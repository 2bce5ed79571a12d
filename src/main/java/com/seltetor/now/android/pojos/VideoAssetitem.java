/*
 * Serializable asset of a video. Its final manItemId is given to the constructor, and the
 * remaining fields are set through setters.
 */
package com.seltetor.now.android.pojos;

import com.seltetor.now.android.pojos.rest.TimeCodesDto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One playable asset of a video, mapped from VideoAssetDto.
 */
public class VideoAssetitem implements Serializable {
    private final String manItemId;
    private boolean downloadable;
    private boolean streamable;
    /**
     * Boxed Long, so null stays distinct from a size of 0.
     */
    private Long fileSizeInKiloBytes;
    private String url;
    /**
     * Java serialisation of this asset also writes each TimeCodesDto, and one that is not
     * Serializable makes the write throw NotSerializableException.
     */
    private ArrayList<TimeCodesDto> timeCodes = new ArrayList<>();

    public VideoAssetitem(String manItemId) {
        this.manItemId = manItemId;
    }

    public String getManItemId() {
        return manItemId;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setStreamable(boolean streamable) {
        this.streamable = streamable;
    }

    public void setFileSizeInKiloBytes(Long fileSizeInKiloBytes) {
        this.fileSizeInKiloBytes = fileSizeInKiloBytes;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<TimeCodesDto> getTimeCodes() {
        return timeCodes;
    }

    /**
     * Stores the list itself, not a copy, and accepts null.
     */
    public void setTimeCodes(ArrayList<TimeCodesDto> timeCodes) {
        this.timeCodes = timeCodes;
    }
}
