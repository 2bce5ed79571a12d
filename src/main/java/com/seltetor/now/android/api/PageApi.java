/*
 * Declares the page-content calls: page layout, card lists and items, editorial groups, channel
 * grids, catch-up details, continue-watching entries, linked smartcards and remote recordings. The
 * methods come in three styles that callers handle differently. Some return RxJava 1 Observables
 * or Singles, one returns an RxJava 2 Single, and the rest use Kotlin coroutine style. A
 * coroutine-style method takes a Continuation as its last parameter and returns Object.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.model.channelGroup.ChannelGroups;
import com.seltetor.now.android.model.channelGroupGridModel.ChannelGridModel;
import com.seltetor.now.android.model.continuewatching.ContinueWatchingItemMetaData;
import com.seltetor.now.android.model.continuewatching.DeleteContinueWatchingItem;
import com.seltetor.now.android.model.pageBuilder.CardItem;
import com.seltetor.now.android.model.pageBuilder.CardList;
import com.seltetor.now.android.model.pageBuilder.ChannelInfo;
import com.seltetor.now.android.model.pageBuilder.EventInfo;
import com.seltetor.now.android.model.pageBuilder.PageBuilder;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.NewCatchupDetails;
import com.seltetor.now.android.pojos.rest.epg.remoterec.LinkedSmartcardsResponse;
import com.seltetor.now.android.pojos.rest.epg.remoterec.RemoteRecordResponse;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;


import java.util.List;

import kotlin.coroutines.Continuation;

import rx.Observable;
import rx.Single;

public interface PageApi {
    Single<DeleteContinueWatchingItem> deleteContinueWatchingItem(String itemId);
    Object getCardList(String id, Continuation<? super CardList> completion);
    /**
     * Emits whole lists of groups for a page, unlike getEditorialGroup and getEditorialGroupStream
     * below, which emit EditorialGroup items one at a time.
     */
    Observable<List<EditorialGroup>> getEditorialGroups(String pageId);
    /**
     * The response arrives as an array, so an empty account gives a zero-length array that callers
     * must allow for.
     */
    Single<LinkedSmartcardsResponse[]> getLinkedSmartcards();
    Object getEventInfos(String eventId, Continuation<? super List<EventInfo>> completion);
    Object getCardItem(String id, Continuation<? super CardItem> completion);
    Single<RemoteRecordResponse> getRemoteRecord(String eventId, String contentCode);
    Object getContinueWatchingMetaData(String itemId, Continuation<? super ContinueWatchingItemMetaData> completion);
    Object getNewCatchupDetails(String eventId, Continuation<? super NewCatchupDetails> completion);
    /**
     * getPageBuilder and getPageBuilderSingle yield the same PageBuilder type, one for coroutine
     * callers and one for RxJava 2 callers.
     */
    Object getPageBuilder(Continuation<? super PageBuilder> completion);
    io.reactivex.Single<PageBuilder> getPageBuilderSingle();
    Object getChannelInfo(String channelId, Continuation<? super ChannelInfo> completion);
    Observable<EditorialGroup> getEditorialGroupStream();
    Single<CatchupDetails> getCatchupDetails(String eventId);

    Object getChannelGrid(String rotatingIds, String namedDefaults, String allCaptionID, int getAllEpgGrid, int channelOffset, Continuation<? super ChannelGridModel> completion);

    Object getChannels(String rotatingIds, String namedDefaults, String allCaptionID, String i, Continuation<? super ChannelGroups> completion);

    Observable<EditorialGroup> getEditorialGroup(String pageID);
}
