/*
 * Resolves image URLs and playable videos from catalog and continue-watching models. The image
 * getters pick the first non-empty size in the order xlarge, large, medium, small, and return null
 * when nothing usable exists. The catchup poster defers to getPosterUrl when there is no program.
 * findVideo and toVideoItem share one search: a direct video wins. Otherwise each season's video
 * list is reversed and searched for the id, falling back to the first video of the first non-empty
 * reversed season. toVideoItem also maps DTOs through the ItemMapper singleton.
 */
package com.seltetor.now.android.utils;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.continuewatching.Items;
import com.seltetor.now.android.model.continuewatching.Program;
import com.seltetor.now.android.model.continuewatching.Seasons;
import com.seltetor.now.android.model.continuewatching.Video;
import com.seltetor.now.android.pojos.AppImagesItem;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.ChannelMetaItem;
import com.seltetor.now.android.pojos.ImageListItem;
import com.seltetor.now.android.pojos.ImageTypesItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.pojos.rest.catalog.CatalogItemDto;
import com.seltetor.now.android.pojos.rest.catalog.ProgramDto;
import com.seltetor.now.android.pojos.rest.catalog.SeasonDto;
import com.seltetor.now.android.pojos.rest.catalog.VideoDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MediaUtils {

    /**
     * Returns null for a null channel, a missing image set or app image, or when all four sizes
     * are empty.
     */
    public static String getChannelImageUrl(ChannelMetaItem channelInfo) {
        String largeImage = null;
        if (channelInfo != null) {
            AppImagesItem catchupImagesitem = channelInfo.getImages();
            if (catchupImagesitem == null) {
                return largeImage;
            }
            ImageTypesItem appImage = catchupImagesitem.getApp();
            if (appImage == null) {
                return largeImage;
            }
            // Example: with xlarge empty and large set, large is returned even if medium and small
            // are also present.
            if (!StringUtils.isEmpty(appImage.getXlarge())) {
                largeImage = appImage.getXlarge();
            } else if (!StringUtils.isEmpty(appImage.getLarge())) {
                largeImage = appImage.getLarge();
            } else if (!StringUtils.isEmpty(appImage.getMedium())) {
                largeImage = appImage.getMedium();
            } else if (!StringUtils.isEmpty(appImage.getSmall())) {
                largeImage = appImage.getSmall();
            }
        }
        return largeImage;
    }

    public static String getCatchupPosterUrl(CatchupDetails catchup) {
        String largeImage;
        // catchup itself must not be null, since its program is read directly.
        ProgramItem program = catchup.program;
        if (program != null) {
            // A direct poster URL on the program takes precedence, even an empty one; the image
            // list is consulted only when it is null.
            largeImage = program.getPosterImageUrl();
            ImageListItem images = program.getImages();
            if (largeImage == null && images != null) {
                ImageTypesItem poster = images.getPoster();
                if (poster != null) {
                    if (!StringUtils.isEmpty(poster.getXlarge())) {
                        largeImage = poster.getXlarge();
                    } else if (!StringUtils.isEmpty(poster.getLarge())) {
                        largeImage = poster.getLarge();
                    } else if (!StringUtils.isEmpty(poster.getMedium())) {
                        largeImage = poster.getMedium();
                    } else if (!StringUtils.isEmpty(poster.getSmall())) {
                        largeImage = poster.getSmall();
                    }
                }
            }
        } else {
            // Without a program, the catchup's video supplies the poster through the same size
            // order.
            largeImage = getPosterUrl(catchup.video);
        }
        return largeImage;
    }

    public static Video findVideo(Items item, String videoId) {
        // A video on the item is returned without comparing it to videoId.
        Video video = item.getVideo();
        if (video != null)
            return video;

        Program program = item.getProgram();
        // getSeasons() and each season's getVideos() are dereferenced without null checks, so both
        // must be non-null here.
        if (program != null && !program.getSeasons().isEmpty()) {
            // The program is flagged as having seasons even when no video is found.
            program.setHasSeasons(Boolean.TRUE);
            Video fallback = null;
            for (Seasons season : program.getSeasons()) {
                List<Video> videos = season.getVideos();
                if (!videos.isEmpty()) {
                    // The copy is reversed so the model's own list keeps its order. Example:
                    // videos [a, b, c] are searched c, b, a, and if none matches, c becomes the
                    // fallback.
                    videos = new ArrayList<>(videos);
                    Collections.reverse(videos);
                    for (Video data : videos) {
                        if (Objects.equals(data.getId(), videoId)) {
                            return data;
                        }
                    }
                    //fallback scenario.
                    if (fallback == null) {
                        // Only the first non-empty season provides the fallback, but later seasons
                        // are still searched for a match.
                        fallback = videos.get(0);
                    }
                }
            }
            // Null only when every season's video list is empty.
            return fallback;
        }
        return null;
    }

    public static VideoItem toVideoItem(CatalogItemDto catalogItem, String videoId) {
        VideoDto video = catalogItem.getVideo();
        if (video != null) {
            video.flattenFields();
            return ItemMapper.getInstance().toVideoItem(video);
        }

        ProgramDto program = catalogItem.getProgram();
        // Unlike findVideo, null season and video lists are skipped rather than dereferenced.
        if (program != null && program.getSeasons() != null) {
            program.setHasSeasons(true);
            VideoDto fallback = null;
            for (SeasonDto season : program.getSeasons()) {
                List<VideoDto> videos = season.getVideos();
                if (videos != null && !videos.isEmpty()) {
                    videos = new ArrayList<>(videos);
                    Collections.reverse(videos);
                    for (VideoDto videoDto : videos) {
                        // Videos that have an image list but no poster take the program's poster.
                        // This changes the DTO objects shared with catalogItem, because the copied
                        // list holds the same elements.
                        if (videoDto.getImages() != null && videoDto.getImages().getPoster() == null && program.getImages() != null) {
                            videoDto.getImages().setPoster(program.getImages().getPoster());
                        }
                    }

                    for (VideoDto data : videos) {
                        // Each video id must be non-null; a null videoId never matches and leads
                        // to the fallback.
                        if (data.getId().equals(videoId)) {
                            return ItemMapper.getInstance().toVideoItem(data);
                        }
                    }

                    //fallback scenario.
                    if (fallback == null) {
                        fallback = videos.get(0);
                    }
                }
            }
            // Null is returned only when no season has any videos.
            if (fallback != null) {
                return ItemMapper.getInstance().toVideoItem(fallback);
            }
        }

        return null;
    }

    public static String getPosterUrl(VideoItem videoItem) {
        String largeImage = null;
        if (videoItem != null) {
            // A non-null posterImageUrl is returned as is, even if empty; otherwise the same size
            // order as the channel image applies.
            String posterImageUrl = videoItem.getPosterImageUrl();
            if (posterImageUrl != null) {
                return posterImageUrl;
            }

            ImageListItem images = videoItem.getImages();
            if (images == null) {
                return largeImage;
            }

            ImageTypesItem poster = images.getPoster();
            if (poster == null) {
                return largeImage;
            }

            if (!StringUtils.isEmpty(poster.getXlarge())) {
                largeImage = poster.getXlarge();
            } else if (!StringUtils.isEmpty(poster.getLarge())) {
                largeImage = poster.getLarge();
            } else if (!StringUtils.isEmpty(poster.getMedium())) {
                largeImage = poster.getMedium();
            } else if (!StringUtils.isEmpty(poster.getSmall())) {
                largeImage = poster.getSmall();
            }
        }
        return largeImage;
    }
}
