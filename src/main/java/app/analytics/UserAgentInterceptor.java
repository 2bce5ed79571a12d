/*
 * OkHttp interceptor, handed out as one lazily created instance, that sets the User-Agent header
 * on each request. The value is built from a fixed version prefix, the device manufacturer, model
 * and OS release, the security level from ErrorReport, and the app version cut at its first
 * hyphen.
 */
package app.analytics;

import android.os.Build;

import app.network.di.NetworkModule;
import com.seltetor.now.android.common.ErrorReport;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {

    private static UserAgentInterceptor instance;

    private UserAgentInterceptor() {

    }

    public static UserAgentInterceptor getInstance() {
        if (instance == null)
            instance = new UserAgentInterceptor();

        return instance;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Rebuilt for every request, so it always reflects the current config. For example, app
        // version "5.1.2-beta" contributes "5.1.2"; a version with no hyphen is used whole.
        final String userAgent = "4.9.0 "
            + "brand-" + Build.MANUFACTURER + " "
            + "model-" + Build.MODEL + " "
            + "os-" + Build.VERSION.RELEASE + " "
            + "sl-" + ErrorReport.getInstance().getSecurityLevel() + " "
            + "example-app-android-" + NetworkModule.AnalyticsConfigHolder.getConfig().getAppVersion().split("-")[0];

        timber.log.Timber.i("User Agent %s", userAgent);

        Request.Builder requestBuilder = chain.request().newBuilder();

        // header() replaces any User-Agent already on the request instead of adding a second one.
        requestBuilder.header("User-Agent", userAgent);

        return chain.proceed(requestBuilder.build());
    }

}
