package app.analytics;

import android.os.Build;

import app.network.di.NetworkModule;
import com.seltetor.now.android.common.ErrorReport;
import i.b0;
import i.d0;
import i.w;

import java.io.IOException;

public class UserAgentInterceptor implements w {

    private static UserAgentInterceptor instance;

    private UserAgentInterceptor() {

    }

    public static UserAgentInterceptor getInstance() {
        if (instance == null)
            instance = new UserAgentInterceptor();

        return instance;
    }

    @Override
    public d0 intercept(w.a chain) throws IOException {
        // Rebuilt on every request. The app version is cut at its first hyphen, so "1.2.3-debug"
        // sends "example-app-android-1.2.3".
        final String userAgent = "4.9.0 "
            + "brand-" + Build.MANUFACTURER + " "
            + "model-" + Build.MODEL + " "
            + "os-" + Build.VERSION.RELEASE + " "
            + "sl-" + ErrorReport.getInstance().getSecurityLevel() + " "
            + "example-app-android-" + NetworkModule.AnalyticsConfigHolder.getConfig().getAppVersion().split("-")[0];

        timber.log.Timber.i("User Agent %s", userAgent);

        b0.a requestBuilder = chain.request().i();

        requestBuilder.f("User-Agent", userAgent);

        return chain.a(requestBuilder.b());
    }

}
