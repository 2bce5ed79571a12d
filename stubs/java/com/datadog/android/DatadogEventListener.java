package com.datadog.android;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Stand-in for the Datadog SDK's OkHttp event listener (the SDK is not served here and its service
 * is a hosted monitoring backend): calls are not timed or reported.
 */
public class DatadogEventListener extends EventListener {

    /** Makes one listener per call, as OkHttp asks. */
    public static class Factory implements EventListener.Factory {

        @Override
        public EventListener create(Call call) {
            return new DatadogEventListener();
        }
    }
}
