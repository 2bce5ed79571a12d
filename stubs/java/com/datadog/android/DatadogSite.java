package com.datadog.android;

/** Stand-in for the Datadog SDK's data-centre sites (see Datadog). */
public enum DatadogSite {
    US1, US3, US5, EU1, US1_FED
}
