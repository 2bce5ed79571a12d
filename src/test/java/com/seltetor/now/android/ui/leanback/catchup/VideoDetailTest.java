/*
 * Robolectric tests of VideoDetailActivity. openDetail opens the TV home, asks the app's navigator
 * to open a catch-up card wrapping a VideoItem that has only an id, builds the activity from the
 * intent the navigator started, and waits for episode rows. The tests then read the title, season,
 * episodes and similar-titles list, toggle My List and check the logged POST, or click an episode
 * and check the player intent's video metadata.
 */
package com.seltetor.now.android.ui.leanback.catchup;

import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.ui.leanback.MainActivity;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.ui.leanback.player.TvPlayerActivity;
import com.seltetor.now.android.ui.leanback.TvScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The catch-up detail page opened from the TV home, its My List toggle and playing an episode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class VideoDetailTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TvScreens.signIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    /** The detail page of {@code videoId}, opened from the TV home as a catch-up card click opens it. */
    private static VideoDetailActivity openDetail(String videoId) throws InterruptedException {
        MainActivity main = open("HOME");
        // Only the id is set, so the title, season and episodes checked below come from what the
        // page loads itself.
        VideoItem video = new VideoItem();
        video.setId(videoId);
        Card card = new Card(Card.Type.CATCH_UP);
        card.setData(video);
        AppComponents.getAppManager().getNavigator(main).openVideoDetail(card, new AnalyticsListener.RequestParamsBuilder());
        // Robolectric only records the started intent, so the detail activity is built from it
        // with the extras the navigator set.
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        RecyclerView episodes = activity.findViewById(IdRes.tv_video_detail_content_list);
        // Waiting for the first episode row means the detail's data has arrived before any test
        // reads it.
        settle(() -> episodes.getChildCount() > 0);
        return activity;
    }

    @Test
    public void theDetailPageShowsTheProgrammesEpisodes() throws Exception {
        VideoDetailActivity detail = openDetail("v-toons-2");
        // a video without a display title shows its programme's title, and the programme's first season
        assertEquals("Toon Time", ((TextView) detail.findViewById(IdRes.tv_video_detail_title)).getText().toString());
        assertEquals("Season 2", ((TextView) detail.findViewById(IdRes.tv_video_detail_program_season)).getText().toString());
        RecyclerView episodes = detail.findViewById(IdRes.tv_video_detail_content_list);
        assertEquals(3, episodes.getAdapter().getItemCount());
    }

    @Test
    public void theSimilarTitlesShowTheirTitles() throws Exception {
        VideoDetailActivity detail = openDetail("v-news-1");
        RecyclerView[] similar = new RecyclerView[1];
        // The similar-titles list may not exist yet, so the lookup is repeated on each poll; the
        // one-slot array carries it out of the lambda.
        settle(() -> (similar[0] = detail.findViewById(IdRes.editorial_item_list)) != null && similar[0].getChildCount() > 0);
        // the news programme other than Evening News
        assertEquals("World Report: Sunday", ((TextView) similar[0].getChildAt(0).findViewById(IdRes.main_text)).getText().toString());
    }

    @Test
    public void theWatchlistButtonAddsTheProgrammeToMyList() throws Exception {
        VideoDetailActivity detail = openDetail("v-toons-2");
        TextView button = detail.findViewById(IdRes.tv_video_detail_watchlist_button);
        // Waiting for the add label first means the click starts from the not-on-list state.
        settle(() -> button.getText().toString().equals(detail.getString(StringRes.add_watchlist_text)));
        button.performClick();
        // an added title's focused button offers to remove it
        settle(() -> button.getText().toString().equals(detail.getString(StringRes.remove_watchlist_text)));
        assertTrue(button.hasFocus());
        assertEquals(detail.getString(StringRes.remove_watchlist_text), button.getText().toString());
        // The server logs each request as method and path; adding Toon Time posts to its
        // programme's watchlist path.
        assertTrue(server.requests().contains("POST /api/cs-mobile/v7/watchlist/program/toon-time"));
    }

    @Test
    public void clickingAnEpisodePlaysIt() throws Exception {
        VideoDetailActivity detail = openDetail("v-toons-2");
        RecyclerView episodes = detail.findViewById(IdRes.tv_video_detail_content_list);
        // Index 2 is the third laid-out episode, so all three must be present before the click.
        settle(() -> episodes.getChildCount() == 3);
        episodes.getChildAt(2).performClick();
        Intent play = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the episode as a parcelable VideoMetadata under arg_video, here titled
        // with the programme and then the episode.
        VideoMetadata video = play.getParcelableExtra("arg_video");
        assertEquals("Toon Time: The Kettle", video.getTitle());
    }
}
