/*
 * Maps incoming deep-link URIs to the activity entry that should handle them, for the
 * DeepLinkDispatch library. One static, ordered table holds every known URI template. parseUri
 * checks the templates in table order and returns the first one that matches, so the order of
 * entries decides which one wins. Most destinations are listed three times, once for the custom
 * streamapp scheme and once each for http and https, so the same path opens the same screen
 * whatever scheme the link uses.
 */
package com.seltetor.now.android.ui.mobile;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.seltetor.now.android.ui.mobile.catchup.CatchUpActivity;
import com.seltetor.now.android.ui.mobile.catchup.showpages.ShowPagesActivity;
import com.seltetor.now.android.ui.mobile.livetv.ChannelsActivity;
import com.seltetor.now.android.ui.mobile.navigation.MoreActivity;
import com.seltetor.now.android.ui.mobile.player.LiveTvPlayerActivity;
import com.seltetor.now.android.ui.mobile.player.VideoPrefetchActivity;
import com.seltetor.now.android.ui.mobile.settings.SettingsActivity;
import com.seltetor.now.android.ui.mobile.tvguide.TvGuideItemDetailActivity;
import com.seltetor.now.android.ui.mobile.watchlist.WatchlistActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Has no state of its own. Its only data is the static deepLinks table, so one instance or many
 * behave the same.
 */
public final class MobileDeepLinkParser implements Parser {
    @Override
    public DeepLinkEntry parseUri(String uri) {
        // Linear scan in list order: the cost grows with the table, and an entry earlier in the
        // list takes priority over any later entry that would also accept the same URI.
        for (DeepLinkEntry entry : deepLinks) {
            if (entry.matches(uri)) {
                return entry;
            }
        }
        // Null means no template accepted the URI, and callers must treat the link as unhandled.
        // An empty or unrecognised string also ends up here after the whole table has been
        // checked.
        return null;
    }

    /**
     * Shared, read-only routing table built once when the class loads. The unmodifiableList
     * wrapper makes add, remove and set throw UnsupportedOperationException, so entries can only
     * be changed in the source. Brace segments such as {video_id} are named placeholders that the
     * library extracts from the matched URI. METHOD entries name a static "deepLinkTask" on the
     * given class to build the intent. CLASS entries such as the livetv ones pass null instead and
     * open the activity directly. The query-bearing catchup/{sectionName}?filter=...&sort=...
     * templates sit ahead of the bare catchup/{sectionName} ones, so the fuller form is tried
     * first. Keep that relative order when inserting new templates.
     */
    public static final List<DeepLinkEntry> deepLinks = Collections.unmodifiableList(Arrays.asList(
            new DeepLinkEntry("streamapp://app.example/catchup/video/{video_id}/play", DeepLinkEntry.Type.METHOD, VideoPrefetchActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/catchup/video/{video_id}/play", DeepLinkEntry.Type.METHOD, VideoPrefetchActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/catchup/video/{video_id}/play", DeepLinkEntry.Type.METHOD, VideoPrefetchActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/watchlist/movies/{movie_id}/{watchlist_action}", DeepLinkEntry.Type.METHOD, WatchlistActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/watchlist/movies/{movie_id}/{watchlist_action}", DeepLinkEntry.Type.METHOD, WatchlistActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/watchlist/series/{series_id}/{watchlist_action}", DeepLinkEntry.Type.METHOD, WatchlistActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/watchlist/series/{series_id}/{watchlist_action}", DeepLinkEntry.Type.METHOD, WatchlistActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/watchlist/movies/{movie_id}/{watchlist_action}", DeepLinkEntry.Type.METHOD, WatchlistActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/watchlist/series/{series_id}/{watchlist_action}", DeepLinkEntry.Type.METHOD, WatchlistActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/watchlist/movies/{movie_id}/{watchlist_action}", DeepLinkEntry.Type.METHOD, WatchlistActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/watchlist/series/{series_id}/{watchlist_action}", DeepLinkEntry.Type.METHOD, WatchlistActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/catchup/program/{program_id}", DeepLinkEntry.Type.METHOD, ShowPagesActivity.DeeplinkIntents.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/catchup/video/{video_id}", DeepLinkEntry.Type.METHOD, ShowPagesActivity.DeeplinkIntents.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/streamphone://{phone_number}", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/livetv/play/{channel_id}", DeepLinkEntry.Type.METHOD, LiveTvPlayerActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/catchup/program/{program_id}", DeepLinkEntry.Type.METHOD, ShowPagesActivity.DeeplinkIntents.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/catchup/video/{video_id}", DeepLinkEntry.Type.METHOD, ShowPagesActivity.DeeplinkIntents.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/streamphone://{phone_number}", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/livetv/play/{channel_id}", DeepLinkEntry.Type.METHOD, LiveTvPlayerActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/catchup/program/{program_id}", DeepLinkEntry.Type.METHOD, ShowPagesActivity.DeeplinkIntents.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/catchup/video/{video_id}", DeepLinkEntry.Type.METHOD, ShowPagesActivity.DeeplinkIntents.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/streamphone://{phone_number}", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/livetv/play/{channel_id}", DeepLinkEntry.Type.METHOD, LiveTvPlayerActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/catchup/{sectionName}?filter={genres}&sort={sort}", DeepLinkEntry.Type.METHOD, CatchUpActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/catchup/{sectionName}?filter={genres}&sort={sort}", DeepLinkEntry.Type.METHOD, CatchUpActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/catchup/{sectionName}?filter={genres}&sort={sort}", DeepLinkEntry.Type.METHOD, CatchUpActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://guide.example/event/{schedule_id}?mainGroupId={mainGroupId}", DeepLinkEntry.Type.METHOD, TvGuideItemDetailActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://guide.example/event/{schedule_id}?mainGroupId={mainGroupId}", DeepLinkEntry.Type.METHOD, TvGuideItemDetailActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://guide.example/event/{schedule_id}?mainGroupId={mainGroupId}", DeepLinkEntry.Type.METHOD, TvGuideItemDetailActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/notifications/enable", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/profiles/edit", DeepLinkEntry.Type.METHOD, MoreActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/settings/videoquality", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/notifications/enable", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/profiles/edit", DeepLinkEntry.Type.METHOD, MoreActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/settings/videoquality", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/notifications/enable", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/profiles/edit", DeepLinkEntry.Type.METHOD, MoreActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/settings/videoquality", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/catchup/{sectionName}", DeepLinkEntry.Type.METHOD, CatchUpActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/catchup/{sectionName}", DeepLinkEntry.Type.METHOD, CatchUpActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/catchup/{sectionName}", DeepLinkEntry.Type.METHOD, CatchUpActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/catchup", DeepLinkEntry.Type.METHOD, CatchUpActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/livetv", DeepLinkEntry.Type.CLASS, ChannelsActivity.class, null),
            new DeepLinkEntry("streamapp://app.example/myaccount", DeepLinkEntry.Type.METHOD, MoreActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/settings", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("streamapp://app.example/showmax", DeepLinkEntry.Type.METHOD, MoreActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/catchup", DeepLinkEntry.Type.METHOD, CatchUpActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/livetv", DeepLinkEntry.Type.CLASS, ChannelsActivity.class, null),
            new DeepLinkEntry("http://app.example/myaccount", DeepLinkEntry.Type.METHOD, MoreActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/settings", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("http://app.example/showmax", DeepLinkEntry.Type.METHOD, MoreActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/catchup", DeepLinkEntry.Type.METHOD, CatchUpActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/livetv", DeepLinkEntry.Type.CLASS, ChannelsActivity.class, null),
            new DeepLinkEntry("https://app.example/myaccount", DeepLinkEntry.Type.METHOD, MoreActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/settings", DeepLinkEntry.Type.METHOD, SettingsActivity.class, "deepLinkTask"),
            new DeepLinkEntry("https://app.example/showmax", DeepLinkEntry.Type.METHOD, MoreActivity.class, "deepLinkTask")
    ));
}
