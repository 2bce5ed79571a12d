/*
 * Assembles a new Connect login manager on every call from the app's endpoint config. It combines
 * a Retrofit auth service on the config's web URL, a user session built on the context, and a
 * credentials client on the same config.
 */
package com.seltetor.now.android;

import android.content.Context;

import com.seltetor.now.android.auth.EndpointConfig;
import com.seltetor.now.android.common.app.AppSingletons;
import com.seltetor.now.android.utils.ConnectLiteAuthManager;
import com.velraro.android.connectlitecontrols.data.ConnectCredentialsClient;
import com.velraro.android.connectlitecontrols.data.EnvironmentHolder;
import com.velraro.android.connectlitecontrols.domain.ConnectAuthRestService;
import com.velraro.android.connectlitecontrols.domain.SharedPreferencesUserSession;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the Connect login client: the stored user session, the credential check and the token
 * refresh service, all on the app config's web URL.
 */
public final class ConnectServiceProvider {

    private ConnectServiceProvider() {
    }

    public static ConnectLiteAuthManager getConnectService(Context context) {
        EndpointConfig config = AppSingletons.getStore().getConfig();
        // The config is handed to EnvironmentHolder only while it holds none, so an environment
        // already held is left as it is.
        if (EnvironmentHolder.getEnvironment() == null) {
            EnvironmentHolder.setEnvironment(config);
        }
        // Retrofit requires its base URL to end in '/', hence the appended slash. A new
        // OkHttpClient is made on each call, with Jackson for bodies and RxJava 2 call types.
        ConnectAuthRestService authService = new Retrofit.Builder()
                .client(new OkHttpClient())
                .baseUrl(config.getWebUrl() + "/")
                .addConverterFactory(JacksonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ConnectAuthRestService.class);
        return new ConnectLiteAuthManager(new SharedPreferencesUserSession(context),
                new ConnectCredentialsClient(config), authService);
    }
}
