/*
 * Robolectric test that plays SPORT2, turns on picture_in_picture_enabled in the default shared
 * preferences while the channel plays, fires a controls action, and expects the player to enter
 * picture-in-picture mode and then be finishing after onStop.
 */
package com.seltetor.now.android.ui.leanback.player;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.presentation.video.exo.PlaybackControlsGlue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/** With picture-in-picture on, the player's PiP action shrinks the video; leaving it then ends the task. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class PictureInPictureTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server");
        server.close();
    }

    @Test
    public void thePipActionEntersPictureInPicture() throws Exception {
        TvPlayerActivity player = TvPlayback.playChannel("SPORT2");
        // The stored flag picture_in_picture_enabled is on (the stand-in's flags have it off).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("picture_in_picture_enabled", true).commit();
        // The controls glue is a private field of the player, so it is read by reflection.
        PlaybackControlsGlue<?> controls = ReflectionHelpers.getField(player, "videoPlayer");

        // The action object comes from the glue's captionsAction field and is passed to
        // onActionClicked, as a press on that control would be.
        controls.onActionClicked(ReflectionHelpers.getField(controls, "captionsAction"));

        assertTrue(player.isInPictureInPictureMode());
        // onStop is called directly while in picture-in-picture, and after it the player must be
        // finishing.
        player.onStop();
        assertTrue(player.isFinishing());
    }
}
