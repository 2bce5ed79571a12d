/*
 * Keeps the navigation menu and each menu section's endpoint URLs in a private SharedPreferences
 * file, behind one instance shared through the companion holder. saveMenuResponse stores a raw
 * JSON menu response as it is. It then parses that response back through getMenuItems into
 * ChannelMetadata items and copies their endpoint URLs under one key per section. The URL
 * properties read those keys. When a key has never been written, they fall back to a URL built
 * from the store's base URL, client ids and API version segment. When no response is stored or it
 * fails to parse, a built-in list of menu items carrying those same built URLs is used, so callers
 * get a usable menu either way. Preference reads and writes synchronize on the instance.
 */
package app.analytics

import android.content.Context
import android.content.SharedPreferences
import app.channel.model.ChannelMetadata
import app.channel.model.ChannelMetadata.Endpoints.Endpoint
import app.network.di.AnalyticsConfigHolder
import com.seltetor.now.android.common.app.AppSingletons
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * The constructor is private, so instances come only from the companion's get(context). The
 * context kept here is the one from the first get call and serves both the preferences and the
 * leanback feature check.
 */
class NavMenuCache private constructor(private val context: Context) {
    /**
     * This is the name of the preferences file. clear() wipes every key in it, including the raw
     * response and all cached URLs.
     */
    private val prefsName = "menu_prefs"
    private val menuResponseKey = "nav_menu_response"

    /**
     * There is one key per menu section. saveEndpoints fills them from the parsed menu, and the
     * URL properties below read them back with a built default.
     */
    private val homeKey = "nav_menu_home"
    private val livetvKey = "nav_menu_livetv"
    private val catchupKey = "nav_menu_catchup"
    private val downloadsKey = "nav_menu_downloads"
    private val downloadsInfoKey = "nav_menu_downloads_info"
    private val downloadsSyncKey = "nav_menu_downloads_sync"
    private val mylistKey = "nav_menu_mylist"
    private val kidsKey = "nav_menu_kids"
    private val bouquetKey = "nav_menu_bouquet"
    private val genresKey = "nav_menu_genres"
    private val channelKey = "nav_menu_channel"
    private val showmaxKey = "nav_menu_showmax"
    private val futureEventsKey = "nav_menu_future_events"
    private val epgEventsKey = "nav_menu_epg_events"

    /**
     * The store is read once at construction and supplies the base URL, client ids and plan name
     * on every URL build, while getPlatform fetches the store again on each call.
     */
    private val config = AppSingletons.getStore()
    private val prefs: SharedPreferences?

    init {
        // MODE_PRIVATE limits the file to this app. The same name reopens the same file on later
        // launches, so saved URLs outlive a restart.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }


    /**
     * The getter is synchronized and returns an empty string rather than null when nothing is
     * saved, which getMenuItems treats the same as no response.
     */
    @get:Synchronized
    val menuResponse: String?
        get() = getPref(menuResponseKey, "")

    /**
     * Parameters follow the path as ';'-separated name=value pairs. The platform id comes from
     * getPlatform, so the same call yields different URLs on leanback and on handheld devices.
     */
    private fun getSectionsUrl(): String {
        return config.getSslUrl() + "/api/cs-mobile/" + AnalyticsConfigHolder.provideSettingsRepository().getApiVersionSegment() + "/application/vod/no-auth/sections;productId=" + config.getMobileClientId() + ";country=ZA;subscriptionPackageId=" + config.getTvClientId() + ";platformId=" + getPlatform()
    }

    /**
     * Builders call provideSettingsRepository on each call, so a changed API version segment shows
     * up in the next URL built, but not in URLs already saved in preferences.
     */
    private fun getGenresUrl(): String {
        return config.getSslUrl() + "/api/cs-mobile/" + AnalyticsConfigHolder.provideSettingsRepository().getApiVersionSegment() + "/epg-service/genres;country=ZA"
    }

    /**
     * The download URLs use fixed v2 paths with no API version segment, so only the base URL
     * varies between builds.
     */
    private fun getDownloadListUrl(): String {
        return config.getSslUrl() + "/api/download-manager/v2/download/list"
    }

    private fun getDownloadSyncUrl(): String {
        return config.getSslUrl() + "/download-manager/v2/download/sync"
    }

    private fun getPackagesUrl(): String {
        return config.getSslUrl() + "/api/cs-mobile/" + AnalyticsConfigHolder.provideSettingsRepository().getApiVersionSegment() + "/epg-service/packages;country=ZA"
    }

    private fun getEpgEventsUrl(): String {
        return config.getSslUrl() + "/api/cs-mobile/" + AnalyticsConfigHolder.provideSettingsRepository().getApiVersionSegment() + "/epg-service/channels/epgEvents/byDate"
    }

    /**
     * The string ends right after "correlationId=", with no value supplied here.
     */
    private fun getFutureEventsUrl(): String {
        return config.getSslUrl() + "/api/cs-mobile/" + AnalyticsConfigHolder.provideSettingsRepository().getApiVersionSegment() + "/epg-service/futureEvents;country=ZA;correlationId="
    }

    /**
     * Here the version segment comes after "editorial/", whereas the other builders place it
     * directly after "cs-mobile/".
     */
    private fun getEditorialUrl(): String {
        return (config.getSslUrl() + "/api/cs-mobile/editorial/" + AnalyticsConfigHolder.provideSettingsRepository().getApiVersionSegment() + "/getEditorialsForHome;productId=" + config.getMobileClientId()
                + ";platformId=" + getPlatform() + ";packageId=" + config.getTvClientId() + ";platformType=mobile")
    }

    private fun getKidsUrl(): String {
        return (config.getSslUrl() + "/api/cs-mobile/now-content/" + AnalyticsConfigHolder.provideSettingsRepository().getApiVersionSegment()
                + "/catalogueByPackageAndCountry;productId=" + config.getMobileClientId() + ";platformId=" + getPlatform() + ";tags=Kids;subscriptionPackage=" + config.getPlanName() + ";country=ZA")
    }

    private fun getSectionsNoAuthUrl(): String {
        return (config.getSslUrl() + "/api/cs-mobile/" + AnalyticsConfigHolder.provideSettingsRepository().getApiVersionSegment()
                + "/epg-service/sectionsNoAuth;country=ZA;packageId=" + config.getTvClientId())
    }

    private fun getWatchlistUrl(): String {
        return config.getSslUrl() + "/api/cs-mobile/" + AnalyticsConfigHolder.provideSettingsRepository().getApiVersionSegment() + "/watchlist;productId=" + config.getMobileClientId() + ";platformId=" + getPlatform() + ";page=0;pageSize=30"
    }

    private fun getDownloadUserInfoUrl(): String {
        return config.getSslUrl() + "/api/download-manager/v2/download/userDownloadInfo"
    }

    /**
     * For example, on a device reporting android.software.leanback the platform id is the store's
     * tracking id, and on a phone it is the analytics id.
     */
    fun getPlatform(): String {
        val store = AppSingletons.getStore()
        return if (this.isLeanback) {
            store.getTrackingId()
        } else {
            store.getAnalyticsId()
        }
    }

    /**
     * This asks the package manager on every read; the answer is not cached.
     */
    val isLeanback: Boolean
        get() = context.getPackageManager().hasSystemFeature("android.software.leanback")

    /**
     * Each call builds a fresh list, either from the saved JSON when it parses or from
     * defaultMenuItems, so edits to the returned items are not persisted.
     */
    fun getMenuItems(): List<ChannelMetadata> {
        val value = this.menuResponse
        // Both null and an empty string mean nothing is saved, since menuResponse defaults to "".
        if (value == null || value.isEmpty()) {
            return defaultMenuItems
        }

        try {
            // The token's captured type is Collection<ChannelMetadata>, and the parsed result is
            // returned as the List the caller expects.
            val type: Type? = MenuItemListType().getType()
            return Gson().fromJson<List<ChannelMetadata>>(value, type)
        } catch (ex: Exception) {
            return defaultMenuItems
        }
    }

    /**
     * Each URL property returns the stored value if its key exists and otherwise the default built
     * at call time. The default string is built on every read, even when the stored value wins.
     * For example, before any saveMenuResponse, bouquetUrl equals getPackagesUrl().
     */
    val bouquetUrl: String?
        get() = getPref(bouquetKey, getPackagesUrl())

    val epgEventsCacheUrl: String?
        get() = getPref(epgEventsKey, getEpgEventsUrl())

    val futureEventsCacheUrl: String?
        get() = getPref(futureEventsKey, getFutureEventsUrl())


    val genresCacheUrl: String?
        get() = getPref(genresKey, getGenresUrl())

    val downloadsUrl: String?
        get() = getPref(downloadsKey, getDownloadListUrl())

    val downloadUserInfo: String?
        get() = getPref(downloadsInfoKey, getDownloadUserInfoUrl())

    val downloadSyncCacheUrl: String?
        get() = getPref(downloadsSyncKey, getDownloadSyncUrl())

    /**
     * The getter builds new objects on every access. Ranks run 1 to 4, then 6 to 9, and settings
     * comes last.
     */
    val defaultMenuItems: MutableList<ChannelMetadata>
        get() {
            val menuItems: MutableList<ChannelMetadata> = ArrayList<ChannelMetadata>()

            val home = ChannelMetadata()
            home.setId("home")
            home.setRank(1)
            home.setVisible(true)

            val homeEndpoint = Endpoint()

            // getEndpoint() on the following lines reads this object, so it has to be attached
            // before the listing is set.
            home.setEndpoint(ChannelMetadata.Endpoints())
            homeEndpoint.setUrl(getEditorialUrl())

            home.getEndpoint().setListing(homeEndpoint)
            menuItems.add(home)

            val livetv = ChannelMetadata()
            livetv.setId("livetv")
            livetv.setRank(2)
            livetv.setVisible(true)

            val liveEndpoint = Endpoint()
            livetv.setEndpoint(ChannelMetadata.Endpoints())
            liveEndpoint.setUrl(getSectionsNoAuthUrl())
            livetv.getEndpoint().setListing(liveEndpoint)
            menuItems.add(livetv)


            val catchup = ChannelMetadata()
            catchup.setId("catchup")
            catchup.setRank(3)
            catchup.setVisible(true)

            val catchupEndpoint = Endpoint()
            catchup.setEndpoint(ChannelMetadata.Endpoints())
            catchupEndpoint.setUrl(getSectionsUrl())
            catchup.getEndpoint().setListing(catchupEndpoint)
            menuItems.add(catchup)

            // Downloads is the only default item with three endpoints: listing, user info and
            // sync. These match the three keys saveEndpoints writes for this id.
            val downloads = ChannelMetadata()
            downloads.setId("downloads")
            downloads.setVisible(true)
            downloads.setRank(4)

            val downloadsEndpoint = Endpoint()
            downloads.setEndpoint(ChannelMetadata.Endpoints())
            downloadsEndpoint.setUrl(getDownloadListUrl())
            downloads.getEndpoint().setListing(downloadsEndpoint)

            val downloadsUserInfo = Endpoint()
            downloadsUserInfo.setUrl(getDownloadUserInfoUrl())
            downloads.getEndpoint().setUserInfo(downloadsUserInfo)

            val downloadsSync = Endpoint()
            downloadsSync.setUrl(getDownloadSyncUrl())
            downloads.getEndpoint().setSync(downloadsSync)
            menuItems.add(downloads)

            val kids = ChannelMetadata()
            kids.setId("kids")
            kids.setRank(6)
            kids.setVisible(true)

            val kidsEndpoint = Endpoint()
            kids.setEndpoint(ChannelMetadata.Endpoints())

            kidsEndpoint.setUrl(getKidsUrl())
            kids.getEndpoint().setListing(kidsEndpoint)
            menuItems.add(kids)


            // The tvguide listing carries the packages URL and its genres endpoint carries the
            // genres URL; saveEndpoints maps these to bouquetKey and genresKey.
            val tvguide = ChannelMetadata()
            tvguide.setId("tvguide")
            tvguide.setRank(7)
            tvguide.setVisible(true)

            val bouquetEndpoint = Endpoint()
            tvguide.setEndpoint(ChannelMetadata.Endpoints())

            bouquetEndpoint.setUrl(getPackagesUrl())
            tvguide.getEndpoint().setListing(bouquetEndpoint)

            val genresEndpoint = Endpoint()
            genresEndpoint.setUrl(getGenresUrl())
            tvguide.getEndpoint().setGenres(genresEndpoint)
            menuItems.add(tvguide)

            val mylist = ChannelMetadata()
            mylist.setId("mylist")
            mylist.setRank(8)
            mylist.setVisible(true)

            val mylistEndpoint = Endpoint()
            mylist.setEndpoint(ChannelMetadata.Endpoints())
            mylistEndpoint.setUrl(getWatchlistUrl())
            mylist.getEndpoint().setListing(mylistEndpoint)
            menuItems.add(mylist)

            // Settings gets no Endpoints. saveEndpoints has no branch for its id, so none of its
            // endpoint getters are ever reached.
            val settings = ChannelMetadata()
            settings.setId("settings")
            settings.setRank(9)
            settings.setVisible(true)

            menuItems.add(settings)
            return menuItems
        }


    /**
     * The raw text is saved first, and saveEndpoints then parses what was just stored, so the
     * order matters. Unparseable text is still saved, and in that case the defaults' URLs are
     * written to the section keys.
     */
    @Synchronized
    fun saveMenuResponse(value: String) {
        this.putPref(menuResponseKey, value)
        this.saveEndpoints()
    }

    // Stores each menu item's endpoint URLs under its own preference key.
    private fun saveEndpoints() {
        // This parses the response just saved; if it was empty or unparseable, the list holds the
        // defaults.
        val menuItems = this.getMenuItems()

        if (!menuItems.isNullOrEmpty()) {
            for (i in menuItems.indices) {
                // The try covers one item at a time. An exception while reading its endpoints is
                // logged and the loop moves to the next item, while keys already written for the
                // failing item stay written.
                try {
                    val id = menuItems.get(i).getId()
                    // Ids without a branch below are skipped, so unknown sections write nothing.
                    if (id != null) {
                        when (id) {
                            "home" -> {
                                this.putPref(homeKey, menuItems.get(i).getEndpoint().getListing().getUrl())
                            }

                            "livetv" -> {
                                this.putPref(livetvKey, menuItems.get(i).getEndpoint().getListing().getUrl())
                            }

                            "catchup" -> {
                                this.putPref(catchupKey, menuItems.get(i).getEndpoint().getListing().getUrl())
                            }

                            "downloads" -> {
                                this.putPref(downloadsKey, menuItems.get(i).getEndpoint().getListing().getUrl())
                                this.putPref(
                                    downloadsInfoKey,
                                    menuItems.get(i).getEndpoint().getUserInfo().getUrl()
                                )
                                this.putPref(downloadsSyncKey, menuItems.get(i).getEndpoint().getSync().getUrl())
                            }

                            "kids" -> {
                                this.putPref(kidsKey, menuItems.get(i).getEndpoint().getListing().getUrl())
                            }

                            "tvguide" -> {
                                // The five writes run in order, so if a later endpoint read
                                // throws, the keys before it have already been updated.
                                this.putPref(bouquetKey, menuItems.get(i).getEndpoint().getListing().getUrl())
                                this.putPref(genresKey, menuItems.get(i).getEndpoint().getGenres().getUrl())
                                this.putPref(
                                    channelKey,
                                    menuItems.get(i).getEndpoint().getChannels().getUrl()
                                )
                                this.putPref(
                                    futureEventsKey,
                                    menuItems.get(i).getEndpoint().getEventAirings().getUrl()
                                )
                                this.putPref(
                                    epgEventsKey,
                                    menuItems.get(i).getEndpoint().getChannelEvents().getUrl()
                                )
                            }

                            "mylist" -> {
                                this.putPref(mylistKey, menuItems.get(i).getEndpoint().getListing().getUrl())
                            }

                            "showmax" -> {
                                this.putPref(showmaxKey, menuItems.get(i).getEndpoint().getListing().getUrl())
                            }

                            else -> {}
                        }
                    }
                } catch (e: Exception) {
                    // The exception is logged through Timber, and failures never reach the caller
                    // of saveMenuResponse.
                    timber.log.Timber.e(e, "Error in saving menu response")
                }
            }
        }
    }

    /**
     * The catchup and livetv defaults are the same sections URLs the default items carry, so a key
     * that was never saved and a failed parse give matching values.
     */
    val catchupUrl: String?
        get() = getPref(catchupKey, getSectionsUrl())

    val livetvUrl: String?
        get() = getPref(livetvKey, getSectionsNoAuthUrl())

    val mylistUrl: String?
        get() = getPref(mylistKey, getWatchlistUrl())

    val homeUrl: String?
        get() = getPref(homeKey, getEditorialUrl())

    val kidsCacheUrl: String?
        get() = getPref(kidsKey, getKidsUrl())

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * getPref right after sees the new value.
     */
    @Synchronized
    fun putPref(alias: String, value: String) {
        prefs?.edit()?.putString(alias, value)?.apply()
    }

    /**
     * The default is returned when the key is missing; the result is null only when prefs is null.
     */
    @Synchronized
    fun getPref(alias: String, default: String): String? {
        return prefs?.getString(alias, default)
    }

    @Synchronized
    fun clear() {
        // After this, getMenuItems returns the defaults and every URL property returns its built
        // default until the next saveMenuResponse.
        prefs!!.edit().clear().apply()
    }

    /**
     * Subclassing TypeToken keeps the generic element type available at runtime, so Gson knows to
     * build ChannelMetadata objects.
     */
    internal class MenuItemListType : TypeToken<Collection<ChannelMetadata>>()

    /**
     * NavMenuCache.get(context) creates the instance on its first call and returns that same
     * instance afterwards; the argument passed on later calls is ignored.
     */
    companion object : SingletonHolder<NavMenuCache, Context>(::NavMenuCache)
}
