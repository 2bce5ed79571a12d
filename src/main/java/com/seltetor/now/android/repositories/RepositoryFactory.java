/*
 * Builds repository implementations on demand from the app's ServiceModule. Each one gets a
 * Retrofit service proxy created from the shared Retrofit instance. Every repository except the
 * public IP one also receives the session manager. Each call creates a new repository and service
 * proxy, and nothing is cached here. The constructor is package-private, so code outside this
 * package reaches the factory through RepositoryHolder's shared instance. The profiles repository
 * also receives profile settings taken from NetworkModule.
 */
package com.seltetor.now.android.repositories;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.repositories.fetchip.IPService;
import com.seltetor.now.android.repositories.fetchip.PublicIpRepository;
import com.seltetor.now.android.repositories.fetchip.PublicIpRepositoryImpl;
import com.seltetor.now.android.repositories.profiles.ProfileService;
import com.seltetor.now.android.repositories.profiles.ProfilesRepository;
import com.seltetor.now.android.repositories.profiles.ProfilesRepositoryImpl;
import com.seltetor.now.android.repositories.updatewatchbuttoninfo.UpdateWatchButtonInfoRepository;
import com.seltetor.now.android.repositories.updatewatchbuttoninfo.UpdateWatchButtonRepositoryImpl;
import com.seltetor.now.android.repositories.updatewatchbuttoninfo.UpdateWatchButtonService;
import com.seltetor.now.android.repositories.watchlist.WatchlistAddRemoveService;
import com.seltetor.now.android.repositories.watchlist.WatchlistRepository;
import com.seltetor.now.android.repositories.watchlist.WatchlistRepositoryImpl;

import app.network.di.NetworkModule;

/**
 * Factory used creating different instances of repositories
 */

public class RepositoryFactory {


    /**
     * Use {@link RepositoryHolder} instead
     */
    RepositoryFactory() {
    }

    /**
     * CatalogueRepositoryImpl is package-private, so code outside this package can only obtain one
     * through this method.
     */
    public CatalogueRepository createCatalogueRepository() {
        ServiceModule serviceModule = AppComponents.getAppManager();
        // getSessionManager() supplies the tokens for catalogue requests.
        return new CatalogueRepositoryImpl(serviceModule.getRetrofit().create(CatalogueService.class), serviceModule.getSessionManager());
    }

    public ProfilesRepository createProfilesRepository() {
        ServiceModule serviceModule = AppComponents.getAppManager();
        // The profile settings passed here are the same NetworkModule settings that the catalogue
        // repository reads its profile id from at request time.
        return new ProfilesRepositoryImpl(serviceModule.getSessionManager(), serviceModule.getRetrofit().create(ProfileService.class), NetworkModule.instance.getProfileSettings());
    }

    public PublicIpRepository createIpRepository() {
        // This repository gets only its Retrofit service, with no session manager.
        return new PublicIpRepositoryImpl(AppComponents.getAppManager().getRetrofit().create(IPService.class));
    }

    public UpdateWatchButtonInfoRepository createUpdateWatchButtonRepository() {
        ServiceModule serviceModule = AppComponents.getAppManager();
        // The repository receives the session manager alongside its own Retrofit service.
        return new UpdateWatchButtonRepositoryImpl(serviceModule.getSessionManager(), serviceModule.getRetrofit().create(UpdateWatchButtonService.class));
    }

    public WatchlistRepository createWatchlistRepository() {
        ServiceModule serviceModule = AppComponents.getAppManager();
        // Unlike the others, the watchlist repository also receives the event tracker.
        return new WatchlistRepositoryImpl(
                serviceModule.getSessionManager(),
                serviceModule.getRetrofit().create(WatchlistAddRemoveService.class),
                serviceModule.getEventTracker());
    }
}
