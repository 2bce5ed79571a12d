/*
 * Holds one process-wide EndpointConfig in a static field; getEnvironment returns null until
 * setEnvironment has been called.
 */
package com.velraro.android.connectlitecontrols.data;

import com.seltetor.now.android.auth.EndpointConfig;

public class EnvironmentHolder {
    private static EndpointConfig environment;

    public static EndpointConfig getEnvironment() {
        return environment;
    }

    public static void setEnvironment(EndpointConfig environment) {
        EnvironmentHolder.environment = environment;
    }
}
