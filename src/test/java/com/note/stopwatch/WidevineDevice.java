package com.note.stopwatch;

import android.media.MediaDrm;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device with Widevine for the tests (Robolectric has no MediaDrm of its own): each MediaDrm
 * property reads back as a fixed id made from its name.
 */
@Implements(MediaDrm.class)
public class WidevineDevice {

    @Implementation
    protected void __constructor__(UUID uuid) {
    }

    @Implementation
    protected byte[] getPropertyByteArray(String propertyName) {
        return ("test-device:" + propertyName).getBytes(StandardCharsets.UTF_8);
    }

    /** The player's DRM session manager listens for key events; this device sends none. */
    @Implementation
    protected void setOnEventListener(MediaDrm.OnEventListener listener) {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void release() {
    }
}
