package com.seltetor.now.android.ui.mobile.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.mobile.PhoneScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TvGuideTest {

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

    private Activity guide() throws Exception {
        PhoneScreens.signIn();
        // The menu the splash's start-up fetches and keeps (the stand-in's menu.json).
        com.seltetor.now.android.AppComponents.getAppManager().getMenuRepository().getGenreStatus().toBlocking().last();
        Activity home = PhoneScreens.home();
        com.seltetor.now.android.views.BottomNavigationLayout nav = home.findViewById(R.id.bottom_navigation);
        PhoneScreens.settle(() -> nav.getMenu().size() > 0);
        for (int i = 0; i < nav.getMenu().size(); i++) System.out.println("NAV " + nav.getMenu().getItem(i).getTitle());
        return PhoneScreens.tab(home, home.getString(R.string.nav_tvguide));
    }

    @Test
    public void list() throws Exception {
        Activity guide = guide();
        System.out.println("GUIDE " + guide);
        RecyclerView channels = guide.findViewById(R.id.tvGuideHorizontalChannelList);
        RecyclerView events = guide.findViewById(R.id.tv_guide_list);
        PhoneScreens.settle(() -> events.getAdapter() != null && events.getAdapter().getItemCount() > 0);
        System.out.println("CHANNELS " + channels.getAdapter().getItemCount() + " EVENTS " + events.getAdapter().getItemCount() + " children " + events.getChildCount());
        System.out.println("TEXTS " + TvScreens.class);
        System.out.println("REQ " + server.requests());
        events.getChildAt(0).performClick();
        Intent detail = PhoneScreens.nextIntent(guide);
        System.out.println("DETAIL " + detail + " " + detail.getExtras());
        Activity item = PhoneScreens.open(detail);
        PhoneScreens.settle(() -> item.findViewById(R.id.activity_tv_guide_loading).getVisibility() != View.VISIBLE);
        android.view.View retry = item.findViewById(R.id.tvguide_retry);
        System.out.println("LOADING " + item.findViewById(R.id.activity_tv_guide_loading).getVisibility() + " retry " + retry.getVisibility() + " " + ((android.widget.TextView) retry.findViewById(R.id.retry_message)).getText() + " scroll " + item.findViewById(R.id.activity_tv_guide_scrollview).getVisibility());
        PhoneScreens.settle(() -> server.requests().stream().anyMatch(r -> r.contains("futureEvents")));
        System.out.println("TITLE " + ((android.widget.TextView) item.findViewById(R.id.activity_tv_guide_event_title)).getText());
        System.out.println("REQ2 " + server.requests());
    }

    @Test
    public void grid() throws Exception {
        Activity guide = guide();
        Shadows.shadowOf(guide).clickMenuItem(R.id.display_grid);
        Activity grid = PhoneScreens.next(guide);
        System.out.println("GRID " + grid);
        RecyclerView cells = grid.findViewById(R.id.TvGuideView);
        PhoneScreens.settle(() -> cells.getChildCount() > 0);
        System.out.println("SIZE " + cells.getWidth() + "x" + cells.getHeight() + " vis " + cells.getVisibility() + " chan " + ((RecyclerView) grid.findViewById(R.id.TvGuideChannels)).getChildCount() + " root " + grid.getWindow().getDecorView().getWidth() + "x" + grid.getWindow().getDecorView().getHeight());
        System.out.println("CELLS " + cells.getChildCount() + " " + cells.getAdapter().getItemCount());
        System.out.println("REQ " + server.requests());
    }
}
