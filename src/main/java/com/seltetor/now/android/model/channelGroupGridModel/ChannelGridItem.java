/*
 * Jackson target for one grid entry, holding an id, a catalogue name, a Video and a Program,
 * either of which may be null. equals compares the two strings plus the nested ids, and hashCode
 * uses only the strings.
 */
package com.seltetor.now.android.model.channelGroupGridModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seltetor.now.android.model.continuewatching.Program;
import com.seltetor.now.android.model.continuewatching.Video;

import java.util.Objects;

/**
 * One entry of a channel group's grid: a video or a program.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelGridItem {
    @JsonProperty("id")
    private String id;
    @JsonProperty("catalogueName")
    private String catalogueName;
    @JsonProperty("video")
    private Video video;
    @JsonProperty("program")
    private Program program;

    public String getId() {
        return id;
    }

    public String getCatalogueName() {
        return catalogueName;
    }

    public Video getVideo() {
        return video;
    }

    public Program getProgram() {
        return program;
    }

    /**
     * Two items are equal when they name the same entry with the same title, video and program.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChannelGridItem)) return false;
        ChannelGridItem that = (ChannelGridItem) o;
        // The video and program are compared only by their ids, so videos that differ in other
        // fields still match; a missing video and a video with a null id both count as null.
        return Objects.equals(id, that.id)
                && Objects.equals(catalogueName, that.catalogueName)
                && Objects.equals(video != null ? video.getId() : null, that.video != null ? that.video.getId() : null)
                && Objects.equals(program != null ? program.getId() : null, that.program != null ? that.program.getId() : null);
    }

    @Override
    public int hashCode() {
        // Hashes only id and catalogueName, which equals also compares, so equal items always
        // share a hash; items differing only in video or program ids collide but stay unequal.
        return Objects.hash(id, catalogueName);
    }
}
