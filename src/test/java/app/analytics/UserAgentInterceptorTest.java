/*
 * Sends one request through the app's OkHttpClient to the stub backend and records the User-Agent
 * header as it leaves. The capturing interceptor is added last to a copy of the client, so it runs
 * after the interceptors the client already has and sees the header as sent.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import app.network.di.NetworkModule;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.backend.BackendServer;

/** The app's HTTP client names the app, the device and the app's version in its User-Agent. */
@RunWith(RobolectricTestRunner.class)
public class UserAgentInterceptorTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void theUserAgentCarriesTheDeviceAndTheVersionBeforeItsSuffix() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package's versionName is set to 5.1.2-beta. The header is expected to end in 5.1.2,
        // with everything from the hyphen dropped.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.1.2-beta";
        AtomicReference<String> sent = new AtomicReference<>();

        try (Response ignored = NetworkModule.INSTANCE.provideOkHttpClient().newBuilder()
                .addNetworkInterceptor(chain -> {
                    sent.set(chain.request().header("User-Agent"));
                    // proceed must be called so the request still goes out and a Response exists
                    // for the try block to close.
                    return chain.proceed(chain.request());
                }).build()
                .newCall(new Request.Builder().url(server.baseUrl() + "/godzilla.json").build()).execute()) {
            // The expected order is a fixed leading token, then brand, model, OS release and
            // security level, then the app token with the trimmed version.
            assertEquals("4.9.0 brand-" + Build.MANUFACTURER + " model-" + Build.MODEL + " os-" + Build.VERSION.RELEASE
                    + " sl-" + com.seltetor.now.android.common.ErrorReport.getInstance().getSecurityLevel()
                    + " example-app-android-5.1.2", sent.get());
        }
    }
}
