package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK's interstitial ads (com.startapp:inapp-sdk, an ad service that
 * is not had here): the screens ask for an ad when they pause or go back; no ad is shown.
 */
public class StartAppAd {

    /** Would show an interstitial ad over the given screen; shows nothing. */
    public static void showAd(Context context) {
    }

    /** Would show an ad when the user leaves the given screen with Back; shows nothing. */
    public static void onBackPressed(Context context) {
    }
}
