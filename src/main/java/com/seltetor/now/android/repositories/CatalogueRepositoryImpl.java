/*
 * Fetches one VOD catalogue page and maps the network DTOs into a CatalogueList. getCatalogue
 * waits for subscription, gets the user id value from the SessionManager on the io scheduler, adds
 * paging to the endpoint, and calls the Retrofit service with the active profile id. The response
 * is mapped on the computation scheduler by toCatalogueList, which converts each item and uses
 * toSubsection and toSubsectionItem for the subsection tree. Auth errors are passed to
 * RetryOnAuthErrorFunction, whose retries subscribe to the deferred chain again.
 */
package com.seltetor.now.android.repositories;

import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.pojos.CatalogueList;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.ChannelMetaItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.pojos.rest.catalog.CatalogItemDto;
import com.seltetor.now.android.pojos.rest.catalog.CatalogListDto;
import com.seltetor.now.android.pojos.rest.catalog.ProgramDto;
import com.seltetor.now.android.repository.common.RetryOnAuthErrorFunction;
import com.seltetor.now.android.utils.ItemMapper;
import com.seltetor.now.android.utils.MediaUtils;

import app.network.di.NetworkModule;

import io.reactivex.Single;

import java.util.List;

import timber.log.Timber;
/**
 * Implementation of catalog retrieval
 */
class CatalogueRepositoryImpl implements CatalogueRepository {

    private final CatalogueService catalogueService;
    private SessionManager clientProvider;

    public CatalogueRepositoryImpl(CatalogueService catalogueService, SessionManager clientProvider) {
        this.catalogueService = catalogueService;
        this.clientProvider = clientProvider;
    }

    private CatalogueList toCatalogueList(CatalogListDto catalogListDto) {
        CatalogueList catalogueList = new CatalogueList();
        catalogueList.setTotal(catalogListDto.getTotal());
        catalogueList.setPage(catalogListDto.getPage());
        catalogueList.setPageSize(catalogListDto.getPageSize());


        // Each DTO becomes a CatchupDetails. A program takes precedence over a video, and an item
        // with neither keeps only its moreInfoEndpoint, with no video or channel.
        for (CatalogItemDto itemDto : catalogListDto.getItems()) {
            CatchupDetails catalogItem = new CatchupDetails();
            VideoItem videoItem;
            if (itemDto.getProgram() != null) {
                ProgramDto program = itemDto.getProgram();
                Timber.v("catalogue program %s", program);
                // Program items are converted with a null video id, while video items pass their
                // own video id.
                videoItem = MediaUtils.toVideoItem(itemDto, null);
                catalogItem.video = videoItem;
                catalogItem.program = ItemMapper.getInstance().toProgram(program);
            } else if (itemDto.getVideo() != null) {
                Timber.v("catalogue video %s", itemDto.getVideo());
                videoItem = MediaUtils.toVideoItem(itemDto, itemDto.getVideo().getId());
                catalogItem.video = videoItem;
            }

            catalogItem.moreInfoEndpoint = itemDto.getMoreInfoEndpoint();

            // The channel comes from the first channel meta entry of whichever video was built. A
            // null or empty list leaves the channel unset.
            videoItem = catalogItem.video;
            if(videoItem != null) {
                if(videoItem.getChannelMeta() != null && !videoItem.getChannelMeta().isEmpty()) {
                    ChannelMetaItem channelMeta = videoItem.getChannelMeta().get(0);
                    catalogItem.channel = channelMeta;
                }
            }



            catalogueList.getCatalogItems().add(catalogItem);
        }

        // A null subsection list leaves the result with no subsections.
        List<CatalogListDto.SubsectionDto> subsectionDtos = catalogListDto.getSubsectionDtos();
        if (subsectionDtos != null) {
            for (CatalogListDto.SubsectionDto subsectionDto : subsectionDtos) {
                CatalogueList.Subsection subsection = toSubsection(subsectionDto);
                catalogueList.getSubsections().add(subsection);
            }
        }

        return catalogueList;
    }

    private CatalogueList.Subsection toSubsection(CatalogListDto.SubsectionDto subsectionDto) {
        CatalogueList.Subsection subsection = new CatalogueList.Subsection();
        subsection.setName(subsectionDto.getName());

        for (CatalogListDto.SubsectionItemDto itemDto : subsectionDto.getItems()) {
            CatalogueList.SubsectionItem subsectionItem = toSubsectionItem(itemDto);
            subsection.getItems().add(subsectionItem);
        }

        return subsection;
    }

    private CatalogueList.SubsectionItem toSubsectionItem(CatalogListDto.SubsectionItemDto subsectionItemDto) {
        CatalogueList.SubsectionItem subsectionItem = new CatalogueList.SubsectionItem();
        subsectionItem.setActive(subsectionItemDto.getActive());
        subsectionItem.setEndpoint(subsectionItemDto.getEndpoint());
        subsectionItem.setName(subsectionItemDto.getName());
        return subsectionItem;
    }


    @Override
    public Single<CatalogueList> getCatalogue(String catalogEndpoint, Integer page, Integer pageSize) {
        // Deferring means every subscription, including each retry, reads the user id again. That
        // value is sent as the Authorization header.
        Single<CatalogueList> catalogListDtoList = Single.defer(() -> clientProvider.getUserIdObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(uuid -> {
                    String endpoint = catalogEndpoint;
                    // Paging is added only when both values are present. For example, endpoint
                    // "/x" with page 2 and pageSize 20 becomes "/x;page=2;pageSize=20", and if
                    // either value is null the endpoint is sent unchanged.
                    if (page != null && pageSize != null) {
                        endpoint += ";page=" + page + ";pageSize=" + pageSize;
                    }
                    Timber.v("getting catalogue for: %s", endpoint);
                    // The profile id is read when each request is made, so a profile switch
                    // between retries is picked up.
                    return catalogueService.getVodCatalogue(uuid, endpoint, NetworkModule.instance.getProfileSettings().getProfileId());
                })
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(catalogueList -> toCatalogueList(catalogueList)));

        // Each retry re-runs the whole deferred chain, from the user id lookup through the
        // mapping.
        return catalogListDtoList.retryWhen(new RetryOnAuthErrorFunction(clientProvider));
    }


}
