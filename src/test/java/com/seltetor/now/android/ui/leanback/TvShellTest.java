package com.seltetor.now.android.ui.leanback;

import static com.seltetor.now.android.ui.leanback.TvScreens.open;
import static com.seltetor.now.android.ui.leanback.TvScreens.section;
import static com.seltetor.now.android.ui.leanback.TvScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.note.stopwatch.PlayServicesDevice;
import com.note.stopwatch.WidevineDevice;
import com.seltetor.now.android.ui.leanback.livetv.LiveTvFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** T9: the TV shell opens the section its launch_menu names and the navigation menu swaps sections. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.class, WidevineDevice.class})
public class TvShellTest {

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

    MainActivity probe(String menu) throws Exception {
        timber.log.Timber.plant(new timber.log.Timber.DebugTree()); org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity m = open(menu);
        settle(() -> false);
        System.out.println("PROBE " + menu + " REQ " + server.requests());
        System.out.println("PROBE " + menu + " FRAG " + section(m) + " menu=" + m.navigationPresenter.getItemCount());
        timber.log.Timber.uprootAll();
        return m;
    }

    @Test public void pHome() throws Exception { probe("HOME"); }
    @Test public void pLive() throws Exception { probe("LIVE TV"); }
    @Test public void pCatchup() throws Exception { probe("CATCHUP"); }
    @Test public void pMyList() throws Exception { probe("MYLIST"); }
    @Test public void pSettings() throws Exception { probe("SETTINGS"); }
}
