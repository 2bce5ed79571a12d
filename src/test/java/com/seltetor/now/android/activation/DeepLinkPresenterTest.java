/*
 * Checks that DeepLinkPresenter turns each submitted link into one view call chosen by its path.
 * The view is a dynamic proxy that records each call as the method name, a space and its first
 * argument, so the list shows both the routing and its order. A backend is started and its address
 * set as app.server before each test, and both are undone after it.
 */
package com.seltetor.now.android.activation;

import static org.junit.Assert.assertEquals;

import com.seltetor.now.android.AppComponents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** A web link in the app is routed by its path: web views cancel, welcome and sign-up show the code. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkPresenterTest {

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
    public void linksAreRoutedByPath() {
        List<String> calls = new ArrayList<>();
        DeepLinkPresenter presenter = new DeepLinkPresenter(RuntimeEnvironment.getApplication(), AppComponents.getAppManager().getSessionManager());
        // Calls without arguments are recorded with nothing after the space, which is why
        // showCancelled appears below as "showCancelled " with a trailing space.
        presenter.attachView((ActivationView) Proxy.newProxyInstance(ActivationView.class.getClassLoader(), new Class<?>[] {ActivationView.class},
                (proxy, method, args) -> calls.add(method.getName() + " " + (args == null ? "" : args[0]))));
        presenter.submit("https://h/api/welcome");
        presenter.submit("https://h/api/webview/welcome");
        presenter.submit("https://h/api/website/signup");
        presenter.submit("https://h/api/download-app");
        // Only the webview link is cancelled. The welcome, website/signup and download-app links
        // each give showCode with the whole link as its argument.
        assertEquals(List.of("showCode https://h/api/welcome", "showCancelled ", "showCode https://h/api/website/signup",
                "showCode https://h/api/download-app"), calls);
    }
}
