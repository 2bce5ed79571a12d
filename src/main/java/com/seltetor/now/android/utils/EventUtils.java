package com.seltetor.now.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.pojos.rest.epg.EventDto;

import modules.common.ui.resources.AppStrings;

import java.util.concurrent.TimeUnit;

import org.threeten.bp.Instant;
import org.threeten.bp.chrono.ChronoZonedDateTime;

public class EventUtils {
    /**
     * Utility to check for equality withing air views
     */
    public static boolean areEqual(EventDto first, EventDto second) {
        // Two nulls are not equal here; any null argument gives false.
        return !(first == null || second == null) && first.equals(second);

    }

    /**
     * Used across the UI to consolidate rating and maturity rating into a single string.
     *
     * @param event EventAir object where info is obtained from.
     * @return Consolidated parental rating
     */
    public static String getRatingLabel(EventDto event) {

        // Rating and maturity are joined with no separator, and commas and spaces are stripped
        // from maturity only; e.g. rating "PG" and maturity "13, V" give "PG13V". Both null gives
        // an empty string. The event must not be null.
        StringBuilder builder = new StringBuilder();

        String rating = event.getRating();
        String maturityRating = event.getMaturityClassification();

        final String removeCharacters = ",";
        final String removeWhiteSpace = " ";

        if (rating != null)
            builder.append(rating);


        if (maturityRating != null) {
            maturityRating = maturityRating.replace(removeCharacters, "");
            maturityRating = maturityRating.replace(removeWhiteSpace, "");

            builder.append(maturityRating);
        }


        return builder.toString();
    }

    /**
     * Formatting for season/episode information.
     *
     * @return formatted season episode info for display
     */
    public static String formatSeasonEpisode(EventDto dto, Context context) {
        // we use the season and episode strings
        final int season = dto.getSeasonNumber();
        final int episode = dto.getEpisodeNumber();

        // we need a season and episode to display anything
        boolean hasSeasonEpisode = (season > 0 && episode > 0);
        // e.g. season 2 with episode 0 gives null, not a partial label.
        if (!hasSeasonEpisode) {
            return null;
        }

        // Season x Episode y
        return context.getString(AppStrings.android_tv_season_episode_only_formatting, season, episode);
    }

    public static String getTitleWithEpisode(EventDto dto, Context context) {
        String episode = formatSeasonEpisode(dto, context);
        // A null or empty label falls back to the bare title; otherwise title and label are joined
        // by one space.
        if (!TextUtils.isEmpty(episode)) {
            return dto.getTitle() + " " + episode;
        }
        return dto.getTitle();
    }

    /**
     * Format the Its season and episode information
     *
     * @return formatted season episode info for display
     */
    public static String formatEpisodeTitle(EventDto dto, Context context) {
        // we use the season and episode strings

        final int season = dto.getSeasonNumber();
        final int episode = dto.getEpisodeNumber();

        // we need a season and episode to display anything
        boolean hasSeasonEpisode = season > 0 && episode > 0;

        final String title = dto.getEpisodeTitle();
        final boolean showTitle = !StringUtils.isEmpty(title);

        // With neither a positive season and episode nor a title, the method returns null.
        if (hasSeasonEpisode && showTitle) {
            // Season x Episode y: title
            return context.getString(AppStrings.android_tv_season_episode_title_only_formatting, season, episode, title);
        } else if (hasSeasonEpisode && !showTitle) {
            // Season x Episode y
            return context.getString(AppStrings.android_tv_season_episode_only_formatting, season, episode);
        } else if (!hasSeasonEpisode && showTitle) {
            // title
            return title;
        }
        return null;
    }

    public static String formatLiveTimeRange(EventDto dto, Context context) {
        DateFormatHelper formatHelper = new DateFormatHelper();

        org.threeten.bp.ZonedDateTime start = dto.getStartDateObject();
        // The duration is read in seconds and narrowed with intValue before being passed.
        org.threeten.bp.ZonedDateTime end = start.plusSeconds(
                dto.getDurationTime(TimeUnit.SECONDS).intValue());

        return context.getString(AppStrings.live_tv_channel_time,
                formatHelper.formatHourMinute(start),
                formatHelper.formatHourMinute(end));
    }

    public static int getProgressPercent(EventDto eventData) {
        long now = Instant.now().getEpochSecond();
        long start = eventData.getStartDateObject().toInstant().getEpochSecond();
        int duration = eventData.getDurationTime(TimeUnit.SECONDS);

        // Float division keeps the fraction; e.g. now - start equal to half the duration gives 50.
        // The result is not clamped: it is negative before the start and above 100 past the end.
        // With a zero duration the cast turns +infinity into Integer.MAX_VALUE, -infinity into
        // Integer.MIN_VALUE and NaN into 0.
        return (int) ((float) (now - start) / (float) (duration) * 100);
    }

    public static int getProgressPercentBetween(String startDate, String endDate) {
        long now = Instant.now().getEpochSecond();
        ChronoZonedDateTime start = DateFormatHelper.parseDate(startDate);
        // An unparseable start or end yields 0 rather than an exception.
        if(start == null) {
            return 0;
        }

        ChronoZonedDateTime end = DateFormatHelper.parseDate(endDate);
        if(end == null) {
            return 0;
        }

        long startTime = start.toInstant().getEpochSecond();
        long endTime = end.toInstant().getEpochSecond();

        // Uses the same ratio over the window between the two dates; e.g. a 10:00 to 12:00 window
        // at 11:30 gives 75. The result is not clamped, and equal start and end give the
        // zero-division results of getProgressPercent.
        return (int) ((float) (now - startTime) / (float) (endTime - startTime) * 100);
    }

    /**
     * isWatching only counts while the event is on now; anything not on now gets the on-next
     * label.
     */
    public static String getWatchingLabel(Context context, boolean isWatching, boolean isOnNow) {
        if (isWatching && isOnNow) {
            return context.getString(AppStrings.livetv_watching);
        }

        if (isOnNow) {
            return context.getString(AppStrings.livetv_onnow);
        }

        return context.getString(AppStrings.livetv_onnext);
    }
}
