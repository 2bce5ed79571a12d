/*
 * Turns navigation requests into Activity launches, returned Intents, back stacks and a
 * PendingIntent, choosing the leanback or mobile screen per call. Section routing relies on the
 * menu repository's genres: an id counts only if a genre carries it, and is then mapped by
 * normalizeSection to an upper-case label such as "HOME" that resolveActivityClass and openSection
 * switch on, with "HOME" as the fallback. Every play* method converts its input to VideoMetadata
 * with the mapper and funnels into playVideo. Deep links get a synthetic back stack of default
 * section, destination section and destination. The mapper and repository are fixed at
 * construction, while device and config flags are read on each call.
 */
package com.seltetor.now.android.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.common.events.EventBus2;
import com.seltetor.now.android.api.ChannelGenreRepository;
import com.seltetor.now.android.api.VideoMetadataMapper;
import com.seltetor.now.android.api.AnalyticsListener.RequestParamsBuilder;
import com.seltetor.now.android.channel.ChannelEventHolder;
import com.seltetor.now.android.model.adsModel.AdRequestModel;
import com.seltetor.now.android.model.pageBuilder.CardItem;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.EpgEvent;
import com.seltetor.now.android.ui.leanback.LeanbackWebActivity;
import com.seltetor.now.android.ui.leanback.authentication.LoginActivity;
import com.seltetor.now.android.ui.leanback.catchup.VideoDetailActivity;
import com.seltetor.now.android.ui.leanback.player.TvPlayerActivity;
import com.seltetor.now.android.ui.leanback.profiles.ProfileEditActivity;
import com.seltetor.now.android.ui.leanback.profiles.ProfileSelectionActivity;
import com.seltetor.now.android.ui.livetv.ChannelPrefetchActivity;
import com.seltetor.now.android.ui.mobile.MainActivity;
import com.seltetor.now.android.ui.mobile.cast.ExpandedControlsActivity;
import com.seltetor.now.android.ui.mobile.catchup.CatchUpActivity;
import com.seltetor.now.android.ui.mobile.catchup.showpages.ShowPagesActivity;
import com.seltetor.now.android.ui.mobile.channels.ChannelsUIGridActivity;
import com.seltetor.now.android.ui.mobile.downloads.DownloadsActivity;
import com.seltetor.now.android.ui.mobile.godzilla.GodzillaActivity;
import com.seltetor.now.android.ui.mobile.kids.KidsActivity;
import com.seltetor.now.android.ui.mobile.kids.KidsVideoDetailActivity;
import com.seltetor.now.android.ui.mobile.livetv.ChannelsActivity;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.mobile.navigation.MoreActivity;
import com.seltetor.now.android.ui.mobile.player.LiveTvPlayerActivity;
import com.seltetor.now.android.ui.mobile.player.PlayerActivity;
import com.seltetor.now.android.ui.mobile.player.VideoPrefetchActivity;
import com.seltetor.now.android.ui.mobile.selfservice.SelfServiceActivity;
import com.seltetor.now.android.ui.mobile.selfservice2.SelfServiceDialog;
import com.seltetor.now.android.ui.mobile.settings.SettingsActivity;
import com.seltetor.now.android.ui.mobile.showmax.ShowmaxActivity;
import com.seltetor.now.android.ui.mobile.tvguide.TvGuideGridActivity;
import com.seltetor.now.android.ui.mobile.tvguide.TvGuideItemDetailActivity;
import com.seltetor.now.android.ui.mobile.tvguide.TvGuideListActivity;
import com.seltetor.now.android.ui.mobile.watchlist.WatchlistActivity;
import com.seltetor.now.android.ui.remoteconfig.RemoteConfigActivity;
import com.seltetor.now.android.ui.splash.FirstTimeNoDataActivity;
import com.seltetor.now.android.ui.splash.SplashActivity;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.note.stopwatch.R;

import app.channel.model.ChannelMetadata;
import app.network.di.NetworkModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.Duration;

/**
 * Routes navigation requests to screens, picking leanback screens when deviceInfoService reports a
 * TV (isAndroidTv) and mobile screens otherwise. editProfile, openProfileSelection and openVideoDetail cast
 * context to Activity, so they need an Activity context.
 */
public class NavigationRouter implements Navigator {
    /**
     * Every launch is built on this context unless the caller passes its own Activity;
     * buildDeepLinkStack makes a helper router on the application context.
     */
    private final Context context;
    /**
     * Supplies the genre list that decides which section ids are known and visible; it is read on
     * every lookup, not cached here.
     */
    private final ChannelGenreRepository navigationRepository;
    /**
     * Queried on each call, so the TV or phone choice is made per launch rather than fixed when
     * the router is built.
     */
    private final DeviceInfoServiceApi deviceInfoService;
    /**
     * May be null, as in the router buildDeepLinkStack creates; showSelfServiceDialog then skips
     * the dialog branch.
     */
    private final FragmentManager fragmentManager;
    private final VideoMetadataMapper videoMetadataMapper;
    /**
     * Source of the mapper and menu repository, fetched from AppComponents.getAppManager() in the
     * constructor.
     */
    private ServiceModule appComponent;

    /**
     * Fetches the mapper and menu repository once, so later changes to the app component do not
     * reach an existing router.
     */
    public NavigationRouter(Context context, DeviceInfoServiceApi deviceInfoService, FragmentManager fragmentManager) {
        this.context = context;
        this.deviceInfoService = deviceInfoService;
        this.appComponent = AppComponents.getAppManager();
        videoMetadataMapper = appComponent.getVideoMetadataMapper();
        navigationRepository = appComponent.createMenuRepository();
        this.fragmentManager = fragmentManager;
    }

    /**
     * Maps a raw section id to a screen class and never returns null, because resolveSection
     * always yields a label. Labels without a case here, such as "MORE" or "MYLIST", fall to
     * MainActivity. Example: an id present in the genres whose label is "TVGUIDE" gives
     * TvGuideGridActivity when getTvGuideLayout() is 0 and TvGuideListActivity for any other
     * value.
     */
    private Class<?> resolveActivityClass(String section) {
        switch (resolveSection(section)) {
            case "HOME":
                return MainActivity.class;
            case "LIVE TV":
                return ChannelsActivity.class;
            case "TVGUIDE":
                if (NetworkModule.AnalyticsConfigHolder.getAppConfig().getTvGuideLayout() == (0)) {
                    return TvGuideGridActivity.class;
                } else {
                    return TvGuideListActivity.class;
                }
            case "CATCHUP":
                return CatchUpActivity.class;
            case "KIDS":
                return KidsActivity.class;
            case "DOWNLOADS":
                return DownloadsActivity.class;
            case "MYDSTV":
                return SelfServiceActivity.class;
            case "SHOWMAX":
                return ShowmaxActivity.class;
            case "SETTINGS":
                return SettingsActivity.class;
            case "SUPERSPORT":
            default:
                return MainActivity.class;
        }
    }

    /**
     * Accepts the id only if some genre has an equal id, compared with equalsNullSafe; otherwise,
     * including an empty genre list, the result is "HOME". The result is never null, which the
     * string switch in resolveActivityClass depends on.
     */
    private String resolveSection(String section) {
        for (ChannelMetadata item : navigationRepository.getGenres()) {
            if (StringUtils.equalsNullSafe(item.getId(), section)) {
                return normalizeSection(section);
            }
        }
        return "HOME";
    }

    /**
     * Keeps only the fixed TV set of ids, in input order, using a case-sensitive match. It
     * returns a new list and leaves the input unchanged.
     */
    private List<ChannelMetadata> filterPrimaryItems(List<ChannelMetadata> navigationItems) {
        List<ChannelMetadata> topItems = new ArrayList<>();
        topItems.clear();
        for (ChannelMetadata channelMetadata : navigationItems) {
            String id = channelMetadata.getId();
            // Items must have a non-null id here, since equals is called on it.
            if (id.equals("home") || id.equals("livetv") || id.equals("catchup") || id.equals("mylist") || id.equals("settings")) {
                topItems.add(channelMetadata);
            }
        }
        return topItems;
    }

    /**
     * Converts an id to the label the switches use; an id that NavigationItems has no label for
     * becomes "HOME".
     */
    private String normalizeSection(String section) {
        String normalized = NavigationItems.getLabel(section);
        return normalized == null ? "HOME" : normalized;
    }

    /**
     * Filters the repository's genres by isVisible, keeping their order; an empty or all-hidden
     * list gives an empty result, which getDefaultSectionId turns into null.
     */
    private List<ChannelMetadata> getVisibleItems() {
        List<ChannelMetadata> sections = navigationRepository.getGenres();
        List<ChannelMetadata> visibleItems = new ArrayList<>();
        visibleItems.clear();

        for (ChannelMetadata item : sections) {
            if (item.isVisible()) {
                visibleItems.add(item);
            }
        }
        return visibleItems;
    }

    /**
     * Maps the channel to VideoMetadata and delegates to playVideo with Duration.ZERO as cdate and
     * null related videos, so the result is whatever playVideo returns.
     */
    @Override
    public boolean playChannel(ChannelItem channel,
                               RequestParamsBuilder contentDiscover,
                               AdRequestModel adsRequest) {
        VideoMetadata metadata = videoMetadataMapper.toChannelMetadata(channel);
        return playVideo(metadata, contentDiscover, adsRequest, Duration.ZERO, null);
    }

    @Override
    public void editProfile(Profile profile, int updateIndex) {
        // Both branches start the profile editor for a result with the same index; only the screen
        // class differs by device.
        if (deviceInfoService.isAndroidTv()) {
            ProfileEditActivity.startForResult((Activity) context, profile, updateIndex);
        } else {
            com.seltetor.now.android.ui.mobile.profiles.ProfileEditActivity.startForResult((Activity) context, profile, updateIndex);
        }
    }

    @Override
    public void openSelfService() {
        // With the external flag on, showSelfServiceDialog chooses between a dialog, the installed
        // app and its store page; otherwise the in-app self-service screen opens.
        if (NetworkModule.AnalyticsConfigHolder.getAppConfig().isExternalSelfServiceEnabled()) {
            showSelfServiceDialog();
        } else {
            SelfServiceActivity.start(context);
        }
    }

    @Override
    public boolean playCard(CardItem cardItem, RequestParamsBuilder contentDiscover) {
        VideoMetadata metadata = videoMetadataMapper.toCardMetadata(cardItem);
        return playVideo(metadata, contentDiscover, cardItem.getAdRequest(), Duration.ZERO, null);
    }

    @Override
    public Class getPrimaryClass() {
        // Returns the same class on every device.
        return ChannelsActivity.class;
    }

    @Override
    public void openRemoteConfig() {
        RemoteConfigActivity.start(context);
    }

    /**
     * The first visible item wins, after TV filtering, and "HOME" is used when none remain.
     * The TV check here reads NetworkModule's device info service, not the injected one.
     */
    public String getDefaultSection() {
        // Example: on a phone with visible genres "catchup" then "home", the id "catchup" wins and
        // normalizeSection turns it into its label.
        String id = getDefaultSectionId();
        return id == null ? "HOME" : normalizeSection(id);
    }

    /** The first visible item's id, after TV filtering; null when none remain. */
    private String getDefaultSectionId() {
        List<ChannelMetadata> visible = getVisibleItems();
        if (NetworkModule.AnalyticsConfigHolder.getDeviceInfoService().isAndroidTv()) {
            visible = filterPrimaryItems(visible);
        }
        return visible.isEmpty() ? null : visible.get(0).getId();
    }

    /**
     * Starts from the given Activity, while the intent itself is built on the stored context.
     */
    public void openGodzilla(Activity from) {
        from.startActivity(new Intent(context, GodzillaActivity.class));
    }

    public void openHome() {
        // Computed before the device check; the TV branch uses it only when web login is off.
        final String defaultSection = getDefaultSection();
        // TVs open the web activity when web login is enabled and the leanback main screen
        // otherwise. Phones open the default section directly.
        if (deviceInfoService.isAndroidTv()) {
            if (NetworkModule.AnalyticsConfigHolder.getAppConfig().isWebLoginEnabled()) {
                LeanbackWebActivity.launch(context);
            } else {
                com.seltetor.now.android.ui.leanback.MainActivity.launch(context, defaultSection);
            }
        } else {
            openSection(defaultSection);
        }
    }

    public void showSelfServiceDialog() {
        boolean dashWebViewEnabled = NetworkModule.AnalyticsConfigHolder.getAppConfig().isDashWebViewEnabled();
        // Checked up front because the dialog is told whether the app is installed as well.
        boolean selfServiceInstalled = FileUtils.isPackageInstalled(context, "com.multichoice.dstvselfservice");
        // A null fragmentManager skips the dialog even when the flag is on; the installed app is
        // then opened, or else its store listing.
        if (dashWebViewEnabled && fragmentManager != null) {
            SelfServiceDialog.show(fragmentManager, selfServiceInstalled);
        } else if (selfServiceInstalled) {
            AppLauncherUtils.launchApp(context, "com.multichoice.dstvselfservice");
        } else {
            AppLauncherUtils.openPlayStore("com.multichoice.dstvselfservice", context);
        }
    }

    public void openSuperSport() {
        final PackageManager packageManager = context.getPackageManager();
        // The target package name comes from a string resource, so the same name is used for
        // launching and for the store fallback.
        String packageName = context.getString(R.string.supersport_app_link);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which sends the user to the store listing instead.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
        } else {
            AppLauncherUtils.openPlayStore(packageName, context);
        }
    }

    @Override
    public void openProfileSelection(int updateIndex) {
        // The TV screen is started for a result while the mobile screen uses plain start with the
        // same index; context must be an Activity in both cases.
        if (deviceInfoService.isAndroidTv()) {
            ProfileSelectionActivity.startForResult((Activity) context, updateIndex);
        } else {
            com.seltetor.now.android.ui.mobile.profiles.ProfileSelectionActivity.start((Activity) context, updateIndex);
        }
    }

    @Override
    public void openFirstTimeNoData(Activity from, Integer requestCode) {
        Intent intent = new Intent(context, FirstTimeNoDataActivity.class);
        // A null requestCode starts the screen without expecting a result, so from receives no
        // onActivityResult for it.
        if (requestCode != null) {
            from.startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }
    @Override
    public void openWatchlist(String from) {
        // from is forwarded as the referrer, not as a section name.
        WatchlistActivity.startWithReferrer(context, from);
    }
    @Override
    public void openDownloads() {
        Intent intent = new Intent(context, DownloadsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public Intent createTvGuideItemIntent(String eventId) {
        // Builds the intent without starting it; only event_id is set, unlike openTvGuideItem,
        // which also sets main_content_id.
        Intent intent = new Intent(context, TvGuideItemDetailActivity.class);
        intent.putExtra("event_id",
                eventId);
        return intent;
    }

    @Override
    public void openSection(String section) {
        // Expects a label as produced by normalizeSection or getDefaultSection, not a raw id. A
        // null section throws NullPointerException from the string switch, and labels without a
        // case, or "NOTIFICATIONS", start nothing.
        switch (section) {
            case "HOME":
                MainActivity.start(context);
                break;
            case "LIVE TV":
                ChannelsActivity.start(context);
                break;
            case "TVGUIDE":
                // Same layout rule as resolveActivityClass: 0 selects the grid screen, any other
                // value the list screen.
                if (NetworkModule.AnalyticsConfigHolder.getAppConfig().getTvGuideLayout() == (0)) {
                    TvGuideGridActivity.start(context);
                } else {
                    TvGuideListActivity.start(context);
                }
                break;
            case "CATCHUP":
                CatchUpActivity.start(context);
                break;
            case "KIDS":
                KidsActivity.startKidsActivity(context);
                break;
            case "DOWNLOADS":
                DownloadsActivity.start(context);
                break;
            case "MYDSTV":
                // Goes through openSelfService so the external self-service flag is honoured here
                // too.
                openSelfService();
                break;
            case "MORE":
                MoreActivity.start(context);
                break;
            case "SHOWMAX":
                openShowmax();
                break;
            case "MYLIST":
                WatchlistActivity.start(context);
                break;
            case "SETTINGS":
                SettingsActivity.launch(context);
                break;
            case "NOTIFICATIONS":
                /*no-op*/
                break;
            case "SUPERSPORT":
                openSuperSport();
                break;
        }
    }

    @Override
    public androidx.core.app.TaskStackBuilder buildDeepLinkStack(Class<?> destinationClass, Bundle bundle) {
        // Returns the builder without starting it. bundle must be non-null for the live player,
        // video prefetch and watchlist destinations, which read their ids from it.
        Intent destinationIntent = new Intent(context, destinationClass);
        destinationIntent.setAction("deep_link_complex");
        // Live player links are rerouted to ChannelPrefetchActivity with the channel id, and
        // destinationClass is reassigned so the section check below picks "livetv".
        if ((destinationClass.equals(LiveTvPlayerActivity.class))) {
            String channelId = bundle.getString("channel_id");
            destinationIntent = new Intent(context, ChannelPrefetchActivity.class);
            destinationIntent.putExtra("channel_id", channelId);
            destinationIntent.setAction("deep_link_complex");
            destinationClass = ChannelPrefetchActivity.class;
        } else if ((destinationClass.equals(VideoPrefetchActivity.class))) {
            // Video links keep their class but carry the video id and is_deep_link_flag.
            String videoId = bundle.getString("video_id");
            destinationIntent = new Intent(context, destinationClass);
            destinationIntent.putExtra("video_id", videoId);
            destinationIntent.putExtra("is_deep_link_flag", true);
            destinationIntent.setAction("deep_link_complex");
        } else if ((destinationClass.equals(WatchlistActivity.class))) {
            String seriesId = bundle.getString("series_id");
            String movieId = bundle.getString("movie_id");
            // Empty ids are not copied. The action match ignores case, and any value other than
            // add or remove sets neither watchlist flag.
            if (!StringUtils.isEmpty(seriesId)) {
                destinationIntent.putExtra("series_id", seriesId);
            }
            if (!StringUtils.isEmpty(movieId)) {
                destinationIntent.putExtra("movie_id", movieId);
            }
            String action = bundle.getString("watchlist_action");
            if (!StringUtils.isEmpty(action) && action.equalsIgnoreCase("add")) {
                destinationIntent.putExtra("arg_add_to_watchlist", true);
            }
            if (!StringUtils.isEmpty(action) && action.equalsIgnoreCase("remove")) {
                destinationIntent.putExtra("arg_remove_from_watchlist", true);
            }
            destinationIntent.putExtra("is_deep_link_flag", true);
            destinationIntent.putExtra("arg_referrer", "Deep Link");
            destinationIntent.setAction("deep_link_complex");
        } else if ((destinationClass.equals(MoreActivity.class))) {
            destinationIntent.putExtra("is_deep_link_flag", true);
            destinationIntent.setAction("deep_link_complex");
        }

        // Only channel prefetch, the two tv guide screens, show pages and video prefetch map to a
        // section id; any other destination passes null to resolveActivityClass.
        String sectionValue = null;
        // The section lookups run on a fresh router built on the application context with
        // NetworkModule's device service and no fragment manager.
        NavigationRouter navigationRouter = new NavigationRouter(context.getApplicationContext(), NetworkModule.AnalyticsConfigHolder.getDeviceInfoService(), null);
        if ((destinationClass.equals(ChannelPrefetchActivity.class))) {
            sectionValue = "livetv";
        } else if ((destinationClass.equals(TvGuideListActivity.class)) || (destinationClass.equals(TvGuideGridActivity.class))) {
            sectionValue = "tvguide";
        } else if ((destinationClass.equals(ShowPagesActivity.class)) || (destinationClass.equals(VideoPrefetchActivity.class))) {
            sectionValue = "catchup";
        }

        // businessClass is the screen for the destination's section and homeClass the screen for
        // the default section; both pass through the same genre check.
        Class<?> businessClass = navigationRouter.resolveActivityClass(sectionValue);
        Class<?> homeClass = navigationRouter.resolveActivityClass(navigationRouter.getDefaultSectionId());
        // Back stack: home section, then the destination's section (if different), then the destination itself
        androidx.core.app.TaskStackBuilder taskStackBuilder = androidx.core.app.TaskStackBuilder.create(context);
        // When both resolve to the same screen, the stack is that screen then the destination, and
        // for video prefetch the show pages step is left out.
        if (businessClass.equals(homeClass)) {
            taskStackBuilder.addNextIntent(new Intent(context, businessClass)
                    .setAction("deep_link_complex"));
            taskStackBuilder.addNextIntent(destinationIntent);
        } else {
            Intent businessIntent = new Intent(context, homeClass).setAction("deep_link_complex");
            Intent sideIntent = new Intent(context, businessClass).setAction("deep_link_complex");
            taskStackBuilder.addNextIntent(businessIntent);
            taskStackBuilder.addNextIntent(sideIntent);
            // Example: for a video link where "catchup" is a known genre labelled "CATCHUP" and
            // the default section resolves to MainActivity, the stack is MainActivity,
            // CatchUpActivity, ShowPagesActivity with the video id, then VideoPrefetchActivity.
            if ((destinationClass.equals(VideoPrefetchActivity.class))) {

                String videoId = bundle.getString("video_id");
                Intent showpagesIntent = new Intent(context, ShowPagesActivity.class);
                showpagesIntent.putExtra("video_id",
                        videoId);
                showpagesIntent.setAction("deep_link_complex");
                taskStackBuilder.addNextIntent(showpagesIntent);
                taskStackBuilder.addNextIntent(destinationIntent);
            } else {
                taskStackBuilder.addNextIntent(destinationIntent);
            }
        }
        return taskStackBuilder;
    }

    @Override
    public void dialNumber(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; the
        // number is appended to "tel:" unchanged.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    @Override
    public void openChannel(String channelId) {
        // Uses the same channel_id extra as the deep link route, so both reach
        // ChannelPrefetchActivity the same way.
        Intent intent = new Intent(context, ChannelPrefetchActivity.class);
        intent.putExtra("channel_id", channelId);
        context.startActivity(intent);
    }

    @Override
    public boolean playVideo(VideoMetadata metadata, RequestParamsBuilder contentDiscover, AdRequestModel adRequest, Duration cdate, List<VideoMetadata> relatedVideos) {
        // TVs pass cdate and the related videos to TvPlayerActivity. Phones first finish
        // existing player tasks and then start LiveTvPlayerActivity without either. Always returns
        // true.
        if (deviceInfoService.isAndroidTv()) {
            TvPlayerActivity.launchPlayer(context, metadata, contentDiscover, adRequest, cdate, relatedVideos);
        } else {
            PlayerHelper.finishPlayerTasks();
            LiveTvPlayerActivity.start(context, metadata, contentDiscover, adRequest);
        }
        return true;
    }

    @Override
    public boolean playEditorialItem(EditorialItem editorial,
                                     RequestParamsBuilder contentDiscover) {
        // The ad request is taken from the editorial item itself rather than from the caller.
        VideoMetadata metadata = videoMetadataMapper.toMetadata(editorial);
        return playVideo(metadata, contentDiscover, editorial.getAdRequest(), Duration.ZERO, null);
    }

    @Override
    public boolean playRealmItem(Channel realmData,
                                 RequestParamsBuilder contentDiscover,
                                 AdRequestModel adsRequest) {
        VideoMetadata metadata = videoMetadataMapper.toDownloadMetadata(realmData);
        return playVideo(metadata, contentDiscover, adsRequest, Duration.ZERO, null);
    }

    @Override
    public void openLogin(Activity from) {
        // Both native login screens are started with request code 5432, so from can match the
        // login result by that code; the TV web login is launched without a result.
        if (deviceInfoService.isAndroidTv()) {
            if (NetworkModule.AnalyticsConfigHolder.getAppConfig().isWebLoginEnabled()) {
                LeanbackWebActivity.launch(from);
            } else {
                from.startActivityForResult(new Intent(context, LoginActivity.class), 5432);
            }
        } else {
            from.startActivityForResult(new Intent(context, ConnectLoginActivity.class), 5432);
        }
    }

    @Override
    public void openShowPages(String videoId, String channelId, boolean isKids, RequestParamsBuilder contentDiscover) {
        // channelId is stored under program_id. contentDiscover must not be null, because
        // writeDiscoverData reads every field from it.
        Intent intent = new Intent(context, isKids ? KidsVideoDetailActivity.class : ShowPagesActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("program_id", channelId);
        ContentDiscoverIntents.writeDiscoverData(intent, contentDiscover);
        context.startActivity(intent);
    }

    @Override
    public void openPlayer(VideoMetadata metadata, RequestParamsBuilder contentDiscover, AdRequestModel adRequest, List<VideoMetadata> relatedVideos) {
        if (deviceInfoService.isAndroidTv()) {
            // TVs hand off to playVideo on the object from getNavigator(context). Phones
            // finish existing player tasks first and pass an empty list plus the related videos.
            AppComponents.getAppManager().getNavigator(context).playVideo(metadata, contentDiscover, adRequest, Duration.ZERO, relatedVideos);
        } else {
            PlayerHelper.finishPlayerTasks();
            PlayerActivity.start(context, metadata, contentDiscover, adRequest, Duration.ZERO, Collections.emptyList(), relatedVideos);
        }
    }

    @Override
    public void openVideoDetail(Card card, RequestParamsBuilder contentDiscover) {
        // Opens the leanback detail screen whatever the device reports.
        VideoDetailActivity.launch(((Activity) context), card, contentDiscover);
    }

    @Override
    public void openShowmax() {
        ShowmaxActivity.launch(context);
    }

    @Override
    public Class getSplashClass() {
        return SplashActivity.class;
    }

    @Override
    public void openChannelsGrid(String id, String label) {
        ChannelsUIGridActivity.Companion.start(context, id, label);
    }

    @Override
    public void startCastPlayer() {
        Intent intent = new Intent(context, ExpandedControlsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void openVideoPrefetch(String videoId, boolean isTryThisVerlayBitrate) {
        // The boolean is stored under is_from_try_this_overlay.
        Intent intent = new Intent(context, VideoPrefetchActivity.class);
        intent.putExtra("video_id",
                videoId);
        intent.putExtra("is_from_try_this_overlay",
                isTryThisVerlayBitrate);
        context.startActivity(intent);
    }

    @Override
    public PendingIntent buildShowPagesPendingIntent(String videoId) {
        // MainActivity sits beneath the show pages screen, so pressing back from the notification
        // target leads home.
        Intent homeIntent = new Intent(context, MainActivity.class);
        Intent showPagesIntent = new Intent(context, ShowPagesActivity.class);
        showPagesIntent.putExtra("video_id", videoId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(homeIntent);
        stackBuilder.addNextIntent(showPagesIntent);
        // The request code is videoId.hashCode(), so a repeat call for the same id reuses the
        // PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras; FLAG_IMMUTABLE stops the
        // receiver from altering it. videoId must not be null.
        return stackBuilder.getPendingIntent(videoId.hashCode(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void openTvGuideItem(String channelId, EpgEvent event, String programId) {
        Intent intent = new Intent(context, TvGuideItemDetailActivity.class);
        intent.putExtra("main_content_id",
                channelId);
        intent.putExtra("event_id",
                programId);
        // A non-null event is published on EventBus2's shared subject before the screen starts; a
        // null event publishes nothing. programId goes under event_id and channelId under
        // main_content_id.
        if (event != null) {
            EventBus2.getSharedSubject().onNext(new ChannelEventHolder(event));
        }
        context.startActivity(intent);
    }

    @Override
    public Class getSecondaryClass() {
        // Returns the same native login classes that openLogin starts.
        if (deviceInfoService.isAndroidTv()) {
            return LoginActivity.class;
        } else {
            return ConnectLoginActivity.class;
        }
    }

    @Override
    public void openDefaultProfileSelection(Activity from) {
        // Always opens the mobile profile screen, at index 0 with edit mode on, whatever the
        // device.
        com.seltetor.now.android.ui.mobile.profiles.ProfileSelectionActivity.startWithEditMode(from, 0, true);
    }

    @Override
    public Class getTertiaryClass() {
        return ChannelPrefetchActivity.class;
    }

    @Override
    public Intent createVideoDetailIntent(String videoId,
                                          String action,
                                          String title,
                                          String shareUrl) {
        // Builds the intent without starting it; action is stored as program_id and shareUrl
        // becomes the intent's action string.
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("program_id",
                action);
        intent.setAction(shareUrl);
        return intent;
    }
}
