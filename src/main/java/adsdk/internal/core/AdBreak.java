package adsdk.internal.core;

import com.velmenix.pulse.AdRequestSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad break as the scheduler hands it to the session: the ads of the matched breaks, played
 * one after another. Ads that are not ready yet get a third-party loader, started when the break
 * starts; the break ends (SessionListener.onAdBreakEnd) after its last ad finishes.
 */
public class AdBreak implements SessionConfig, com.velmenix.pulse.PlayerState {

    /**
     * Told when the break has played all of its ads.
     */
    public interface SessionListener extends Listener {
        void onAdBreakEnd();
    }

    /**
     * The session playing the break; ManagedAd reaches it through this field.
     */
    public interface Listener {
    }

    public com.velmenix.pulse.Pulse context;
    public List<com.velmenix.pulse.Ad> ads;
    public AdRequestSettings.AdBreakType breakType;
    public SessionListener session;
    public Listener listener;
    public List<ThirdPartyAdLoader> loaders = new ArrayList<ThirdPartyAdLoader>();
    /**
     * Loaders of the ads after the one playing, in play order.
     */
    public List<ThirdPartyAdLoader> thirdPartyAds = new ArrayList<ThirdPartyAdLoader>();
    public ManagedAd managedAd;
    public int index = -1;

    public AdBreak(com.velmenix.pulse.Pulse context, List<com.velmenix.pulse.Ad> ads) {
        this.context = context;
        this.ads = ads;
        com.velmenix.pulse.AdRequester requester = com.velmenix.pulse.Pulse.SingletonHolder.instance.request;
        for (com.velmenix.pulse.Ad ad : ads) {
            if (!ad.ready && requester != null) {
                loaders.add(new ThirdPartyAdLoader(ad, requester));
            }
        }
    }

    /**
     * The break's type (preroll, midroll, postroll).
     */
    @Override
    public AdRequestSettings.AdBreakType getState() {
        return breakType;
    }

    /**
     * The ads of the break not yet started: all of them before the break starts.
     */
    @Override
    public int getPosition() {
        return ads.size() - (index + 1);
    }

    /**
     * The number of ads in the break.
     */
    @Override
    public int getDuration() {
        return ads.size();
    }

    /**
     * Hands the break back unplayed: its remaining ads are dropped and the session ends the break.
     */
    @Override
    public void release() {
        this.index = this.ads.size();
        this.thirdPartyAds.clear();
        if (this.session != null) {
            this.session.onAdBreakEnd();
        }
    }

    public void startBreak() {
        this.listener = this.session;
        playNext();
    }

    /**
     * Called by the playing ad when it is done; the next ad starts, or the break ends.
     */
    public void finish() {
        this.managedAd = null;
        playNext();
    }

    public final void playNext() {
        this.index++;
        if (this.index >= this.ads.size()) {
            this.thirdPartyAds.clear();
            if (this.session != null) {
                this.session.onAdBreakEnd();
            }
            return;
        }
        com.velmenix.pulse.Ad ad = this.ads.get(this.index);
        this.thirdPartyAds.clear();
        for (ThirdPartyAdLoader loader : this.loaders) {
            if (this.ads.indexOf(loader.ad) > this.index) {
                this.thirdPartyAds.add(loader);
            }
        }
        this.managedAd = new ManagedAd(this.context, ad);
        this.managedAd.parentAd = this;
        this.managedAd.startAdPlayback();
    }
}
