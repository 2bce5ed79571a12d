package com.datadog.android.core.configuration;

/** Stand-in for the Datadog SDK's client credentials (see com.datadog.android.Datadog). */
public final class Credentials {

    public Credentials(String clientToken, String envName, String variant, String rumApplicationId,
                       String serviceName) {
    }
}
