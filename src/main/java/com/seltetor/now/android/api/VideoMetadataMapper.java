/*
 * Converts the app's content models into the VideoMetadata that AnalyticsListener's playback
 * events take. The sources are a continue-watching video and program, a video with its program, an
 * editorial item, a channel, a stored channel and a card. Only the two video-based conversions
 * take an AppSection, so the other four produce metadata without a section supplied by the caller.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.model.continuewatching.Program;
import com.seltetor.now.android.model.continuewatching.Video;
import com.seltetor.now.android.model.pageBuilder.CardItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EditorialItem;

public interface VideoMetadataMapper {
    VideoMetadata toContinueWatchingMetadata(Video video, Program program, AppSection section);
    VideoMetadata toVideoMetadata(VideoItem item, ProgramItem programItem, AppSection section);
    VideoMetadata toMetadata(EditorialItem item);
    VideoMetadata toChannelMetadata(ChannelItem channel);
    VideoMetadata toDownloadMetadata(Channel item);
    VideoMetadata toCardMetadata(CardItem channelItem);
}
