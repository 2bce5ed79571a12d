/*
 * Exercises AppLinkingImpl under Robolectric in three ways: building a long link from JSON,
 * resolving link data passed in an intent extra, and creating a short link through a local HTTP
 * server. It also checks that a clipboard helper writes text the system clipboard and
 * ClipboardReader can read back. Each test gets a new impl from setUp, which installs the package
 * meta-data first. The asynchronous tests poll their Task for up to about five seconds, sleeping
 * between checks, and then assert on the outcome.
 */
package com.huawei.agconnect.applinking.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.applinking.ResolvedLinkData;
import com.huawei.hmf.tasks.Task;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLinkingImplTest {
    private Context context;
    private AppLinkingImpl impl;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the manifest meta-data the impl reads (clipboard use off)
        Bundle meta = new Bundle();
        meta.putString("com.huawei.agconnect.applinking.READ_CLIPBOARD_PERMISSION", "Unavailable");
        // The meta-data goes onto the shadow package's application info before AppLinkingImpl is
        // constructed below.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
            .applicationInfo.metaData = meta;
        impl = new AppLinkingImpl(context, new AGConnectOptions(context));
    }

    // A long link is the prefix plus the parameters in their fixed order
    @Test
    public void buildLinkAppendsParametersToThePrefix() throws Exception {
        JSONObject json = new JSONObject()
            .put("uri_prefix", "https://applinks.example/share")
            .put("parameters", new JSONObject()
                .put("android_package_name", "com.note.stopwatch")
                .put("deeplink", "https://example.com/video/42"));
        // The expected order puts deeplink before android_package_name, the reverse of the JSON
        // insertion order, so the order comes from buildLink. The deep link is URL-encoded, so ':'
        // becomes %3A and '/' becomes %2F.
        assertEquals("https://applinks.example/share?deeplink=https%3A%2F%2Fexample.com%2Fvideo%2F42"
                + "&android_package_name=com.note.stopwatch",
            impl.buildLink(json).toString());
    }

    // A link handed over in the V1 extra resolves to its deep link and click time
    @Test
    public void v1ExtraDataResolvesToItsDeepLink() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent().putExtra("com.huawei.agc.links.AGC_LINK_DATA",
            "{\"deepLink\":\"https://example.com/show/7\",\"clickTimestamp\":1234}");
        Task<ResolvedLinkData> task = impl.getAppLinking(activity, intent);
        // The task may complete off the test thread, so it is polled every 10 ms for at most 5 s.
        // On timeout the isSuccessful assertion fails.
        long end = System.currentTimeMillis() + 5000;
        while (!task.isComplete() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(task.isSuccessful());
        assertEquals("https://example.com/show/7", task.getResult().getDeepLink().toString());
        assertEquals(1234L, task.getResult().getClickTimestamp());
    }

    // The helper puts the text on the clipboard
    @Test
    public void copyToClipboardSetsThePrimaryClip() {
        app.deviceinfo.clipboard.ClipboardHelperKt.copyToClipboard(context, "Device id", "abc-123");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Reading the text back through ClipboardReader checks that the app's reader sees what the
        // helper wrote.
        assertEquals("abc-123", new ClipboardReader().getClipboardText(context));
    }

    // A short link is made by the app-linking server (the backend stand-in)
    @Test
    public void shortLinkComesFromTheServer() throws Exception {
        try (stubs.backend.BackendServer server = stubs.backend.BackendServer.start()) {
            // baseUrl is static, so the service now sends its requests to this local server, and
            // the value stays set after the test ends.
            AppLinkingService.baseUrl = server.baseUrl();
            Task<com.huawei.agconnect.applinking.ShortAppLinking> task = impl.createShortLink(new JSONObject()
                .put("long_app_linking", "https://applinks.example/share?deeplink=https%3A%2F%2Fexample.com%2Fvideo%2F42"));
            // Polls at most 100 times at 50 ms intervals, about 5 s in all.
            for (int i = 0; i < 100 && !task.isComplete(); i++) {
                Thread.sleep(50);
            }
            assertTrue(task.isSuccessful());
            assertTrue(task.getResult().getShortUrl().toString().startsWith(server.baseUrl() + "/l/"));
            // The server records each request as method and path, so this shows the short link
            // came from a POST to the short-link endpoint.
            assertTrue(server.requests().contains("POST /applinking/v1/link/short"));
        }
    }
}
