/*
 * Opens the mobile home against the local backend with a signed-in profile and one started title.
 * It then walks every row of the list, scrolling each into view and recording the row title, the
 * class of its first card adapter, that adapter's item count and the first card's title. A second
 * test binds one card that has no image links directly through MyListCardAdapter.
 */
package com.seltetor.now.android.ui.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.note.stopwatch.SignedIn;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.Waits;
import com.seltetor.now.android.model.pageBuilder.CardItem;
import com.seltetor.now.android.ui.mobile.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.backend.BackendServer;

/** The mobile home shows the page builder's lists as rows, each with the card adapter of its list type. */
@RunWith(RobolectricTestRunner.class)
public class CardListRowsTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void theHomeRowsGetTheAdapterOfTheirListType() throws Exception {
        SignedIn.viewer("viewer@example.com", "secret-1");
        TestLogin.selectProfile(0);
        // A title the profile has started puts the continue-watching row first.
        AppComponents.getAppManager().createSaveBookmarkRepository().getBookmark("v-news-1", "g-news-1", 300).blockingGet();

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.rvLists);
        // Sixty rounds of 100 ms on the main looper's clock and 50 ms of real sleep, about 6 s of
        // looper time and 3 s of real time, let background loads finish and their posted results
        // run.
        for (int i = 0; i < 60; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        // Each row as a viewer scrolls to it.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Rows are only bound when visible, so each one is scrolled to and the looper idled
            // before its view holder is looked up; rows with other holder types are skipped.
            rows.scrollToPosition(i);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row instanceof CardListPagingAdapter.ViewHolder) {
                RecyclerView cards = ((CardListPagingAdapter.ViewHolder) row).getItemsView();
                // The inner list is a ConcatAdapter whose first adapter holds the cards;
                // RecentlyWatchedAdapter cards show their title in a different view from the other
                // adapters.
                RecyclerView.Adapter<?> cardAdapter = ((ConcatAdapter) cards.getAdapter()).getAdapters().get(0);
                TextView firstCard = cards.getChildAt(0).findViewById(cardAdapter instanceof RecentlyWatchedAdapter ? R.id.tvChannelItemEventTitle : R.id.tvTitle);
                shown.add(((CardListPagingAdapter.ViewHolder) row).getTitleView().getText() + ": "
                        + cardAdapter.getClass().getSimpleName() + " " + cardAdapter.getItemCount() + " " + firstCard.getText());
            }
        }
        // The live card shows the channel's current event, one of its schedule's titles.
        List<String> newsOneNow = new ArrayList<>();
        server.data().file("channels").get(0).path("schedule").forEach(e -> newsOneNow.add("Live Now: RecentlyWatchedAdapter 3 " + e.path("title").asText()));
        // The live row is second, and its first card's title depends on the current time. So it is
        // removed and checked against every title in the first channel's schedule, and the
        // remaining four rows must match exactly, in order.
        assertTrue(shown.toString(), newsOneNow.contains(shown.remove(1)));
        assertEquals(List.of("Continue Watching: ContinueWatchingAdapter 1 Evening News: Monday",
                "Popular Movies: MyListCardAdapter 3 The Long Road",
                "For the Kids: MyListCardAdapter 1 Toon Time",
                "Channel Groups: ChannelsGroupAdapter 2 News"), shown);
        // The rows' paging footer.
        assertTrue(((ConcatAdapter) rows.getAdapter()).getAdapters().get(1) instanceof CardListLoadStateAdapter);
    }

    @Test
    public void aCardWithoutImagesOrLinksShowsItsTitle() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyListCardAdapter cards = new MyListCardAdapter(screen, 0);
        // The list sends the card with "images": null and no links.
        CardItem card = new CardItem();
        card.setImageLinks(null);
        card.setTitle("Cold Front");
        cards.submitData(screen.getLifecycle(), PagingData.from(Collections.singletonList(card)));
        // submitData delivers on its own schedule, so the test waits until the adapter holds the
        // card before binding it.
        Waits.until(() -> cards.getItemCount() == 1);

        // A FrameLayout serves as parent for inflation, and the view type is taken from the
        // adapter at position 0.
        RecyclerView.ViewHolder holder = cards.onCreateViewHolder(new FrameLayout(screen), cards.getItemViewType(0));
        cards.onBindViewHolder(holder, 0);

        assertEquals("Cold Front", ((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString());
    }
}
