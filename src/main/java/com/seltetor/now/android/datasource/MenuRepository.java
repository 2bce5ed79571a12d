/*
 * Serves the navigation menu as ChannelMetadata lists backed by the NavMenuCache from
 * NetworkModule. Reads fall back to default items when nothing is stored. getGenreStatus fetches
 * the menu for the current user, stores the raw response and then rereads the stored items.
 * refreshGenres only schedules a background sync job.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.api.ChannelGenreRepository;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.common.app.AppSingletons;
import com.seltetor.now.android.datastate.DataState;
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc;
import com.seltetor.now.android.repository.remote.MenuRestService;
import com.seltetor.now.android.repository.worker.WorkScheduler;

import app.analytics.NavMenuCache;
import app.channel.model.ChannelMetadata;
import app.network.di.NetworkModule;

import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MenuRepository implements ChannelGenreRepository {

    private final SessionManager sessionProvider;
    private final MenuRestService menuService;
    private NavMenuCache settings;

    public MenuRepository(SessionManager sessionProvider, MenuRestService menuService) {
        this.sessionProvider = sessionProvider;
        this.menuService = menuService;
        this.settings = NetworkModule.instance.provideLocalDatabase();
    }
    /**
     * The response argument is not read here. By the time map calls this, SaveMenusAction has
     * already stored the response, so the items come from the cache.
     */
    private List<ChannelMetadata> getCachedMenus(String menuResponse) {
        return this.settings.getMenuItems();
    }

    /**
     * Null or empty stored items fall back to the defaults; getGenres applies the same rule.
     */
    private List<ChannelMetadata> loadCachedMenus() {
        List<ChannelMetadata> channels = this.settings.getMenuItems();
        if (channels == null || channels.isEmpty()) {
            channels = this.settings.getDefaultMenuItems();
        }
        return channels;
    }

    @Override
    public Observable<List<ChannelMetadata>> getChannelGenreStream() {
        return Observable.create(emitter -> {
                List<ChannelMetadata> channels = loadCachedMenus();
                // An empty result emits nothing, so subscribers see only completion.
                if (!channels.isEmpty()) {
                    emitter.onNext(channels);
                }
                emitter.onCompleted();
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void refreshGenres() {
        WorkScheduler.Companion.scheduleMenuSync();
    }

    @Override
    public List<ChannelMetadata> getGenres() {
        List<ChannelMetadata> channels = this.settings.getMenuItems();
        if (channels == null || channels.isEmpty()) {
            channels = this.settings.getDefaultMenuItems();
        }
        return channels;
    }

    @Override
    public Observable<DataState<List<ChannelMetadata>>> getGenreStatus() {
        // defer rebuilds the request on each subscription, so a retry from UnauthorizedRetryFunc
        // asks again for the user id and rereads plan, platform and country. Any error left after
        // retries becomes a DataState of the default items, so this stream does not end in
        // onError.
        return Observable.defer(() ->
                hu.akarnokd.rxjava.interop.RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(userId ->
                        menuService.getMenus(userId,
                                AppSingletons.getInstance().getStore().getPlanName(),
                                NetworkModule.instance.provideDeviceInfoService().getPlatformName(),
                                NetworkModule.instance.provideSettingsRepository().getUserCountry(), 4)
                        .subscribeOn(Schedulers.io()))
                .toObservable()
                .doOnNext(new SaveMenusAction())
                .map(response -> getCachedMenus(response)))
                .retryWhen(new UnauthorizedRetryFunc(sessionProvider))
                .map(DataState::new)
                .onErrorReturn(e -> new DataState<>(this.settings.getDefaultMenuItems()));
    }

    /**
     * Runs as doOnNext before map, so the raw response is saved before getCachedMenus reads it.
     */
    private class SaveMenusAction implements Action1<String> {

        @Override
        public void call(String response) {
            settings.saveMenuResponse(response);
        }
    }
}
