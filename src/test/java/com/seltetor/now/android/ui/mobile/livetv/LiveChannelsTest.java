/*
 * Covers the phone's Live TV tab against a per-test local backend, including the tablet layout
 * through the sw600dp qualifier. liveTv() signs in, opens the home's Live TV tab and waits for the
 * first channel rows. Tests then click rows or their more, expand or share buttons, and read the
 * next started intent, the dialogs shown, or the backend's request log. Expected event titles come
 * from the backend's channel schedule at the current UTC time through slotOnNow, which
 * HomeCardsTest also uses, so they match whichever slot is live when the test runs.
 */
package com.seltetor.now.android.ui.mobile.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;
import com.note.stopwatch.R;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.stats.VideoPlaybackPresenter;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.mobile.PhoneScreens;
import com.seltetor.now.android.ui.mobile.player.LiveTvPlayerActivity;


import java.time.LocalTime;
import java.time.ZoneOffset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/** The phone's Live TV tab (ChannelsActivity): channels by genre tab, play, event card, remote record, smart card, share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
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

    /** The Live TV tab of the signed-in phone home (menu as the splash keeps it), once its first tab's channels show. */
    static Activity liveTv() throws Exception {
        PhoneScreens.signIn();
        Activity home = PhoneScreens.home();
        Activity live = PhoneScreens.tab(home, home.getString(R.string.nav_livetv));
        RecyclerView list = live.findViewById(R.id.channel_list);
        // Waiting for at least one row child means callers can click getChildAt(0) without getting
        // null.
        PhoneScreens.settle(() -> list.getChildCount() > 0);
        return live;
    }

    /** The title of the event a channel of the stand-in shows now (its schedule, UTC). */
    public static String onNow(BackendServer server, String tag) {
        JsonNode slot = slotOnNow(server, tag);
        // Returns null when no slot of that channel covers the current minute.
        return slot == null ? null : slot.path("title").asText();
    }

    /** The schedule slot (start time UTC, minutes, title) of the event a channel of the stand-in shows now. */
    public static JsonNode slotOnNow(BackendServer server, String tag) {
        // Works in whole minutes of the UTC day, from 0 to 1439.
        int minute = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        for (JsonNode channel : server.data().file("channels")) {
            for (JsonNode slot : channel.path("schedule")) {
                int start = LocalTime.parse(slot.path("time").asText()).toSecondOfDay() / 60;
                // A slot covers the minutes from its start up to, but not including, its start
                // plus its length. For example, a 10:00 slot of 30 minutes covers 600 to 629, so
                // at 10:30 the next slot is taken. Because the minute never passes 1439, a slot
                // running past midnight matches only before midnight. The tag is tested against
                // every slot, and the first matching slot in file order wins.
                if (channel.path("tag").asText().equals(tag) && minute >= start && minute < start + slot.path("minutes").asInt()) {
                    return slot;
                }
            }
        }
        return null;
    }

    private static ChannelsFragment channels(Activity live) {
        // The channels fragment is looked up by its container id in the activity's support
        // fragment manager; the event card lives in this fragment's child manager.
        return (ChannelsFragment) ((FragmentActivity) live).getSupportFragmentManager().findFragmentById(R.id.live_tv_channels_fragment);
    }

    /** The genre tabs are the stand-in's sections, the first (News) chosen; another tab lists its channels. */
    @Test
    public void channelsAreListedByGenreTab() throws Exception {
        Activity live = liveTv();
        TabLayout tabs = live.findViewById(R.id.channels_tabs_genres);
        RecyclerView list = live.findViewById(R.id.channel_list);

        // There are three genre tabs with News first: News holds one channel, and tab 1, All
        // channels, holds three.
        assertEquals(3, tabs.getTabCount());
        assertEquals("News", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        // childWithText finds the row showing the title on now, so this holds only while the
        // schedule covers the current time.
        assertNotNull(TvScreens.childWithText(list, onNow(server, "NEWS1")));

        tabs.getTabAt(1).select();
        // Selecting a tab reloads the list asynchronously, so the test waits for the count before
        // reading it.
        PhoneScreens.settle(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("All channels", tabs.getTabAt(1).getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(TvScreens.childWithText(list, onNow(server, "SPORT2")));
    }

    /** A channel row's click opens the phone's live player, which plays that channel. */
    @Test
    public void aRowPlaysItsChannel() throws Exception {
        Activity live = liveTv();
        ((RecyclerView) live.findViewById(R.id.channel_list)).getChildAt(0).performClick();

        Intent intent = PhoneScreens.nextIntent(live);
        assertEquals(LiveTvPlayerActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity player = (FragmentActivity) PhoneScreens.open(intent);
        // The presenter is read from the player fragment's private playerPresenter field, because
        // the test needs the ExoPlayer it wraps.
        VideoPlaybackPresenter presenter = ReflectionHelpers.getField(
                player.getSupportFragmentManager().findFragmentByTag("player_fragment"), "playerPresenter");
        // The test waits both for the inner player to exist and for STATE_READY, since the player
        // is created and prepared after the activity opens.
        PhoneScreens.settle(() -> presenter.getPlayer().getPlayer() != null
                && presenter.getPlayer().getPlayer().getPlaybackState() == Player.STATE_READY);
        ExoPlayer exo = presenter.getPlayer().getPlayer();
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        // The live stream is the channel's manifest with contentId NEWS1-live as its query, read
        // as the URI of the player's current media item.
        assertEquals(server.baseUrl() + "/media/NEWS1/manifest.mpd?contentId=NEWS1-live", exo.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /** On a tablet the channels are a grid; a card's more button opens the event card, whose play button plays the channel. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void theEventCardShowsTheCurrentEventAndPlaysIt() throws Exception {
        Activity live = liveTv();
        View card = ((RecyclerView) live.findViewById(R.id.channel_list)).getChildAt(0);
        card.findViewById(R.id.live_tv_event_more).performClick();
        // The card opens as a DialogFragment tagged ExtendedEventInfoFragment in the channels
        // fragment's child manager. Its view exists only after the fragment has been created,
        // hence the second wait.
        PhoneScreens.settle(() -> channels(live).getChildFragmentManager().findFragmentByTag("ExtendedEventInfoFragment") != null);
        DialogFragment info = (DialogFragment) channels(live).getChildFragmentManager().findFragmentByTag("ExtendedEventInfoFragment");
        PhoneScreens.settle(() -> info.getView() != null);

        assertEquals(onNow(server, "NEWS1"), ((TextView) info.getView().findViewById(R.id.channel_item_extended_event_title)).getText().toString());
        // The first card is channel 101, the channel whose event on now is expected.
        assertEquals("101", ((TextView) info.getView().findViewById(R.id.channel_item_extended_channel_no)).getText().toString());
        info.getView().findViewById(R.id.channel_item_extended_play).performClick();
        assertEquals(LiveTvPlayerActivity.class.getName(), PhoneScreens.nextIntent(live).getComponent().getClassName());
    }

    /** The event card, open when the screen is made again (a turn), closes: its channel and play action are not kept. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void theEventCardClosesWhenTheScreenIsMadeAgain() throws Exception {
        // A separate ActivityController over the Live TV intent is built because recreate needs
        // the controller, which liveTv() does not return.
        ActivityController<ChannelsActivity> live = Robolectric.buildActivity(ChannelsActivity.class, liveTv().getIntent()).setup();
        RecyclerView list = live.get().findViewById(R.id.channel_list);
        PhoneScreens.settle(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.live_tv_event_more).performClick();
        PhoneScreens.settle(() -> channels(live.get()).getChildFragmentManager().findFragmentByTag("ExtendedEventInfoFragment") != null);

        // recreate destroys and rebuilds the activity, so channels(live.get()) reads the new
        // activity's fragment each time.
        live.recreate();
        PhoneScreens.settle(() -> channels(live.get()).getChildFragmentManager().findFragmentByTag("ExtendedEventInfoFragment") == null);
        assertNull(channels(live.get()).getChildFragmentManager().findFragmentByTag("ExtendedEventInfoFragment"));
    }

    /** A row's record button asks which linked decoder; the chosen one records the event on now. */
    @Test
    public void recordingAsksForTheDecoderAndRecordsOnIt() throws Exception {
        Activity live = liveTv();
        ((RecyclerView) live.findViewById(R.id.channel_list)).getChildAt(0).findViewById(R.id.live_tv_event_more).performClick();
        PhoneScreens.settle(() -> ShadowDialog.getLatestDialog() != null);
        ListView decoders = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("Living room decoder (4012345678) - online", decoders.getAdapter().getItem(0).toString());
        decoders.performItemClick(decoders.getChildAt(0), 0, 0);

        // An AlertDialog replacing the list dialog marks the end of the record call, so the
        // request log is searched only after it appears.
        PhoneScreens.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String recorded = server.requests().stream().filter(r -> r.contains("/record;")).findFirst().orElse("");
        // The record request carries the smart card number and the schedule id as semicolon
        // parameters in the path, and the schedule id starts with the channel tag.
        assertTrue(recorded, recorded.matches("POST .*/record;smartCardNumber=4012345678;scheduleId=NEWS1-.*"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().endsWith("set on Living room decoder"));
    }

    private static ListView list(View view) {
        // Searches depth first and returns the first ListView in the tree, or null if there is
        // none; it is used on the decoder dialog's decor view.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Told the account may not play (the cast presenter's answer for an account without a
     * subscription), Add smart card opens the smart-card page with the session in a browser.
     */
    @Test
    public void addSmartCardOpensTheSmartCardPage() throws Exception {
        Activity live = liveTv();
        // The dialog is produced by calling the fragment's showAccountStatusNotValid directly; its
        // negative button is the one that opens the smart-card page.
        channels(live).showAccountStatusNotValid();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Intent browser = PhoneScreens.nextIntent(live);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String session = AppComponents.getAppManager().getSessionManager().getUserIdObservable().blockingGet();
        // The page URL is expected to end with the session's user id as access_token, read from
        // the same session manager the app uses.
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/4.1/mediaapp/smartcards?access_token=" + session));
    }

    /** An expanded row's share button offers the event on now to share. */
    @Test
    public void shareOffersTheEventOnNow() throws Exception {
        Activity live = liveTv();
        View row = ((RecyclerView) live.findViewById(R.id.channel_list)).getChildAt(0);
        row.findViewById(R.id.live_tv_event_expand).performClick();
        row.findViewById(R.id.event_live_tv_share).performClick();

        Intent chooser = PhoneScreens.nextIntent(live);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT. Its text is expected to hold the
        // event title, the channel name with its number in brackets, and a guide link ending in a
        // NEWS1 schedule id.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(onNow(server, "NEWS1")) && text.matches(".* https://guide\\.example/event/NEWS1-[-0-9]+"));
        assertTrue(text, text.contains(" on News One (101) "));
    }

    /** With no app to share with, the viewer is told so. */
    @Test
    public void shareWithNoTargetSaysSo() throws Exception {
        Activity live = liveTv();
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity resolves. The share therefore has no target, and the screen shows
        // its message dialog instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        View row = ((RecyclerView) live.findViewById(R.id.channel_list)).getChildAt(0);
        row.findViewById(R.id.live_tv_event_expand).performClick();
        row.findViewById(R.id.event_live_tv_share).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(live.getString(R.string.share_no_suitable_options), message.getText().toString());
    }
}
