package com.seltetor.now.android.deeplinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.TestLogin;
import com.seltetor.now.android.ui.mobile.MobileDeepLinkParser;
import com.seltetor.now.android.ui.mobile.catchup.CatchUpActivity;
import com.seltetor.now.android.ui.mobile.livetv.ChannelsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * A link opened while signed in goes through the mobile table (first match wins) to its
 * screen: a class entry opens the screen itself, a method entry the intent its screen builds.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("app.server", server.baseUrl());
        TestLogin.logIn(server);
    }

    @After
    public void stopBackend() {
        System.clearProperty("app.server");
        server.close();
    }

    private static List<String> opened(String link) {
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = Shadows.shadowOf(AppComponents.getInstance()).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void linksOpenTheirScreens() {
        assertEquals(List.of(ChannelsActivity.class.getName()), opened("streamapp://app.example/livetv"));
        assertTrue(opened("https://app.example/catchup/Movies").contains(CatchUpActivity.class.getName()));
        // The query form is listed before the bare section, so it takes links that match both.
        assertTrue(new MobileDeepLinkParser().parseUri("https://app.example/catchup/Movies?filter=drama&sort=az").getUriTemplate().contains("?filter="));
    }
}
