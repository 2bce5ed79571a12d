/*
 * Static, stateless helpers that turn video, download, live-channel and catch-up metadata into
 * display text. Most of them fill localized AppStrings templates through a Context; displayTitle
 * instead gets its strings from AppComponents.getAppManager(). The title helpers videoTitle,
 * programVideoTitle and displayTitleFor pass their values to displayTitle, which picks either the
 * series/season/episode template or the plain episode title. The availability and detail texts are
 * joined with " | " separators, may contain font tags, and are turned into Spanned with
 * Html.fromHtml in legacy mode. compareByTitleAndEpisode gives a sort order: series title, then
 * season, then episode.
 */
package com.seltetor.now.android.player.text;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.VideoCategorisationItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.utils.DateFormatHelper;

import common.ui.resources.strings.AppStrings;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

public class VideoTextFormatter {
    /**
     * Compares sortTitle with String.compareTo, so case matters, then breaks ties by season and
     * then episode number; for example S1E5 and S2E1 of the same series sort S1E5 first because
     * season 1 < 2.
     */
    public static int compareByTitleAndEpisode(VideoMetadata videoItem1, VideoMetadata videoItem2) {
        int sortTitleCompare = sortTitle(videoItem1).compareTo(sortTitle(videoItem2));
        if (sortTitleCompare != 0) {
            return sortTitleCompare;
        }

        long season1 = videoItem1.getSeasonNumber();
        long season2 = videoItem2.getSeasonNumber();
        if (season1 != season2) {
            return Long.compare(season1, season2);
        }

        return Long.compare(videoItem1.getEpisodeNumber(), videoItem2.getEpisodeNumber());
    }

    /**
     * Produces "<aired label>: <date> | <expiry text>"; the aired part is left out when the
     * airdate string is empty or parseDate returns null.
     */
    public static Spanned buildAvailabilityText(Context context, VideoItem item) {
        DateFormatHelper format = new DateFormatHelper();

        String airdateText = item.getDisplayAirdate();
        String dateText = null;
        if (!StringUtils.isEmpty(airdateText)) {
            final ZonedDateTime airdate = DateFormatHelper
                    .parseDate(airdateText);

            if (airdate != null) {
                dateText = context.getString(AppStrings.aired) + ": " + format
                        .formatWeekdayDayMonth(airdate);
            }
        }

        String expDateText;
        final ZonedDateTime now = ZonedDateTime.now();
        // Expiry is less than a day away, so a countdown is shown. ChronoUnit.MINUTES truncates,
        // and Java's / and % keep the sign, so a past expiry gives hoursLeft <= 0 and a remainder
        // <= 0 (for example -90 minutes gives -1 and -30), which ends in the expiring-soon text.
        if (item.getExpiryDateTimeObject().minusDays(1).isBefore(now)) {
            // Until X HOURS (if expiry date is less than 24 hours and greater than 1 hour away)
            final long minutesLeft = now
                    .until(item.getExpiryDateTimeObject(), ChronoUnit.MINUTES);
            // Worked example: 150 minutes gives hoursLeft 2 and remainder 30, so "<available for>
            // 2<hours abbr> 30 <minutes abbr>"; exactly 120 minutes gives remainder 0 and drops
            // the minutes part. No space is placed before the hours abbreviation.
            long hoursLeft = minutesLeft / 60L;
            long minutesLeftMinusHour = minutesLeft % 60L;

            if (hoursLeft > 0) {
                if (minutesLeftMinusHour > 0) {
                    expDateText = "<font color='#ff142d'>" + context
                            .getString(AppStrings.available_for)
                            + " " + hoursLeft + context.getString(AppStrings.hours_abbr) + " "
                            + minutesLeftMinusHour + " " + context
                            .getString(AppStrings.minutes_abbr);
                } else {
                    expDateText = "<font color='#ff142d'>" + context
                            .getString(AppStrings.available_for)
                            + " " + hoursLeft + context.getString(AppStrings.hours_abbr);
                }
                // Until X MINUTES (if expiry date is less than 60 minutes away)
            } else {
                // Under an hour: 45 minutes shows "<available for> 45 <minutes abbr>"; fewer than
                // 60 seconds truncates to 0 minutes and falls through to the expiring-soon text.
                if (minutesLeftMinusHour > 0) {
                    expDateText = "<font color='#ff142d'>" + context
                            .getString(AppStrings.available_for)
                            + " " + minutesLeftMinusHour + " " + context
                            .getString(AppStrings.minutes_abbr);
                    // Expiring soon (less than one minute)
                } else {
                    expDateText = "<font color='#ff142d'>" + context.getString(AppStrings.expiring_soon);
                }
            }
            // One closing tag serves all four countdown branches, each of which opened the font
            // tag.
            expDateText = expDateText + "</font>";
        } else {
            // Available until (DATE), highlighted when less than 48 hours away
            if (item.getExpiryDateTimeObject()
                .minusHours(48).isBefore(ZonedDateTime.now())) {
                String detailUntilDate = context
                        .getString(AppStrings.available_until,
                                format
                                        .formatWeekdayDayMonth(item
                                                .getExpiryDateTimeObject()));
                expDateText = "<font color='#ff142d'>" + detailUntilDate + "</font>";
            } else {
                // Available until (DATE)
                expDateText = context.getString(AppStrings.available_until,
                        format
                                .formatWeekdayDayMonth(item
                                        .getExpiryDateTimeObject()));
            }
        }

        String availability;
        // The separator is added only when an aired date was produced.
        if (!StringUtils.isEmpty(dateText)) {
            availability = dateText + " | " + expDateText;
        } else {
            availability = expDateText;
        }

        // Legacy mode turns the font color tags into spans; any HTML-significant characters in the
        // localized strings are parsed as well.
        return Html.fromHtml(availability, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Uses the series title when StringUtils.isEmpty says it is non-empty, otherwise falls back to
     * the episode title.
     */
    private static String sortTitle(VideoMetadata videoMetadata) {
        String seriesTitle = videoMetadata.getSeriesTitle();
        String episodeTitle = videoMetadata.getTitle();

        if (StringUtils.isEmpty(seriesTitle)) {
            return episodeTitle;
        } else {
            return seriesTitle;
        }
    }

    public static String downloadedVideoTitle(Download download, Context context) {
        long episodeNumber = download.getVideoMetadata().getEpisodeNumber();
        long seasonNumber = download.getVideoMetadata().getSeasonNumber();
        String seriesTitle = download.getVideoMetadata().getSeriesTitle();
        String videoTitle = download.getVideoMetadata().getTitle();
        // True when either number is zero, not just both.
        boolean isEpisodeMissingData =
                download.getVideoMetadata().getEpisodeNumber() == 0 || download.getVideoMetadata().getSeasonNumber() == 0;
        String videoType = download.getVideoMetadata().getCategory();
        // For "Series" or "Shows" with a missing number, the series/season/title template is used;
        // for example Series S3 E0 gives series, 3 and the video title. Otherwise both numbers at
        // zero give the bare title (for example a Movie S0 E0), and any other case uses the
        // series/season/episode template.
        if (isEpisodeMissingData && ("Series".equals(videoType) || "Shows"
                .equals(videoType))) {
            return context
                    .getString(AppStrings.downloaded_video_title_formatting, seriesTitle,
                            seasonNumber, videoTitle);
        } else if (episodeNumber == 0 && seasonNumber == 0) { // Name of Video
            return videoTitle;
        } else {
            return context.getString(
                    AppStrings.downloaded_video_title_formatting_for_episode,
                    seriesTitle, seasonNumber, episodeNumber);
        }
    }

    /**
     * Converts whole seconds to a Duration and leaves formatting to DateFormatHelper; used by
     * formatCatchupDetails and formatVideoDetails.
     */
    private static String formatDuration(Context context, VideoItem item) {
        return DateFormatHelper.formatDuration(context, org.threeten.bp.Duration.ofSeconds(item
            .getDurationInSeconds()));
    }

    public static String formatEpisodeRuntime(VideoItem item, Context context) {
        // toMinutes truncates, so 1799 seconds shows as 29 minutes.
        org.threeten.bp.Duration runtime = org.threeten.bp.Duration.ofSeconds(item
                .getDurationInSeconds());
        return context
                .getString(AppStrings.tv_episode_runtime,
                        runtime.toMinutes());
    }

    /**
     * Returns an empty string when the channel has no current event.
     */
    public static String liveChannelTitle(Context context, ChannelItem channelItem) {
        EventDto currentEvent = channelItem.getCurrentEvent();
        if (currentEvent == null) {
            return "";
        }

        String episodeTitle = currentEvent.getEpisodeTitle();

        Integer seasonNumber = currentEvent.getSeasonNumber();
        Integer episodeNumber = currentEvent.getEpisodeNumber();
        // Both numbers must be non-null and positive; otherwise the event's own title is returned,
        // for example S0 E4 falls back to the title.
        boolean hasEpisodeInformation =
                seasonNumber != null && seasonNumber > 0 && episodeNumber != null &&
                        episodeNumber > 0;

        if (hasEpisodeInformation) {
            return context.getString(AppStrings.live_tv_channel_title_formatting,
                    seasonNumber, episodeNumber, episodeTitle);
        } else {
            return currentEvent.getTitle();
        }
    }

    public static String formatLiveTitle(Context context, VideoMetadata video) {
        // Episode information requires a category other than "Movie" and a non-empty series id.
        boolean hasEpisodeInformation =
                !"Movie".equals(video.getCategory()) &&
                        !TextUtils.isEmpty(video.getSeriesId());

        long seasonNumber = hasEpisodeInformation ? video.getSeasonNumber() : 0;
        long episodeNumber = hasEpisodeInformation ? video.getEpisodeNumber() : 0;

        String episodeTitle = context
                .getString(AppStrings.live_tv_channel_title_formatting,
                        seasonNumber, episodeNumber, video.getTitle());

        // The template is filled in both cases but only returned when episode information exists;
        // otherwise the result is an empty string.
        return hasEpisodeInformation ? episodeTitle : "";
    }

    public static String videoTitle(Download download) {
        VideoMetadata metadata = download.getVideoMetadata();
        String seriesTitle = metadata.getSeriesTitle();
        String episodeTitle = metadata.getTitle();
        long episodeNumber = metadata.getEpisodeNumber();
        long seasonNumber = metadata.getSeasonNumber();

        return displayTitle(seriesTitle, episodeTitle, episodeNumber, seasonNumber);
    }

    /**
     * Either argument may be null: a missing program gives a null series title, and a missing
     * video gives a null episode title and zero numbers.
     */
    public static String programVideoTitle(ProgramItem program, VideoItem video) {
        String seriesTitle = program != null ? program.getTitle() : null;
        String episodeTitle = video != null ? video.getTitle() : null;
        long episodeNumber = video != null ? video.getEpisode() : 0;
        long seasonNumber = video != null ? video.getSeasonNumber() : 0;

        return displayTitle(seriesTitle, episodeTitle, episodeNumber, seasonNumber);
    }

    public static String displayTitle(String seriesTitle, String episodeTitle, long episodeNumber,
                               long seasonNumber) {
        ServiceModule appManager = AppComponents.getAppManager();

        boolean hasTitle = !StringUtils.isEmpty(seriesTitle);
        boolean hasEpisodeInformation = episodeNumber != 0 && seasonNumber != 0;

        // The condition reduces to: series title present and at least one number non-zero. For
        // example ("Show", _, 0, 2) gives the template with season 2 and episode 0, while ("",
        // "Pilot", 3, 2) gives "Pilot".
        if ((hasEpisodeInformation && hasTitle) || (hasTitle && (episodeNumber != 0 ||
                seasonNumber != 0))) {
            return appManager.getString(AppStrings.video_display_title_formatting,
                    seriesTitle, seasonNumber, episodeNumber);
        } else {
            return episodeTitle;
        }
    }

    /**
     * Passes null as the series title, so the outcome follows how StringUtils.isEmpty treats null.
     */
    public static String displayTitleFor(VideoItem item) {
        return displayTitle(null, item.getTitle(), item.getEpisode(),
            item.getSeasonNumber());
    }

    public static String joinCategories(VideoItem video, String delimiter) {
        List<VideoCategorisationItem> categories = video.getCategorisations();

        // A null or empty categorisation list gives an empty string rather than throwing.
        if (categories == null || categories.size() == 0) {
            return "";
        }

        List<String> categoryNames = new ArrayList<>(categories.size());
        for (VideoCategorisationItem category : categories) {
            // Each " |" becomes ","; for example "Drama | Crime" becomes "Drama, Crime" before the
            // names are joined with the delimiter.
            categoryNames.add(category.getSubCategoryName().replace(" |", ","));
        }

        return TextUtils.join(delimiter, categoryNames);
    }

    /**
     * Uses the same episode test as formatLiveTitle: the series title for non-movies with a series
     * id, otherwise the episode title.
     */
    public static String preferredTitle(VideoMetadata video) {
        boolean hasEpisodeInformation =
                !"Movie".equals(video.getCategory()) &&
                        !TextUtils.isEmpty(video.getSeriesId());

        return hasEpisodeInformation ? video.getSeriesTitle() : video.getTitle();
    }

    public static String formatAiredAndAvailable(Context context, VideoItem item) {
        DateFormatHelper format = new DateFormatHelper();
        final ZonedDateTime airDateTime = DateFormatHelper
                .parseDate(item.getDisplayAirdate());

        // The availability text is built first because the aired template takes it as its second
        // argument, so one localized sentence covers both.
        String availableString = context
                .getString(AppStrings.tv_available_until,
                        format
                                .formatDayTime(item
                                        .getExpiryDateTimeObject()));
        // Without a parseable airdate, only the availability text is returned.
        if (airDateTime != null) {
            String airedString = context.getString(AppStrings.tv_aired,
                    format.formatDayTime(airDateTime), availableString);
            return airedString;
        } else {
            return availableString;
        }
    }

    public static String formatRuntimeAndAge(Context context, VideoItem item) {
        String formattedRuntime = formatEpisodeRuntime(item, context);
        // The divider template is used only when an age restriction exists; otherwise the runtime
        // stands alone.
        if (!StringUtils.isEmpty(item.getAgeRestriction())) {
            return context.getString(AppStrings.tv_string_divider,
                    formattedRuntime, item.getAgeRestriction());
        } else {
            return formattedRuntime;
        }
    }

    public static String formatCatchupDetails(Context context, CatchupDetails details) {
        VideoItem video = details.video;

        String duration = formatDuration(context, video);
        String ageRestriction = video.getAgeRestriction();
        String genre = video.getGenre();
        // A null genre falls back to categories joined with ", ", and a present genre gets the
        // same " |" to "," replacement, so both sources read alike.
        if (genre == null) {
            genre = joinCategories(video, ", ");
        } else {
            genre = genre.replace(" |", ",");
        }

        String formattedSubtitle;
        // With a program attached, the subtitle is the genre alone; otherwise it is "age |
        // duration | genre", leaving out empty parts, for example "12 | <duration> | Drama".
        if (details.program != null) {
            formattedSubtitle = genre;
        } else {
            formattedSubtitle = duration;
            if (!TextUtils.isEmpty(ageRestriction)) {
                formattedSubtitle = ageRestriction + " | " + formattedSubtitle;
            }

            if (!TextUtils.isEmpty(genre)) {
                formattedSubtitle = formattedSubtitle + " | " + genre;
            }
        }

        return formattedSubtitle;
    }

    public static Spanned formatVideoDetails(Context context, VideoItem videoItem) {
        String formattedDuration = formatDuration(context, videoItem);
        // The " | " prefix is built in here so it can be joined directly after the year.
        String ageRestriction = StringUtils.isEmpty(videoItem.getAgeRestriction()) ? ""
                : " | " +videoItem.getAgeRestriction();

        String genre = videoItem.getGenre();
        if (genre == null) {
            // Unlike formatCatchupDetails, categories are joined with " | " and a present genre
            // keeps its " |" text unchanged.
            genre = joinCategories(videoItem, " | ");
        }
        genre = StringUtils.isEmpty(genre) ? "" : " | " +genre;

        // Do not return yearOfRelease if it is 0;
        String yearOfRelease = videoItem.getYearOfRelease() == 0 ? "" : String.valueOf(videoItem.getYearOfRelease());

        String yearDurationRating = yearOfRelease;
        // Cases: year 2019 and age "15" give "2019 | 15 | <duration>"; year 0 and age "15" use the
        // raw age without its prefix, giving "15 | <duration>"; with neither, just the duration.
        if (!StringUtils.isEmpty(yearDurationRating) || !StringUtils.isEmpty(ageRestriction)) {
            yearDurationRating = (StringUtils.isEmpty(yearDurationRating)
                    ? videoItem.getAgeRestriction() : yearDurationRating + ageRestriction)
                    + " | " + formattedDuration;
        } else {
            yearDurationRating = yearDurationRating  + ageRestriction + formattedDuration;
        }

        // The genre already carries its leading separator, or is empty.
        String description = yearDurationRating + genre;
        return Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY);
    }
}
