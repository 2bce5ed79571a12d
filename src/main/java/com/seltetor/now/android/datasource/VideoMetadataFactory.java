/*
 * Builds player VideoMetadata from the app's content models: editorial items, cards, live
 * channels, stored channels, continue-watching videos and catalogue video items. Each public
 * mapper reads fields from its source and fills a fresh VideoMetadata.VideoMetadataBuilder. Where
 * it applies, the content id is taken from the stream URL's contentId query parameter. Live
 * sources are marked live and on-demand sources are not. The channel number is passed to
 * withDuration, the air date to withRatingCode, a formatted expiry date to withGenreName, and
 * joined categories or genres to withShareUrl. Private helpers supply channel numbers and joined
 * category lists.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.api.VideoMetadataMapper;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.channelGroupGridModel.TimeCodes;
import com.seltetor.now.android.model.continuewatching.Categorisations;
import com.seltetor.now.android.model.continuewatching.Channels;
import com.seltetor.now.android.model.continuewatching.Images;
import com.seltetor.now.android.model.continuewatching.Program;
import com.seltetor.now.android.model.continuewatching.Video;
import com.seltetor.now.android.model.continuewatching.VideoAssets;
import com.seltetor.now.android.model.pageBuilder.CardItem;
import com.seltetor.now.android.pojos.ChannelGenreItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.ChannelMetaItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoAssetitem;
import com.seltetor.now.android.pojos.VideoCategorisationItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.pojos.rest.TimeCodesDto;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.repository.realm.data.MediaSource;
import com.seltetor.now.android.utils.DateFormatHelper;

import io.reactivex.functions.Function;

import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import timber.log.Timber;
import org.threeten.bp.Duration;

public class VideoMetadataFactory implements VideoMetadataMapper {


    @Override
    public VideoMetadata toMetadata(EditorialItem item) {

        // The editorial description serves as the stream URL. HttpUrl.parse returns null for text
        // that is not a well-formed http or https URL, which leaves contentId null.
        String streamUrl = item.getDescription();
        HttpUrl parsedUrl = HttpUrl.parse(streamUrl);

        // The stream URL may carry the content id as a query parameter
        String contentId = null;
        if(parsedUrl != null) {
            String tContentId = parsedUrl.queryParameter("contentId");
            if(!StringUtils.isEmpty(tContentId)) {
                contentId = tContentId;
            }
        }

        // The subtitle holds the channel id and the summary holds the channel number. The summary
        // also goes raw into the title, so a summary of 101 and a content id of X give the title
        // "101 X" and a duration value of 101.
        String channelId = item.getSubtitle();
        String channelNumberRaw = item.getSummary();
        long channelNumber;
        // Any parse failure, including a null or non-numeric summary, is logged and becomes 0
        // instead of stopping the mapping.
        try {
            channelNumber = Long.parseLong(channelNumberRaw);
        } catch (Throwable t) {
            timber.log.Timber.e(t, "Failed to parse channel number");
            channelNumber = 0;
        }

        VideoMetadata.VideoMetadataBuilder builder = new VideoMetadata.VideoMetadataBuilder();
        builder.withSection(AppSection.HOME.getValue());
        builder.withCardImageUrl(item.getImageUrl());
        builder.withBgImageUrl(item.getImageUrl());
        builder.withMediaId(item.getTitle());
        builder.withManItemId(contentId);
        builder.withDuration(channelNumber);
        builder.withPreviewImageUrl(channelId);
        builder.withTitle(channelNumberRaw + " " + item.getContentId());
        // The player gets the URL after PlayerHelper.normalizeIsmUrl, while the content id was
        // read from the URL before normalising.
        builder.withVideoUrl(PlayerHelper.normalizeIsmUrl(streamUrl));
        builder.withLive(true);

        // The sort order and count become the season and episode numbers.
        builder.withSeasonNumber(item.getSortOrder());
        builder.withEpisodeNumber(item.getCount());
        builder.withSeriesTitle(item.getCategory());

        return builder.build();
    }

    @Override
    public VideoMetadata toContinueWatchingMetadata(Video video, Program program, AppSection section) {

        int episodeNumber = 0;
        int seasonNumber = 0;

        // Season and episode are taken only as a pair; if either is null, both stay 0.
        if (video.getEpisode() != null && video.getSeasonNumber() != null) {
            episodeNumber = video.getEpisode();
            seasonNumber = video.getSeasonNumber();
        }

        String mediumLogoUrl = null;
        Images programImages = program != null ? program.getImages() : null;
        // Only the SMALL logo is used; a missing level anywhere on the path leaves the card image
        // null.
        if(programImages != null && programImages.getLogos() != null && programImages.getLogos().getSMALL() != null) {
            mediumLogoUrl = programImages.getLogos().getSMALL();
        }

        // Resume position defaults to the start of the end credits, if the asset has them
        long watchPosition = 0;
        // A Supplier is used because a Java Stream can be consumed only once: findAny spends the
        // first stream, so collecting needs a fresh one. The lambda needs a non-empty asset list
        // and non-null time codes on the first asset, otherwise it throws.
        androidx.core.util.Supplier<Stream<TimeCodes>> endCredits =  () ->video.getVideoAssets().get(0).getTimeCodes().stream().filter(t -> t.getType() != null && t.getType().contains("END_CREDITS"));

        if (endCredits.get().findAny().isPresent()) {
            List<TimeCodes> endCreditsTimeCode = endCredits.get().collect(Collectors.toList());
            String startOffsetSeconds = endCreditsTimeCode.get(0).getStartOffsetSeconds();
            if (startOffsetSeconds != null) {
                // Offsets are whole seconds held as text, so "1320" gives a watch position of
                // 1320. A non-numeric offset throws NumberFormatException, which is not caught
                // here.
                watchPosition = Long.parseLong(startOffsetSeconds);
            }
        }

        // A null duration becomes a zero Duration for the timestamp.
        int durationInSeconds = video.getDurationInSeconds() != null? video.getDurationInSeconds().intValue() : 0;

        VideoMetadata.VideoMetadataBuilder builder = new VideoMetadata.VideoMetadataBuilder();
        builder.withTitle(video.getTitle());
        builder.withSeriesTitle(program != null ? program.getTitle() : video.getDisplayTitle());
        builder.withSeriesId(program != null ? program.getId() : null);
        // The first channel's number, or 0, fills the duration slot.
        builder.withDuration(parseChannelsNumber(video.getChannels()));
        builder.withEpisodeNumber(episodeNumber);
        builder.withSeasonNumber(seasonNumber);
        builder.withVideoUrl(PlayerHelper.normalizeIsmUrl(video.getVideoAssets().get(0).getUrl()));
        builder.withMediaId(video.getId());
        builder.withManItemId(video.getVideoAssets().get(0).getManItemId());
        builder.withGenRefId(video.getGenRef());
        builder.withCardImageUrl(mediumLogoUrl);
        builder.withDescription(video.getSynopsis());
        builder.withLive(false);
        builder.withSection(section.getValue());
        builder.withTimestamp(Duration.ofSeconds(durationInSeconds));
        builder.withCategory(getVideoCategoryId(video));
        builder.withWatchPosition(watchPosition);

        // Rating code, subtitle and ad tag are set only when a restriction rating exists. In that
        // case the subtitle holds its age limit and the rating code holds the air date.
        if (video.getRestrictionRating() != null) {
            builder.withRatingCode(video.getAirDate());
            builder.withSubtitle(video.getRestrictionRating().getAgeRestrictedToAge());
            builder.withAdTag(video.getAdTag());
        }

        String expiryDate = video.getExpiryDateTime();
        if (expiryDate != null) {
            org.threeten.bp.ZonedDateTime expiryDateTime = DateFormatHelper.parseDate(expiryDate);
            if (expiryDateTime != null) {
                // ISO_ORDINAL_DATE gives the year and the day of the year, so the 45th day of a
                // year formats as that year followed by -045. An unparsable expiry leaves the
                // genre name unset.
                builder.withGenreName(expiryDateTime.format(org.threeten.bp.format.DateTimeFormatter.ISO_ORDINAL_DATE));
            }
        }

        // Both this call and the earlier getVideoCategoryId read video.getCategorisations()
        // without a null check, so a null list throws.
        addVideoCategorisations(builder, video);
        return builder.build();
    }
    
    @Override
    public VideoMetadata toChannelMetadata(final ChannelItem channelItem) {
        String channelId = channelItem.getId();
        String streamUrl = channelItem.getStreamUrlAlt();
        HttpUrl parsedUrl = HttpUrl.parse(streamUrl);

        // The channel id is the default content id; only a non-empty contentId query parameter
        // replaces it.
        String contentId = channelId;

        if(parsedUrl != null) {
            String tContentId = parsedUrl.queryParameter("contentId");
            if(!StringUtils.isEmpty(tContentId)) {
                contentId = tContentId;
            }
        }

        VideoMetadata.VideoMetadataBuilder builder = new VideoMetadata.VideoMetadataBuilder();
        builder.withSection(AppSection.LIVETV.getValue());
        builder.withCardImageUrl(channelItem.getLogoUrl());
        builder.withBgImageUrl(channelItem.getLogoUrl());
        builder.withMediaId(channelId);
        builder.withManItemId(contentId);
        builder.withDuration(channelItem.getNumber());
        builder.withPreviewImageUrl(channelItem.getId());
        // The title is the channel number, a space and the name, so 101 and "News" give "101
        // News".
        builder.withTitle(channelItem.getNumber()+ " " +channelItem.getName());
        builder.withDescription(channelItem.getDescription());
        builder.withVideoUrl(PlayerHelper.normalizeIsmUrl(streamUrl));
        builder.withLive(true);
        builder.withChannelName(channelItem.getName());

        List<ChannelGenreItem> genres = channelItem.getGenres();
        if(genres != null && !genres.isEmpty()) {
            // Genre names are comma-joined into the share URL slot, and a null genre contributes
            // an empty name. A null or empty genre list leaves the slot unset.
            final String genreNames = StringUtils.joinWith(",",genres,new Function<ChannelGenreItem, String>() {
                @Override
                public String apply(ChannelGenreItem channelGenreItem) {
                    String retVal = "";
                    if(channelGenreItem != null) {
                        retVal = channelGenreItem.getName();
                    }
                    return  retVal;
                }
            });
            builder.withShareUrl(genreNames);
        }


        EventDto event = channelItem.getCurrentEvent();
        // Without a current event, the season, episode and series title stay unset.
        if(event != null) {
            builder.withSeasonNumber(event.getSeasonNumber());
            builder.withEpisodeNumber(event.getEpisodeNumber());
            builder.withSeriesTitle(event.getTitle());
        }

        return builder.build();
    }

    @Override
    public VideoMetadata toVideoMetadata(VideoItem videoItem, ProgramItem programItem, AppSection section) {

        int episodeNumber = videoItem.getEpisode();
        int seasonNumber = videoItem.getSeasonNumber();
        // The program's poster is used when the program exists and its poster is non-empty;
        // otherwise the video's own poster is used.
        String mediumLogoUrl = programItem != null && !StringUtils.isEmpty(programItem.getPosterImageUrl()) ? programItem.getPosterImageUrl() : videoItem.getPosterImageUrl();

        // Same end-credits lookup as the continue-watching path, but over VideoItem assets. The
        // stream is rebuilt for the collect step, and the first asset must exist.
        androidx.core.util.Supplier<Stream<TimeCodesDto>> endCredits =  () ->videoItem.getVideoAssets().get(0).getTimeCodes().stream().filter(t -> t.getType() != null && t.getType().contains("END_CREDITS"));
        String startOffsetSeconds = endCredits.get().findAny().isPresent() ? endCredits.get().collect(Collectors.toList()).get(0).getStartOffsetSeconds() : null;
        long watchPosition = startOffsetSeconds != null ? Long.parseLong(startOffsetSeconds) : 0;

        VideoMetadata.VideoMetadataBuilder builder = new VideoMetadata.VideoMetadataBuilder();
        builder.withTitle(videoItem.getTitle());
        builder.withSeriesTitle(programItem !=null ? programItem.getTitle() : videoItem.getDisplayTitle());
        builder.withSeriesId(programItem != null ? programItem.getId() : null);
        builder.withDuration(parseChannelMetaNumber(videoItem.getChannelMeta()));
        builder.withEpisodeNumber(episodeNumber);
        builder.withSeasonNumber(seasonNumber);
        // Unlike the continue-watching path, the stream URL and content id come from the video
        // item itself, not from its first asset.
        builder.withVideoUrl(PlayerHelper.normalizeIsmUrl(videoItem.getStreamingURL()));
        builder.withMediaId(videoItem.getId());
        builder.withManItemId(videoItem.getManItemId());
        builder.withGenRefId(videoItem.getGenRefId());
        builder.withCardImageUrl(mediumLogoUrl);
        builder.withDescription(videoItem.getSynopsis());
        builder.withLive(false);
        builder.withSection(section.getValue());
        builder.withTimestamp(Duration.ofSeconds(videoItem.getDurationInSeconds()));
        builder.withCategory(getItemCategoryId(videoItem));
        builder.withWatchPosition(watchPosition);
        // These three are set unconditionally here, whereas the continue-watching path sets them
        // only when a restriction rating exists.
        builder.withRatingCode(videoItem.getAirDate());
        builder.withSubtitle(videoItem.getAgeRestriction());
        builder.withAdTag(videoItem.getAdTag());

        org.threeten.bp.ZonedDateTime expiryDateTime = videoItem.getExpiryDateTimeObject();
        if(expiryDateTime != null) {
            builder.withGenreName(expiryDateTime.format(org.threeten.bp.format.DateTimeFormatter.ISO_ORDINAL_DATE));
        }

        addItemCategorisations(builder, videoItem);
        return builder.build();
    }

    @Override
    public VideoMetadata toCardMetadata(CardItem cardItem) {
        String contentId = null;
        final String streamUrl = cardItem.getStreamUrl();
        // A null stream URL skips parsing and leaves contentId null; the URL is still passed to
        // normalizeIsmUrl below.
        if(streamUrl != null ) {
            HttpUrl parsedUrl = HttpUrl.parse(streamUrl);
            if(parsedUrl != null) {
                String tContentId = parsedUrl.queryParameter("contentId");
                if(!StringUtils.isEmpty(tContentId)) {
                    contentId = tContentId;
                }
            }
        }

        String channelId = cardItem.getChannelId();
        String channelNumberRaw = cardItem.getChannelNumber();
        long channelNumber;
        // Same fallback as the editorial path: a bad or missing channel number becomes 0, but the
        // title still uses the raw text, so a null number gives a title starting with "null ".
        try {
            channelNumber = Long.parseLong(channelNumberRaw);
        } catch (Throwable t) {
            timber.log.Timber.e(t, "Failed to parse channel number");
            channelNumber = 0;
        }

        VideoMetadata.VideoMetadataBuilder builder = new VideoMetadata.VideoMetadataBuilder();
        builder.withSection(AppSection.HOME.getValue());
        builder.withCardImageUrl(cardItem.getChannelLogoUrl());
        builder.withBgImageUrl(cardItem.getChannelLogoUrl());
        builder.withMediaId(cardItem.getChannelId());
        builder.withManItemId(contentId);
        builder.withDuration(channelNumber);
        builder.withPreviewImageUrl(channelId);
        builder.withTitle(channelNumberRaw + " " + cardItem.getTitle());
        builder.withVideoUrl(PlayerHelper.normalizeIsmUrl(streamUrl));
        builder.withLive(true);

        builder.withSeasonNumber(cardItem.getSeasonNumber());
        builder.withEpisodeNumber(cardItem.getEpisodeNumber());
        builder.withSeriesTitle(cardItem.getEventTitle());

        return builder.build();
    }

    /**
     * Builds comma-joined category and sub-category lists. The HashSets drop duplicates and do not
     * keep input order. A null categorisation list throws here.
     */
    private void addVideoCategorisations(VideoMetadata.VideoMetadataBuilder builder, Video video) {
        ArrayList<Categorisations> categorisations = video.getCategorisations();

        Set<String> categories = new HashSet<>();
        Set<String> subcategories = new HashSet<>();
        for (Categorisations categorisation : categorisations) {
            categories.add(categorisation.getCategoryName());
            subcategories.add(categorisation.getSubCategoryName());
        }
        builder.withShareUrl(StringUtils.join(",",categories));
        builder.withSubtitleUrl(StringUtils.join(",",subcategories));
    }

    /**
     * Null-safe variant for VideoItem: a null list leaves both slots unset.
     */
    private void addItemCategorisations(VideoMetadata.VideoMetadataBuilder builder, VideoItem videoItem) {

        List<VideoCategorisationItem> categorisations = videoItem.getCategorisations();

        if(categorisations == null) {
            return;
        }

        Set<String> categories = new HashSet<>();
        Set<String> subcategories = new HashSet<>();
        for (VideoCategorisationItem categorisation : categorisations) {
            categories.add(categorisation.getCategoryName());
            subcategories.add(categorisation.getSubCategoryName());
        }
        builder.withShareUrl(StringUtils.join(",",categories));
        builder.withSubtitleUrl(StringUtils.join(",",subcategories));
    }

    /**
     * Only the first entry counts. A non-numeric number is logged and gives 0, as does a null or
     * empty list.
     */
    private long parseChannelMetaNumber(List<ChannelMetaItem> channelMeta) {
        if (channelMeta != null && !channelMeta.isEmpty()) {
            try {
                return Long.parseLong(channelMeta.get(0).getChannelNumber());
            } catch (NumberFormatException ne) {
                Timber.e(ne);

                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Same rules as parseChannelMetaNumber, except that requireNonNull turns a null first channel
     * number into a NullPointerException, which the NumberFormatException handler does not catch.
     */
    private long parseChannelsNumber(List<Channels> channels) {
        if (channels != null && !channels.isEmpty()) {
            try {
                return Long.parseLong(Objects.requireNonNull(channels.get(0).getChannelNumber()));
            } catch (NumberFormatException ne) {
                Timber.e(ne);

                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public VideoMetadata toDownloadMetadata(Channel channel) {

        // Stored channel fields map as follows: the tag is the channel id, the asset id is the
        // stream URL, the code is the preview image and the call sign is the description.
        String channelId = channel.getTag();
        String streamUrl = channel.getAssetId();
        HttpUrl parsedUrl = HttpUrl.parse(streamUrl);

        String contentId = channelId;

        if(parsedUrl != null) {
            String tContentId = parsedUrl.queryParameter("contentId");
            if(!StringUtils.isEmpty(tContentId)) {
                contentId = tContentId;
            }
        }

        VideoMetadata.VideoMetadataBuilder builder = new VideoMetadata.VideoMetadataBuilder();
        builder.withSection(AppSection.LIVETV.getValue());
        builder.withCardImageUrl(channel.getLogoUrl());
        builder.withBgImageUrl(channel.getLogoUrl());
        builder.withMediaId(channelId);
        builder.withManItemId(contentId);
        builder.withDuration(channel.getNumber());
        builder.withPreviewImageUrl(channel.getCode());
        builder.withTitle(channel.getNumber()+ " " +channel.getName());
        builder.withDescription(channel.getCallSign());
        builder.withVideoUrl(PlayerHelper.normalizeIsmUrl(streamUrl));
        builder.withLive(true);

        List<MediaSource> genres = channel.getGenres();
        if(genres != null && genres.size() > 0) {
            // Each genre's URL, not its name, is comma-joined into the share URL slot.
            final String genreUrls = StringUtils.joinWith(",",genres,MediaSource::getUrl);
            builder.withShareUrl(genreUrls);
        }

        return builder.build();
    }

    /**
     * Returns the first categorisation's id, or null when the list is empty; the list itself must
     * not be null.
     */
    public String getVideoCategoryId(Video video) {
        List<Categorisations> categorisations = video.getCategorisations();
        if (categorisations.size() > 0) {
            return categorisations.get(0).getCategoryId();
        }
        return null;
    }

    /**
     * Null-safe counterpart: a null or empty list gives null.
     */
    public String getItemCategoryId(VideoItem videoItem) {

        List<VideoCategorisationItem> categorisations = videoItem.getCategorisations();

        if (categorisations != null && categorisations.size() > 0 ) {
            return categorisations.get(0).getCategoryId();
        }
        return null;
    }
}
