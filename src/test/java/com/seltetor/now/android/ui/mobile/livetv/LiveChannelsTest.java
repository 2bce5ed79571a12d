package com.seltetor.now.android.ui.mobile.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;
import com.note.stopwatch.R;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.mobile.PhoneScreens;

import java.time.LocalTime;
import java.time.ZoneOffset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest {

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

    private Activity liveTv() throws Exception {
        PhoneScreens.signIn();
        Activity home = PhoneScreens.home();
        Activity live = PhoneScreens.tab(home, home.getString(R.string.nav_livetv));
        RecyclerView list = live.findViewById(R.id.channel_list);
        PhoneScreens.settle(() -> list != null && list.getChildCount() > 0);
        return live;
    }

    /** The title of the channel's event on now (its schedule, UTC). */
    private String onNow(String tag) {
        int minute = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        for (JsonNode channel : server.data().file("channels")) {
            if (channel.path("tag").asText().equals(tag)) {
                for (JsonNode slot : channel.path("schedule")) {
                    int start = LocalTime.parse(slot.path("time").asText()).toSecondOfDay() / 60;
                    if (minute >= start && minute < start + slot.path("minutes").asInt()) {
                        return slot.path("title").asText();
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void m11() throws Exception {
        Activity live = liveTv();
        TabLayout tabs = live.findViewById(R.id.channels_tabs_genres);
        RecyclerView list = live.findViewById(R.id.channel_list);
        assertEquals(3, tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(TvScreens.childWithText(list, onNow("NEWS1")));
        tabs.getTabAt(1).select();
        PhoneScreens.settle(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void m12() throws Exception {
        Activity live = liveTv();
        RecyclerView list = live.findViewById(R.id.channel_list);
        list.getChildAt(0).performClick();
        Intent intent = PhoneScreens.nextIntent(live);
        assertEquals("com.seltetor.now.android.ui.mobile.player.LiveTvPlayerActivity", intent.getComponent().getClassName());
    }

    @Test
    public void m14() throws Exception {
        Activity live = liveTv();
        RecyclerView list = live.findViewById(R.id.channel_list);
        list.getChildAt(0).findViewById(R.id.live_tv_event_more).performClick();
        PhoneScreens.settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + chooser);
        ListView decoders = findList(chooser.getWindow().getDecorView());
        decoders.performItemClick(decoders.getChildAt(0), 0, 0);
        PhoneScreens.settle(() -> server.requests().stream().anyMatch(r -> r.contains("record;")));
        System.out.println("REQ " + server.requests());
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void m16() throws Exception {
        Activity live = liveTv();
        RecyclerView list = live.findViewById(R.id.channel_list);
        View row = list.getChildAt(0);
        row.findViewById(R.id.live_tv_event_expand).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.event_live_tv_share).getVisibility());
        row.findViewById(R.id.event_live_tv_share).performClick();
        Intent chooser = PhoneScreens.nextIntent(live);
        System.out.println("SHARE " + chooser + " " + chooser.getExtras());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("TEXT " + send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
