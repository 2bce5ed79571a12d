/*
 * Builds catch-up details requests and similar-editorial requests against the catalogue REST
 * service. Both start from the session's user id and read the current API version, device type and
 * region when the request runs. Both are wrapped in Single.defer, so each retry driven by
 * UnauthorizedRetryFunc rebuilds the request. Similar editorials are built through
 * EditorialsSupplier and EditorialsFlatMapper, which reach back into this class's package-visible
 * members.
 */
package com.seltetor.now.android.catchup;

import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.rest.catalog.CatalogItemDto;
import com.seltetor.now.android.pojos.rest.catalog.CatalogListDto;
import com.seltetor.now.android.pojos.rest.watchlist.PreferenceDto;
import com.seltetor.now.android.repository.common.UnauthorizedRetryFunc;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.repository.remote.CatalogueRestService;
import com.seltetor.now.android.utils.CatchupVideoNotFoundException;
import com.seltetor.now.android.utils.ItemMapper;
import com.seltetor.now.android.utils.MediaUtils;

import java.util.List;

import hu.akarnokd.rxjava.interop.RxJavaInterop;
import rx.Single;
import rx.functions.Func0;
import rx.functions.Func1;
import app.network.di.NetworkModule;

public class CatchupRepositoryImpl implements CatchupRepository {

    /**
     * Package-visible so that EditorialsFlatMapper can use it.
     */
    final CatalogueRestService catalogueService;
    /**
     * Supplies the user id stream for every request and drives the unauthorized retries;
     * EditorialsSupplier reads it directly.
     */
    final SessionManager sessionProvider;

    public CatchupRepositoryImpl(CatalogueRestService restService, SessionManager sessionProvider) {
        this.catalogueService = restService;
        this.sessionProvider = sessionProvider;
    }

    /**
     * Returns the session's profile id, which is sent as the region argument; package-visible for
     * EditorialsFlatMapper.
     */
    final String getRegion() {
        return NetworkModule.INSTANCE.getSession().getProfileId();
    }

    @Override
    public Single<CatchupDetails> getCatchupDetails(final String videoId) {
        // Deferring means a retry resubscribes to a freshly built chain, which asks the session
        // for the user id again.
        return Single.defer(new Func0<Single<CatchupDetails>>() {
            @Override
            public Single<CatchupDetails> call() {
                return RxJavaInterop.toV1Single(sessionProvider.getUserIdObservable())
                        .flatMap(new Func1<String, Single<? extends CatalogListDto>>() {
                            @Override
                            public Single<? extends CatalogListDto> call(String userId) {
                                // The API version is read inside flatMap, so each attempt uses
                                // the current setting.
                                String sessionToken = NetworkModule.INSTANCE.getSession().getApiVersion();

                                return catalogueService.getVideo(userId,
                                        sessionToken,
                                        videoId,
                                        NetworkModule.INSTANCE.getDevice().getDeviceType(),
                                        getRegion());
                            }
                        })
                        .map(new Func1<CatalogListDto, CatchupDetails>() {
                            @Override
                            public CatchupDetails call(CatalogListDto list) {
                                // A null or empty item list fails the Single with
                                // CatchupVideoNotFoundException, which the presenter shows as
                                // video not found.
                                if (list.getItems() == null || list.getItems().isEmpty()) {
                                    throw new CatchupVideoNotFoundException("video item not found");
                                }

                                CatchupDetails details = new CatchupDetails();

                                // Only the first catalogue item is used; any further items are
                                // ignored.
                                CatalogItemDto dto = list.getItems().get(0);

                                details.video = MediaUtils.toVideoItem(dto, videoId);
                                details.program = ItemMapper.getInstance().toProgram(dto.getProgram());
                                // The channel is the first channel meta entry when there is one
                                // and is left unset otherwise.
                                if (details.video.getChannelMeta() != null && !details.video.getChannelMeta().isEmpty()) {
                                    details.channel = details.video.getChannelMeta().get(0);
                                }

                                PreferenceDto preferenceDto = dto.getPreference();
                                // Preference is mapped only when the item carries one.
                                if(preferenceDto != null) {
                                    details.preference = ItemMapper.getInstance().toPreference(preferenceDto);
                                }

                                details.moreInfoEndpoint = dto.getMoreInfoEndpoint();

                                return details;
                            }
                        });
            }
        }).retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

    @Override
    public Single<List<EditorialGroup>> getSimilarEditorials(final String videoId) {
        // The supplier builds the chain anew on each subscription, so retries rerun it just as in
        // getCatchupDetails.
        return Single.defer(new EditorialsSupplier(this, videoId))
                .retryWhen(new UnauthorizedRetryFunc(sessionProvider));
    }

}
