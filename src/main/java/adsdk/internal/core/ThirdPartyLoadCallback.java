package adsdk.internal.core;

/**
 * Waits for the break's next third-party ad: once it has loaded, the session proceeds.
 */
public class ThirdPartyLoadCallback implements ThirdPartyAdLoader.AdReadyListener {
    public final AdBreak adBreak;

    public ThirdPartyLoadCallback(AdBreak adBreak) {
        this.adBreak = adBreak;
    }

    @Override
    public void onAdReady(com.velmenix.pulse.Ad ad) {
        AdBreak.Listener listener = this.adBreak.listener;
        if (listener != null) {
            ((ContentAdSession) listener).proceed();
        }
    }
}
