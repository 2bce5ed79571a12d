/*
 * Declares the navigation operations screens call: section and screen launches, playback entry
 * points, login and profile flows, and builders that hand back an Intent, PendingIntent or back
 * stack for the caller to start. The play methods report a boolean result.
 */
package com.seltetor.now.android.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.seltetor.now.android.common.ClassHolder;
import com.seltetor.now.android.api.AnalyticsListener.RequestParamsBuilder;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.model.pageBuilder.CardItem;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import java.util.List;

import org.threeten.bp.Duration;

public interface Navigator extends ClassHolder {

    boolean playChannel(ChannelItem channel, RequestParamsBuilder contentDiscover, AdRequestModel adsRequest);

    void editProfile(Profile profile, int updateIndex);

    void openSelfService();

    boolean playCard(CardItem cardItem, RequestParamsBuilder contentDiscover);

    void openRemoteConfig();

    void openProfileSelection(int updateIndex);

    /**
     * A null requestCode starts the screen without expecting a result.
     */
    void openFirstTimeNoData(Activity from, Integer requestCode);

    void openWatchlist(String section);

    void openDownloads();

    Intent createTvGuideItemIntent(String eventId);

    /**
     * section is a label such as "HOME", not a raw genre id.
     */
    void openSection(String section);

    /**
     * Returns a back stack ending at destinationClass; bundle carries the ids that destination
     * needs.
     */
    androidx.core.app.TaskStackBuilder buildDeepLinkStack(Class<?> destinationClass, Bundle bundle);

    void dialNumber(String number);

    void openChannel(String channelId);

    /**
     * In NavigationRouter, phones ignore cdate and relatedVideos and only TVs pass them on.
     */
    boolean playVideo(VideoMetadata metadata, RequestParamsBuilder contentDiscover, AdRequestModel adRequest, Duration cdate, List<VideoMetadata> relatedVideos);

    boolean playEditorialItem(EditorialItem editorial, RequestParamsBuilder contentDiscover);

    boolean playRealmItem(Channel realmData, RequestParamsBuilder contentDiscover, AdRequestModel adsRequest);

    void openLogin(Activity from);

    void openShowPages(String videoId, String channelId, boolean kids, RequestParamsBuilder contentDiscover);

    void openPlayer(VideoMetadata metadata, RequestParamsBuilder contentDiscover, AdRequestModel adRequest, List<VideoMetadata> relatedVideos);

    void openVideoDetail(Card card, RequestParamsBuilder contentDiscover);

    void openShowmax();

    Class getSplashClass();

    void openChannelsGrid(String id, String label);

    void startCastPlayer();

    void openVideoPrefetch(String videoId, boolean isTryThisVerlayBitrate);

    /**
     * Returns a PendingIntent keyed by videoId rather than starting anything.
     */
    PendingIntent buildShowPagesPendingIntent(String videoId);

    void openTvGuideItem(String channelId, EpgEvent event, String programId);

    void openDefaultProfileSelection(Activity from);

    Intent createVideoDetailIntent(String videoId, String action, String title, String shareUrl);
}
