/*
 * Loads the section tabs for the current user from SectionRestService as an RxJava 2 Single. The
 * user id comes from SessionManager and the catch-up URL from the local database, and ItemMapper
 * turns the returned items into Section objects. Errors go to RetryOnAuthErrorFunction. Because
 * the chain is built in defer, a retry fetches the user id and the URL again.
 */
package com.seltetor.now.android.datasource;

import android.content.Context;

import com.seltetor.now.android.api.SectionApi;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.pojos.Section;
import com.seltetor.now.android.pojos.rest.SectionListDto;
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction;
import com.seltetor.now.android.repository.remote.SectionRestService;
import com.seltetor.now.android.utils.ItemMapper;

import app.network.di.NetworkModule;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;
public class SectionRepository implements SectionApi {

    private final SessionManager sessionProvider;
    private final SectionRestService sectionService;

    /**
     * The context argument is not stored.
     */
    public SectionRepository(SessionManager sessionProvider, SectionRestService sectionService, Context context) {
        this.sessionProvider = sessionProvider;
        this.sectionService = sectionService;
    }

    @Override
    public Single<List<Section>> getSections() {
        // Logged when getSections is called, not on subscription, because it runs outside defer.
        Timber.d("getSections() started");
        return Single.defer(new Callable<Single<List<Section>>>() {
            @Override
            public Single<List<Section>> call() {

                return sessionProvider.getUserIdObservable()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .flatMap(new Function<String, SingleSource<? extends List<Section>>>() {


                            @Override
                            public SingleSource<? extends List<Section>> apply(String userId) {
                                // Read on each subscription, so the next attempt uses a changed
                                // catch-up URL.
                                String catchupUrl = NetworkModule.instance.provideLocalDatabase().getCatchupUrl();
                                return sectionService
                                        .retrieveTabs(userId, catchupUrl)
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.schedulers.Schedulers.computation())
                                        .map(new Function<SectionListDto, List<Section>>() {
                                            @Override
                                            public List<Section> apply(SectionListDto sectionListDto) {


                                                // Only the items list of the response is mapped; the
                                                // rest of the DTO is dropped.
                                                return ItemMapper.toSections(sectionListDto.getItems());
                                            }
                                        });
                            }
                        });
            }
        }).retryWhen(new RetryOnAuthErrorFunction(sessionProvider));
    }


}
