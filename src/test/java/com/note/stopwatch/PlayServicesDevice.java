package com.note.stopwatch;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device with Google Play services for the tests (Robolectric has none): the availability check
 * answers {@link #status}, SUCCESS unless a test sets another code.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesDevice {

    public static int status = 0;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
