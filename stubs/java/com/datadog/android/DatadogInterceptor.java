package com.datadog.android;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stand-in for the Datadog SDK's OkHttp interceptor (the SDK is not served here and its service is
 * a hosted monitoring backend): requests pass through untraced.
 */
public class DatadogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
