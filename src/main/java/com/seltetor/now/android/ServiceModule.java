/*
 * Wires the app's network services, repositories and presenters together by hand and hands them
 * out to screens and workers. Getters backed by a volatile field build their object on the first
 * call under a double-checked lock on this module, then return that one instance. Most create
 * methods build a new object on each call, passing it the shared cached pieces such as the session
 * manager and the REST interfaces. The setup calls initAppContext, initTrackingManager and
 * setNavigatorFactory fill in state that later calls depend on, so they have to run first. The
 * short members at the end only forward to the builders above them.
 */
package com.seltetor.now.android;

import android.app.DownloadManager;
import android.content.Context;

import com.seltetor.now.android.api.MetadataApi;
import com.seltetor.now.android.repository.NewBookMarkRepositoryImpl;
import com.seltetor.now.android.api.ChannelApi;
import com.seltetor.now.android.api.DownloadStore;
import com.seltetor.now.android.api.EditorialItemRepository;
import com.seltetor.now.android.api.EventDetailsApi;
import com.seltetor.now.android.api.RecordingApi;
import com.seltetor.now.android.api.HomeDeviceApi;
import com.seltetor.now.android.api.LegacyAnalyticsListener;
import com.seltetor.now.android.api.ChannelGenreRepository;
import com.seltetor.now.android.api.PageApi;
import com.seltetor.now.android.api.SectionApi;
import com.seltetor.now.android.analytics.tracking.SegmentEventTracker;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.api.TokenProvider;
import com.seltetor.now.android.api.UserDeviceApi;
import com.seltetor.now.android.api.VideoMetadataMapper;
import com.seltetor.now.android.datasource.AuthenticationRepository;
import com.seltetor.now.android.datasource.BookmarkRepository;
import com.seltetor.now.android.datasource.CatalogueRepositoryImpl;
import com.seltetor.now.android.datasource.ChannelRepository;
import com.seltetor.now.android.datasource.DownloadRepositoryImpl;
import com.seltetor.now.android.datasource.DrmDeviceRepository;
import com.seltetor.now.android.datasource.EventRepositoryImpl;
import com.seltetor.now.android.datasource.HomeDevicesRepositoryImpl;
import com.seltetor.now.android.datasource.LocalStoreImpl;
import com.seltetor.now.android.datasource.MenuRepository;
import com.seltetor.now.android.datasource.RemoteChannelRepository;
import com.seltetor.now.android.datasource.ResultChannelRepository;
import com.seltetor.now.android.datasource.SectionRepository;
import com.seltetor.now.android.datasource.StatementDownloader;
import com.seltetor.now.android.datasource.VideoMetadataFactory;
import com.seltetor.now.android.core.watermark.WatermarkAccessTokenRepository;
import com.seltetor.now.android.download.DownloadServiceLauncher;
import com.seltetor.now.android.download.DownloadServiceStarter;
import com.seltetor.now.android.drm.session.DrmSessionStore;
import com.seltetor.now.android.drm.session.PreferencesDrmSessionStore;
import com.seltetor.now.android.download.storage.DownloadDao;
import com.seltetor.now.android.analytics.tracking.TrackingDispatcher;
import com.seltetor.now.android.api.UnreadCountApi;
import com.seltetor.now.android.watermark.WatermarkTokenService;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.config.SelfServiceConfig;
import com.seltetor.now.android.config.ValueHolder;
import com.seltetor.now.android.common.app.AppSingletons;
import com.seltetor.now.android.presentation.downloads.list.DownloadListPresenter;
import com.seltetor.now.android.presentation.downloads.list.DownloadListPresenterImpl;
import com.seltetor.now.android.presentation.player.authorization.DrmVideoAuthorizer;
import com.seltetor.now.android.presentation.player.authorization.VideoAuthorizer;
import com.seltetor.now.android.presentation.settings.devicemanagement.DeviceManagementContract;
import com.seltetor.now.android.presentation.settings.devicemanagement.DeviceManagementPresenter;
import com.seltetor.now.android.repository.remote.BookmarkRestService;
import com.seltetor.now.android.repository.remote.CatalogueRestService;
import com.seltetor.now.android.repository.remote.DownloadManagerRestService;
import com.seltetor.now.android.repository.remote.EpgRestService;
import com.seltetor.now.android.repository.remote.HomeDevicesRestService;
import com.seltetor.now.android.repository.remote.LeanbackAuthenticationRestService;
import com.seltetor.now.android.repository.remote.MenuRestService;
import com.seltetor.now.android.repository.remote.NewBookmarkRestService;
import com.seltetor.now.android.repository.remote.SectionRestService;
import com.seltetor.now.android.repository.remote.UserRestService;
import com.seltetor.now.android.repository.remote.VideoKeyMetaService;
import com.seltetor.now.android.repository.remote.WatermarkAccessTokenService;
import com.seltetor.now.android.repository.reporting.savebookmarknewrepository.SaveBookmarkRepositoryImpl;
import com.seltetor.now.android.repository.reporting.savebookmarknewrepository.SaveBookmarkServiceNew;
import com.seltetor.now.android.bookmark.BookmarkPresenter;
import com.seltetor.now.android.bookmark.BookmarkPresenterContract;
import com.seltetor.now.android.bookmark.BookmarkStorage;
import com.seltetor.now.android.catchup.CatchupPresenter;
import com.seltetor.now.android.catchup.CatchupPresenterContract;
import com.seltetor.now.android.catchup.CatchupRepository;
import com.seltetor.now.android.catchup.CatchupRepositoryImpl;
import com.seltetor.now.android.catchup.GuidePresenter;
import com.seltetor.now.android.catchup.GuideContract;
import com.seltetor.now.android.catchup.GuideRepository;
import com.seltetor.now.android.catchup.GuideRepositoryImpl;
import com.seltetor.now.android.menu.MenuPresenter;
import com.seltetor.now.android.menu.MenuPresenterImpl;
import com.seltetor.now.android.stats.PlayerPresenter;
import com.seltetor.now.android.stats.VideoPlaybackPresenter;
import com.seltetor.now.android.search.SearchPresenter;
import com.seltetor.now.android.search.SearchPresenterImpl;
import com.seltetor.now.android.tvguide.TvGuidePresenter;
import com.seltetor.now.android.tvguide.TvGuidePresenterImpl;
import com.seltetor.now.android.tvguide.remoterecord.RemoteRecordPresenter;
import com.seltetor.now.android.tvguide.remoterecord.RemoteRecordPresenterImpl;
import com.seltetor.now.android.utils.DownloadUtils;
import com.seltetor.now.android.utils.EventServiceApi;
import com.seltetor.now.android.utils.Navigator;
import com.seltetor.now.android.utils.ShareHandlerFactory;
import com.seltetor.now.settings.repository.DeviceInfoServiceApi;
import com.google.android.gms.cast.framework.CastContext;

import app.analytics.AppPreferences;
import app.analytics.UserAgentInterceptor;
import app.network.di.NetworkModule;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

import rx.Subscription;

/**
 * a class which provides client service api components
 */
public class ServiceModule {

    /**
     * Holds the application context that initAppContext stores, or null until that runs. Several
     * builders read it directly, and cached objects keep whatever value it had when they were
     * first built.
     */
    protected Context appContext = null;

    /**
     * Set only by setNavigatorFactory. createPreferences and the getNavigator overloads
     * dereference it, so they need it to be non-null.
     */
    private ShareHandlerFactory navigatorFactory = null;

    /**
     * Holds the DrmDeviceRepository built by getUserDeviceApi. The device-management presenter,
     * the video authorizer and several aliases all share it.
     */
    private volatile UserDeviceApi userDeviceApi = null;

    /**
     * Each REST field in this group holds the single Retrofit proxy its getter creates. The field
     * is volatile so that a thread which sees it non-null also sees a fully built proxy.
     */
    private volatile UserRestService userService = null;
    private volatile EpgRestService epgService = null;
    private volatile BookmarkRestService bookmarkService = null;
    private volatile NewBookmarkRestService newBookmarkService = null;
    private volatile CatalogueRestService catalogueService = null;

    private volatile HomeDevicesRestService homeDevicesService = null;

    private volatile MenuRestService menuService = null;

    /**
     * Holds the ResultChannelRepository wrapper, not the remote repository that it wraps.
     */
    private volatile ChannelApi epgRepository = null;

    private volatile PageApi catalogueRepository = null;

    /**
     * Holds the one AuthenticationRepository that almost every repository and presenter here
     * receives. Keeping a single instance means all of them see the same login state.
     */
    private volatile SessionManager sessionManager = null;
    private volatile EventDetailsApi contentProvider = null;

    private volatile HomeDeviceApi homeDevicesProvider = null;

    /**
     * Written only by getDefaultRetrofit. It is kept apart from the Retrofit instances that
     * NetworkModule provides.
     */
    private volatile Retrofit retrofit;

    private volatile VideoKeyMetaService videoKeyService;

    /**
     * Holds a VideoMetadataFactory, created lazily by getStateHolder.
     */
    private volatile VideoMetadataMapper stateHolder;

    private volatile SaveBookmarkServiceNew saveBookmarkService = null;

    private volatile SectionRestService sectionService;

    private volatile WatermarkAccessTokenService watermarkTokenService;
    /**
     * Holds the SegmentEventTracker returned by getStorageManager and getEventTracker.
     */
    private volatile SegmentEventTracker storageManager;
    /**
     * Holds the NoOpIntegerProvider returned by getUnreadCountApi.
     */
    private volatile UnreadCountApi settingsStore;

    private volatile DownloadManagerRestService downloadService;

    /**
     * Not volatile, unlike the lazily built fields. It is written only inside
     * initTrackingManager's lock and stays null until that method runs.
     */
    private LegacyAnalyticsListener trackingManager;

    /**
     * Static, so one flag is shared by every ServiceModule instance, even though it is set and
     * read through instance methods.
     */
    private static boolean debugMode;

    /**
     * The single subscription that setSubscription keeps. A new one replaces it only after the old
     * one has been unsubscribed.
     */
    private Subscription subscription;

    private volatile LeanbackAuthenticationRestService leanbackAuthService;

    /**
     * Holds the LocalStoreImpl that both getLocalStore and createTokenProvider return.
     */
    private volatile TokenProvider localStore;

    /**
     * Does no setup. Every field starts null or false, so the init and set methods have to run
     * before any builder that reads their fields.
     */
    public ServiceModule() {

    }

    /**
     * Sets the debug mode.
     *
     * @param debugMode sets debug mode
     */
    public void setDebugMode(boolean debugMode) {
        // Because the field is static, a value set through one instance is also what isDebugMode
        // reports on every other instance.
        ServiceModule.debugMode = debugMode;
    }

    /**
     * Gets debug mode
     *
     * @return debug mode
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /*
       Methods to create Base Service Layers
    */
    public UserDeviceApi getUserDeviceApi() {
        // This takes the lock on this module and then calls getUserService and getSessionManager,
        // which take the same lock. Java monitors are reentrant, so the nested calls do not block
        // the thread that already holds the lock.
        UserDeviceApi deviceApi = this.userDeviceApi;
        if (deviceApi == null) {
            synchronized (this) {
                // Reads the field again now that the lock is held, so a thread that waited behind
                // the builder returns that instance instead of building a second one.
                deviceApi = this.userDeviceApi;
                if (deviceApi == null) {
                    // The DrmSessionStore comes from createDrmSessionStore, which builds a new one on
                    // every call. Only the first one built here is kept, inside the cached
                    // repository.
                    deviceApi = new DrmDeviceRepository(getUserService(), getSessionManager(),
                            NetworkModule.instance.provideDeviceInfoService(), createDrmSessionStore(appContext),
                            NetworkModule.instance.provideSettingsRepository());
                    // Publishing through the volatile field happens only after the repository is
                    // fully built. Readers that skip the lock therefore never see a half-built
                    // object.
                    this.userDeviceApi = deviceApi;
                }
            }
        }

        return deviceApi;
    }

    public UserRestService getUserService() {
        // Double-checked lazy creation, which the other cached getters repeat. The volatile field
        // is read once into a local, so a caller finds the instance without locking after the
        // first call, and the lock is taken only while the field is still null.
        UserRestService userSrv = this.userService;
        if (userSrv == null) {
            synchronized (this) {
                // A second check under the lock. Without it, two threads that both saw null could
                // each create a proxy, and one caller would keep a copy that is never cached.
                userSrv = this.userService;
                if (userSrv == null) {
                    // The chained assignment stores the proxy in both the field and the local in
                    // one step, so the method returns exactly the object that was cached.
                    userSrv = this.userService = NetworkModule.instance.provideJacksonRetrofit().create(UserRestService.class);
                }
            }
        }

        return userSrv;
    }

    public EpgRestService getEpgService() {
        EpgRestService epgSrv = this.epgService;
        if (epgSrv == null) {
            synchronized (this) {
                epgSrv = this.epgService;
                if (epgSrv == null) {
                    // Built from the same Jackson Retrofit as the user service, so both proxies
                    // share that Retrofit's client and base URL.
                    epgSrv = this.epgService = NetworkModule.instance.provideJacksonRetrofit().create(EpgRestService.class);
                }
            }
        }

        return epgSrv;
    }

    public BookmarkRestService getBookmarkService() {
        BookmarkRestService bookmarkSrv = bookmarkService;
        if (bookmarkSrv == null) {
            synchronized (this) {
                bookmarkSrv = bookmarkService;
                if (bookmarkSrv == null) {
                    // Used by createBookmarkRepository. The newer bookmark endpoints use the
                    // separate proxy below.
                    bookmarkSrv = bookmarkService =
                            NetworkModule.instance.provideJacksonRetrofit().create(BookmarkRestService.class);
                }
            }
        }
        return bookmarkSrv;
    }

    public NewBookmarkRestService getNewBookmarkService() {
        NewBookmarkRestService newBookmarkSrv = newBookmarkService;
        if (newBookmarkSrv == null) {
            synchronized (this) {
                newBookmarkSrv = newBookmarkService;
                if (newBookmarkSrv == null) {
                    // Feeds createBookmarkProvider, which wraps it in NewBookMarkRepositoryImpl.
                    newBookmarkSrv = newBookmarkService =
                            NetworkModule.instance.provideJacksonRetrofit().create(NewBookmarkRestService.class);
                }
            }
        }
        return newBookmarkSrv;
    }

    public SaveBookmarkServiceNew getSaveBookmarkService() {
        SaveBookmarkServiceNew save = this.saveBookmarkService;
        if (save == null) {
            synchronized (this) {
                save = this.saveBookmarkService;
                // Same double check as the others, written as null == save. Only
                // createSaveBookmarkRepository consumes this proxy.
                if (null == save) {
                    save = this.saveBookmarkService =
                            NetworkModule.instance.provideJacksonRetrofit().create(SaveBookmarkServiceNew.class);
                }
            }
        }

        return save;
    }

    public CatalogueRestService getCatalogueService() {
        CatalogueRestService catalogSrv = this.catalogueService;
        if (catalogSrv == null) {
            synchronized (this) {
                catalogSrv = this.catalogueService;
                if (catalogSrv == null) {
                    // A single catalogue proxy backs four objects: the page repository, the event
                    // repository, the guide repository and the catchup repository.
                    catalogSrv = this.catalogueService =
                            NetworkModule.instance.provideJacksonRetrofit().create(CatalogueRestService.class);
                }
            }
        }

        return catalogSrv;
    }

    public MenuRestService getMenuService() {
        MenuRestService menuSrv = menuService;
        if (menuSrv == null) {
            synchronized (this) {
                menuSrv = menuService;
                if (menuSrv == null) {
                    // The only REST proxy here built from provideDefaultRetrofit instead of
                    // provideJacksonRetrofit. Its converter setup can therefore differ from the
                    // other services.
                    menuSrv = menuService =
                            NetworkModule.instance.provideDefaultRetrofit().create(MenuRestService.class);
                }
            }
        }

        return menuSrv;
    }

    public HomeDevicesRestService getHomeDevicesService() {
        HomeDevicesRestService homeDevSrv = this.homeDevicesService;
        if (homeDevSrv == null) {
            synchronized (this) {
                homeDevSrv = this.homeDevicesService;
                if (homeDevSrv == null) {
                    // Consumed only by getHomeDevicesProvider.
                    homeDevSrv = this.homeDevicesService =
                            NetworkModule.instance.provideJacksonRetrofit().create(HomeDevicesRestService.class);
                }
            }
        }

        return homeDevSrv;
    }

    public DownloadManagerRestService getDownloadService() {
        DownloadManagerRestService dmSrv = downloadService;
        if (dmSrv == null) {
            synchronized (this) {
                dmSrv = downloadService;
                if (dmSrv == null) {
                    // Lazily built like the others, though no builder in this module passes it on.
                    dmSrv = downloadService =
                            NetworkModule.instance.provideJacksonRetrofit().create(DownloadManagerRestService.class);
                }
            }
        }

        return dmSrv;
    }

    public void initAppContext(Context appContext) {
        // Keeps the application context instead of the one passed in. Objects cached here then
        // hold the long-lived application and not an activity or service. A second call replaces
        // the field, but objects already built keep the context they were given.
        this.appContext = appContext.getApplicationContext();
        // Publishes the same context globally. createEventServiceApi reads it back from
        // AppSingletons, not from this field.
        AppSingletons.setAppContext(this.appContext);
    }

    public Context getAppContext() {
        // Returns null before initAppContext. getString, getContext and the getNavigator overload
        // with no arguments pass that null along.
        return this.appContext;
    }

    public LeanbackAuthenticationRestService getLeanbackAuthenticationService() {
        // The local shadows the field of the same name. The this. prefix is what tells the field
        // reads and writes apart.
        LeanbackAuthenticationRestService leanbackAuthService = this.leanbackAuthService;
        if (leanbackAuthService == null) {
            synchronized (this) {
                leanbackAuthService = this.leanbackAuthService;
                if (leanbackAuthService == null) {
                    // Built lazily during getSessionManager, which is already holding the lock, so
                    // nesting it here does not block.
                    leanbackAuthService = this.leanbackAuthService =
                            NetworkModule.instance.provideJacksonRetrofit().create(LeanbackAuthenticationRestService.class);
                }
            }
        }

        return leanbackAuthService;
    }

    public ChannelGenreRepository createMenuRepository() {
        // Builds a new MenuRepository on each call. Only the session manager and the menu proxy
        // underneath it are shared.
        return new MenuRepository(getSessionManager(), getMenuService());
    }

    /*
       Methods to create Abstracted Downstream Layers
    */

    private ChannelRepository createRemoteChannelRepository() {
        // Private and called only from getEpgRepository inside its lock, so the remote repository
        // is built just once, as part of the cached wrapper.
        return new RemoteChannelRepository(getSessionManager(), getEpgService());
    }

    public EditorialItemRepository createBookmarkProvider() {
        // Builds a new NewBookMarkRepositoryImpl on each call, sharing the cached proxy and
        // session.
        return new NewBookMarkRepositoryImpl(getNewBookmarkService(), getSessionManager());
    }

    public ChannelApi getEpgRepository() {
        ChannelApi epgRep = this.epgRepository;
        if (epgRep == null) {
            synchronized (this) {
                epgRep = this.epgRepository;
                if (epgRep == null) {
                    // The remote repository is created inside the lock together with its
                    // ResultChannelRepository wrapper. Callers only ever receive the wrapper,
                    // through getEpgRepository or getChannelApi.
                    ChannelRepository remoteRepository = createRemoteChannelRepository();
                    epgRep =
                            this.epgRepository = new ResultChannelRepository(remoteRepository);
                }
            }
        }

        return epgRep;
    }

    public PageApi getCatalogueRepository() {
        PageApi repo = catalogueRepository;
        if (null == repo) {
            synchronized (this) {
                repo = catalogueRepository;
                if (null == repo) {
                    // Cached separately from the event repository below, although both wrap the
                    // same catalogue proxy and session manager.
                    repo = catalogueRepository = new CatalogueRepositoryImpl(getCatalogueService(), getSessionManager());
                }
            }
        }

        return repo;
    }

    public EventDetailsApi getEventRepository() {
        EventDetailsApi contProvider = contentProvider;
        if (contProvider == null) {
            synchronized (this) {
                contProvider = contentProvider;
                if (contProvider == null) {
                    // The field keeps its name contentProvider, but it holds an
                    // EventRepositoryImpl that the guide presenter also receives.
                    contProvider = contentProvider = new EventRepositoryImpl(getCatalogueService(), getSessionManager());
                }
            }
        }

        return contProvider;
    }

    public SessionManager getSessionManager() {
        SessionManager manager = this.sessionManager;
        if (manager == null) {
            synchronized (this) {
                manager = this.sessionManager;
                if (manager == null) {
                    // Captures appContext at the first call. If that happens before
                    // initAppContext, the cached manager keeps a null context for the rest of the
                    // module's life. The nested getLeanbackAuthenticationService takes the same
                    // lock again without blocking.
                    manager = this.sessionManager = new AuthenticationRepository(appContext,
                            NetworkModule.instance.provideSettingsRepository(), getLeanbackAuthenticationService(),
                            NetworkModule.instance.provideDeviceInfoService());
                }
            }
        }

        return manager;
    }

    public HomeDeviceApi getHomeDevicesProvider() {
        HomeDeviceApi homeDevProvider = this.homeDevicesProvider;
        if (homeDevProvider == null) {
            synchronized (this) {
                homeDevProvider = this.homeDevicesProvider;
                if (homeDevProvider == null) {
                    // Wraps the cached home-devices proxy with the shared session manager, once.
                    homeDevProvider = this.homeDevicesProvider =
                            new HomeDevicesRepositoryImpl(getHomeDevicesService(), getSessionManager());
                }
            }
        }

        return homeDevProvider;
    }

    /*
        Methods to create Presentation Layers
    */
    public BookmarkStorage createAnalyticsHelper() {
        // Passes the application context to BookmarkStorage.getInstance. Whether repeated calls
        // get the same object is decided there, not in this module.
        return BookmarkStorage.getInstance(getAppContext());
    }

    public BookmarkPresenterContract createBookmarkPresenter() {
        // Each presenter gets a BookmarkRepository that createBookmarkRepository builds new.
        return new BookmarkPresenter(createBookmarkRepository());
    }

    public SearchPresenter createSubscriptionProvider() {
        // requireTrackingManager runs before the presenter is built, so this throws a
        // RuntimeException if initTrackingManager has not been called yet.
        return new SearchPresenterImpl(getEpgRepository(), requireTrackingManager());
    }

    public TvGuidePresenter createPlaybackRepository() {
        // Each call returns a new TvGuidePresenterImpl over the one cached
        // ResultChannelRepository.
        return new TvGuidePresenterImpl(getEpgRepository());
    }

    public RemoteRecordPresenter createRemoteRecordPresenter() {
        // Takes no dependencies from this module.
        return new RemoteRecordPresenterImpl();
    }

    public DownloadListPresenter createDownloadPresenter() {
        // Each call gets a new NetworkUtils made from the stored application context and a new
        // DownloadRepositoryImpl. The session manager and settings repository are shared.
        return new DownloadListPresenterImpl(getSessionManager(), NetworkModule.instance.provideSettingsRepository(), new NetworkUtils(appContext), createDownloadStore());
    }


    public MenuPresenter createMenuPresenter() {
        // Like the search presenter, this throws when the tracking manager has not been
        // initialized. It also gets a fresh menu repository on each call.
        return new MenuPresenterImpl(getSessionManager(), NetworkModule.instance.provideSettingsRepository(),requireTrackingManager(), createMenuRepository());
    }

    public DrmSessionStore createDrmSessionStore(Context appContext) {
        // A new PreferencesDrmSessionStore on each call, built from whichever context the caller
        // passes. Code that needs to keep using one store has to hold on to the object it got.
        return new PreferencesDrmSessionStore(appContext);
    }

    public TokenProvider getLocalStore() {
        TokenProvider tokenP = this.localStore;
        if (tokenP == null) {
            synchronized (this) {
                tokenP = this.localStore;
                if (tokenP == null) {
                    // LocalStoreImpl takes no context, so this getter works even before
                    // initAppContext.
                    tokenP = this.localStore = new LocalStoreImpl();
                }
            }
        }

        return tokenP;
    }

    public GuideRepository createGuideRepository() {
        // A new guide repository per call, combining the catalogue and EPG proxies with the shared
        // session.
        return new GuideRepositoryImpl(getCatalogueService(), getEpgService(), getSessionManager());
    }

    public MetadataApi createBookmarkRepository() {
        // Uses the older BookmarkRestService proxy, not the new-bookmark one.
        return new BookmarkRepository(getSessionManager(), getBookmarkService());
    }

    public DownloadDao createCacheHelper() {
        // A new DownloadDao on each call. Nothing here caches it.
        return new DownloadDao();
    }

    public RecordingApi createDownloadRepository(Context appContext) {
        // Uses the context argument, not the stored field. The string "download" is the value of
        // Context.DOWNLOAD_SERVICE, so the system service comes back as a DownloadManager.
        return new StatementDownloader((DownloadManager) appContext.getSystemService("download"), getSessionManager());
    }

    public DownloadUtils createDownloadUtils() {
        // Uses the stored application context, which is null before initAppContext.
        return new DownloadUtils(appContext);
    }

    public Navigator createPreferences(Context context) {
        // setNavigatorFactory must be called first. Until then navigatorFactory is null and this
        // call throws.
        return navigatorFactory.create(context);
    }

    public PlayerPresenter createPlayerPresenter(Context context) {
        // Passes the caller's context straight into a new presenter. No cached dependencies are
        // involved.
        return new VideoPlaybackPresenter(context);
    }

    public EventServiceApi createEventServiceApi() {
        // Reads the context from AppSingletons, which initAppContext fills in. It does not read
        // this module's field.
        return EventServiceApi.Companion.create(AppSingletons.getAppContext());
    }

    public GuideContract createEventTracker() {
        // The guide presenter gets a new guide repository but the two cached repositories, for
        // channels and events.
        return new GuidePresenter(createGuideRepository(), getEpgRepository(), getEventRepository());
    }

    public DeviceManagementContract.Presenter createDeviceManagementPresenter() {
        // The presenter shares the cached DrmDeviceRepository, so device changes it makes are seen
        // by the video authorizer too.
        return new DeviceManagementPresenter(getUserDeviceApi(), getSessionManager());
    }

    public CatchupPresenterContract createPlaybackTracker() {
        // A new catchup repository together with the cached catalogue page repository.
        return new CatchupPresenter(createCatchupRepository(), getCatalogueRepository());
    }

    public CatchupRepository createCatchupRepository() {
        return new CatchupRepositoryImpl(getCatalogueService(), getSessionManager());
    }

    public DownloadStore createDownloadStore() {
        // A new DownloadRepositoryImpl on each call. The download list presenter and
        // getDownloadStore each get their own.
        return new DownloadRepositoryImpl();
    }

    public VideoAuthorizer createAuthorizationPresenter(Context appContext, VideoAuthorizer.Callback listener) {
        // Only the listener and the two cached objects reach the authorizer.
        return new DrmVideoAuthorizer(listener, getUserDeviceApi(), getSessionManager());
    }

    public SectionApi createSectionRepository() {
        // A new SectionRepository per call. It is the only repository here that also receives the
        // application context.
        return new SectionRepository(getSessionManager(), getSectionService(), getAppContext());
    }

    private SectionRestService getSectionService() {
        // A private getter, reached only through createSectionRepository. The local shadows the
        // field.
        SectionRestService sectionService = this.sectionService;
        if (sectionService == null) {
            synchronized (this) {
                sectionService = this.sectionService;
                if (sectionService == null) {
                    sectionService = this.sectionService =
                            NetworkModule.instance.provideJacksonRetrofit().create(SectionRestService.class);
                }
            }
        }
        return sectionService;
    }

    public VideoMetadataMapper getStateHolder() {
        VideoMetadataMapper holder = stateHolder;
        if (holder == null) {
            synchronized (this) {
                holder = stateHolder;
                if (holder == null) {
                    // VideoMetadataFactory takes no arguments, so the cached mapper does not
                    // depend on any initialization order.
                    holder = stateHolder = new VideoMetadataFactory();
                }
            }
        }

        return holder;
    }

    /*
       Methods to create Support Layers
    */

    @Deprecated
    private Retrofit getDefaultRetrofit() {
        // Builds this module's own Retrofit once and serves only getVideoKeyMetaService. The base
        // URL is read from the AppSingletons store at that first call, so later changes to the
        // store do not reach it.
        Retrofit retro = this.retrofit;
        if (retro == null) {
            synchronized (this) {
                retro = this.retrofit;
                if (retro == null) {
                    // A slash is appended to the stored base URL, which Retrofit needs for
                    // relative paths: a stored value ending in /api becomes /api/. The client
                    // carries no extra interceptor, Jackson converts bodies and
                    // RxJavaCallAdapterFactory lets service methods return rx Observables.
                    retro =
                            this.retrofit =
                                    new Retrofit.Builder()
                                            .client(createHttpClient(null))
                                            .baseUrl(AppSingletons.getStore().getBaseUrl() + "/")
                                            .addConverterFactory(JacksonConverterFactory.create())
                                            .addCallAdapterFactory(
                                                    RxJavaCallAdapterFactory.create()).build();
                }
            }
        }

        return retro;
    }

    @Deprecated
    public Retrofit getRetrofit() {
        // Returns NetworkModule's Jackson Retrofit, not the instance cached in the retrofit field.
        return NetworkModule.instance.provideJacksonRetrofit();
    }

    public void initTrackingManager(Context context) {
        // Each call replaces the previous TrackingDispatcher with a new one built from the
        // application context of the given context.
        synchronized (this) {
            this.trackingManager = new TrackingDispatcher(context.getApplicationContext());
        }

    }

    public LegacyAnalyticsListener getTrackingManager() {
        // Returns null before initTrackingManager. Callers that cannot handle null use
        // requireTrackingManager instead.
        return trackingManager;
    }

    public LegacyAnalyticsListener requireTrackingManager() {
        // Reads the field once into a final local, so the value checked for null is the same value
        // returned.
        final LegacyAnalyticsListener listener = this.trackingManager;
        if (null == listener) {
            throw new RuntimeException("Tracking Manager is not initialized");
        }

        return listener;
    }

    public SegmentEventTracker getStorageManager() {
        SegmentEventTracker monitor = storageManager;
        if (monitor == null) {
            synchronized (this) {
                monitor = storageManager;
                if (monitor == null) {
                    // Built from the stored appContext the first time it is asked for. After that,
                    // the same tracker is also returned by getEventTracker.
                    monitor = storageManager = new SegmentEventTracker(appContext);
                }
            }
        }
        return monitor;
    }

    public UnreadCountApi getUnreadCountApi() {
        UnreadCountApi sprovider = settingsStore;
        if (sprovider == null) {
            synchronized (this) {
                sprovider = settingsStore;
                if (sprovider == null) {
                    // Cached after the first call and built with the application context known at
                    // that moment.
                    sprovider = settingsStore = new com.seltetor.now.android.datasource.NoOpIntegerProvider(appContext);
                }
            }
        }
        return sprovider;
    }

    public WatermarkTokenService createWatermarkRepository() {
        // A new repository per call, sharing the cached watermark proxy and session manager.
        return new WatermarkAccessTokenRepository(getWatermarkTokenService(), getSessionManager());
    }

    public WatermarkAccessTokenService getWatermarkTokenService() {
        WatermarkAccessTokenService watermarkTokenService = this.watermarkTokenService;
        if (watermarkTokenService == null) {
            synchronized (this) {
                watermarkTokenService = this.watermarkTokenService;
                if (watermarkTokenService == null) {
                    // Comes from NetworkModule's Jackson Retrofit, unlike the video-key proxy
                    // below.
                    watermarkTokenService = this.watermarkTokenService =
                            NetworkModule.instance.provideJacksonRetrofit().create(WatermarkAccessTokenService.class);
                }
            }
        }
        return watermarkTokenService;
    }

    public VideoKeyMetaService getVideoKeyMetaService() {
        VideoKeyMetaService videoKeyService = this.videoKeyService;
        if (videoKeyService == null) {
            synchronized (this) {
                videoKeyService = this.videoKeyService;
                if (videoKeyService == null) {
                    // The only proxy built from getDefaultRetrofit. The first call therefore also
                    // builds that Retrofit and its OkHttp client, nested inside this same lock.
                    videoKeyService = this.videoKeyService = getDefaultRetrofit().create(VideoKeyMetaService.class);
                }
            }
        }
        return videoKeyService;
    }

    public SelfServiceConfig createSelfServiceConfig() {
        // Builds a new config on each call from two fixed strings. No setting or stored value
        // changes them.
        return new SelfServiceConfig("https://selfservice.streaming.example/1.0/mobileapp/index",
                "http://localhost:56191");
    }

    public DownloadServiceStarter createDownloadServiceStarter() {
        // The launcher receives the field as it stands, so it gets null if initAppContext has not
        // run.
        return new DownloadServiceLauncher(this.appContext);
    }

    public ValueHolder createWebViewConfig() {
        // A new ValueHolder on each call, wrapping one fixed string.
        return new ValueHolder("https://stream.example/partner/webview");
    }

    public String getString(int resId, Object... formatArgs) {
        // Formats the resource through the application context. It throws a NullPointerException
        // if initAppContext has not run.
        return getAppContext().getString(resId, formatArgs);
    }

    public synchronized OkHttpClient createHttpClient(Interceptor interceptor) {
        // Level NONE makes this interceptor pass requests through without logging anything.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);


        // The preferences are read each time a client is built, so the timeouts follow the stored
        // value at build time.
        AppPreferences preferences = new AppPreferences(appContext, AppPreferences.PrefsMode.DEFAULT_SHARED);

        // all three timeouts use the stored connection timeout, defaulting to the settings value
        long timeout = NetworkModule.instance.provideSettingsRepository().getConnectionTimeoutSeconds();
        // For example, with no stored value and a settings default of 30, all three timeouts are
        // 30 seconds. A stored value of 15 makes all three 15.
        long read_timeout =
                preferences.getLongOrDefault(
                        "connection_timeout_seconds",
                        timeout);
        long write_timeout =
                preferences.getLongOrDefault(
                        "connection_timeout_seconds",
                        timeout);
        long connect_timeout =
                preferences.getLongOrDefault(
                        "connection_timeout_seconds",
                        timeout);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Keeps at most 5 idle connections, each closed after 10 idle seconds.
        builder.connectionPool(new ConnectionPool(5, 10L, TimeUnit.SECONDS));
        builder.connectTimeout(
                connect_timeout,
                TimeUnit.SECONDS);
        builder.readTimeout(read_timeout,
                TimeUnit.SECONDS);
        builder.writeTimeout(
                write_timeout,
                TimeUnit.SECONDS);

        // Application interceptors run in the order they are added: logging, then the user-agent
        // header, then the AppSingletons helper.
        builder.addInterceptor(logging);
        builder.addInterceptor(UserAgentInterceptor.getInstance());
        builder.addInterceptor(AppSingletons.getHelper());
        // The optional interceptor is added as a network interceptor. It runs after the connection
        // is chosen, once for each network request, including redirects.
        if (interceptor != null) {
            builder.addNetworkInterceptor(interceptor);
        }

        return builder.build();
    }

    public CastContext createCastContext() {
        DeviceInfoServiceApi deviceInfoService = NetworkModule.instance.provideDeviceInfoService();
        // Only a tablet that is not Android TV asks for the shared CastContext. Phones and TV
        // devices both get null without touching the Cast framework.
        if (!deviceInfoService.isAndroidTv() && deviceInfoService.isTablet()) {
            try {
                return CastContext.getSharedInstance(appContext);
            } catch (RuntimeException e) {
                // ignore and fall back to no cast context
                return null;
            }
        }

        return null;
    }

    public void setSubscription(Subscription subscription) {
        // The previous subscription is unsubscribed before being replaced. Passing null ends the
        // old one and leaves nothing stored, and passing the stored one again unsubscribes it and
        // keeps it.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        this.subscription = subscription;
    }

    public void setNavigatorFactory(ShareHandlerFactory navigatorFactory) {
        // Replaces any earlier factory. Navigators created earlier keep the factory that made
        // them.
        this.navigatorFactory = navigatorFactory;

    }

    public com.seltetor.now.android.repository.reporting.savebookmarknewrepository.BookmarkRepository createSaveBookmarkRepository() {
        // Like the other create methods, this returns a new repository on every call. Only the
        // REST service and session manager are shared.
        return new SaveBookmarkRepositoryImpl(getSessionManager(), getSaveBookmarkService());
    }

    // The members below are the names its callers reach this module's objects by.

    /** The tracking fan-out; throws until initTrackingManager has run. */
    public LegacyAnalyticsListener getAnalytics() {
        // Throws the same RuntimeException as requireTrackingManager when tracking has not been
        // initialized.
        return requireTrackingManager();
    }

    public LegacyAnalyticsListener getAnalyticsListener() {
        // Another name for requireTrackingManager, with the same throw.
        return requireTrackingManager();
    }

    public Context getContext() {
        // May return null before initAppContext.
        return getAppContext();
    }

    /** A navigator for the given screen; needs setNavigatorFactory first. */
    public Navigator getNavigator(Context context) {
        // A new Navigator from the factory on each call, for the given context.
        return createPreferences(context);
    }

    public Navigator getNavigator() {
        // Uses the application context, so it needs both initAppContext and setNavigatorFactory to
        // have run.
        return createPreferences(getAppContext());
    }

    public PageApi getPageApi() {
        // The same cached CatalogueRepositoryImpl that getCatalogueRepository returns.
        return getCatalogueRepository();
    }

    public SessionManager getSecondaryClass() {
        // getSecondaryClass, getLoginManager and getSessionRepository all return the one cached
        // session manager.
        return getSessionManager();
    }

    public SessionManager getLoginManager() {
        return getSessionManager();
    }

    public SessionManager getSessionRepository() {
        return getSessionManager();
    }

    public ChannelApi getChannelApi() {
        // The cached ResultChannelRepository.
        return getEpgRepository();
    }

    public ChannelGenreRepository getMenuRepository() {
        // Despite the get prefix, this builds a new MenuRepository on each call.
        return createMenuRepository();
    }

    public BookmarkStorage getBookmarkStorage() {
        // Forwards to createAnalyticsHelper, so the same BookmarkStorage.getInstance call decides
        // the result.
        return createAnalyticsHelper();
    }

    public DrmSessionStore getDrmSessionStore() {
        // A new store on each call, made from the stored application context.
        return createDrmSessionStore(getAppContext());
    }

    public UserDeviceApi getDeviceRepository() {
        // getDeviceRepository and getDrmSessionRepository both return the cached
        // DrmDeviceRepository.
        return getUserDeviceApi();
    }

    public UserDeviceApi getDrmSessionRepository() {
        return getUserDeviceApi();
    }

    public DeviceManagementContract.Presenter getDeviceManagementPresenter() {
        // A new presenter per call, like the create method it forwards to.
        return createDeviceManagementPresenter();
    }

    public TvGuidePresenter getTvGuidePresenter() {
        // A new TvGuidePresenterImpl per call.
        return createPlaybackRepository();
    }

    public SearchPresenter getSearchPresenter() {
        // Throws when tracking has not been initialized, and otherwise returns a new search
        // presenter.
        return createSubscriptionProvider();
    }

    public MenuPresenter getMainMenuPresenter() {
        // A new menu presenter per call, which also requires the tracking manager.
        return createMenuPresenter();
    }

    public DownloadListPresenter getDownloadListPresenter() {
        // A new download list presenter per call, each with its own DownloadRepositoryImpl.
        return createDownloadPresenter();
    }

    public DownloadDao getDownloadDao() {
        // A new DownloadDao per call.
        return createCacheHelper();
    }

    public CatchupPresenterContract getCatchupPresenter() {
        // A new catchup presenter per call.
        return createPlaybackTracker();
    }

    public VideoMetadataMapper getVideoMetadataMapper() {
        // The cached VideoMetadataFactory.
        return getStateHolder();
    }

    public SectionApi getSectionApi() {
        // A new SectionRepository per call.
        return createSectionRepository();
    }

    public DownloadStore getDownloadStore() {
        // A new DownloadRepositoryImpl per call.
        return createDownloadStore();
    }

    public MetadataApi getMetadataApi() {
        // A new BookmarkRepository over the older bookmark proxy.
        return createBookmarkRepository();
    }

    public SelfServiceConfig getSelfServiceConfig() {
        // A new config per call with the same fixed strings.
        return createSelfServiceConfig();
    }

    public SegmentEventTracker getEventTracker() {
        // The cached SegmentEventTracker, the same one getStorageManager returns.
        return getStorageManager();
    }

    // The TV profile row's clicks go to the started trackers, as the profile editor's do (getAnalytics).
    public LegacyAnalyticsListener getAnalyticsTracker() {
        // Throws when initTrackingManager has not run.
        return requireTrackingManager();
    }

    public TokenProvider createTokenProvider() {
        // Returns the cached LocalStoreImpl, not a new one.
        return getLocalStore();
    }

    public DeviceInfoServiceApi getDeviceInfoService() {
        // No caching here. Whatever NetworkModule provides is returned.
        return NetworkModule.instance.provideDeviceInfoService();
    }

    /** The DRM entitlement sessions, refreshed by the entitlement workers. */
    public UserDeviceApi entitlementRepository() {
        // The same cached DrmDeviceRepository that getUserDeviceApi returns.
        return getUserDeviceApi();
    }

    /** The playback session whose id the analytics events carry. */
    public com.seltetor.now.android.utils.SessionIdHolder getAnalyticsSession() {
        // A new SessionIdHolder on each call. Nothing in this module keeps it.
        return new com.seltetor.now.android.utils.SessionIdHolder();
    }

    /** The signed-in Connect account, whose tracking id is the base36 id of the analytics events. */
    public com.seltetor.now.android.utils.ConnectLiteAuthManager getDeviceIdentity() {
        // Delegates to ConnectServiceProvider with the application context, and this module keeps
        // nothing from the call.
        return ConnectServiceProvider.getConnectService(getAppContext());
    }

    public SessionManager getSession() {
        // The cached session manager.
        return getSessionManager();
    }

    // The data layer's stores, as its callers name them.

    private volatile boolean profilesAvailable;

    public app.analytics.NavMenuCache getCacheStore() {
        // Forwards to NetworkModule's provideLocalDatabase on each call, without caching here.
        return NetworkModule.instance.provideLocalDatabase();
    }

    public com.seltetor.now.android.utils.ReminderStore getReminderStore() {
        // Obtains the store through the companion's get with the application context.
        return com.seltetor.now.android.utils.ReminderStore.Companion.get(getAppContext());
    }

    public void setProfilesAvailable(boolean profilesAvailable) {
        // Only this setter changes the flag. isProfileSelectionEnabled reads it back.
        this.profilesAvailable = profilesAvailable;
    }

    /** Voice search is offered when the app may record audio (RECORD_AUDIO granted). */
    public com.seltetor.now.android.api.FeatureFlags createPermissionChecker(Context context) {
        // A new PermissionChecker on each call, for the caller's context.
        return new com.seltetor.now.android.datasource.PermissionChecker(context);
    }

    // TV screens' names.

    /** The profile avatar shows in the TV menu once the profiles call has succeeded. */
    public boolean isProfileSelectionEnabled() {
        // Returns whatever setProfilesAvailable last stored, or false if it was never called.
        return profilesAvailable;
    }

    public LegacyAnalyticsListener getTracker() {
        // getTracker and getStateTracker go through getAnalytics and throw when tracking is not
        // initialized.
        return getAnalytics();
    }

    public LegacyAnalyticsListener getStateTracker() {
        return getAnalytics();
    }

    /** The session a screen reads the login state and access token from. */
    public SessionManager getUserSession() {
        // The cached session manager.
        return getSessionManager();
    }

    /** The signed-in account whose tracking id keys the per-user DRM flag. */
    public com.seltetor.now.android.utils.ConnectLiteAuthManager getUserProvider() {
        // Same result as getDeviceIdentity.
        return getDeviceIdentity();
    }

    public DrmSessionStore getDrmSessionStore(Context context) {
        // A new PreferencesDrmSessionStore built from the caller's context. The version without
        // arguments uses the application context instead.
        return createDrmSessionStore(context);
    }
}
